package com.norbera.common;

import com.norbera.common.Data.UserData;

/** My profile: my user row ("userid" in table "user") and whether I am logged in. */
public class UserProfileActivity extends EPRowsActivity {

    @Override
    protected String GetTitleText() {
        return "My Profile";
    }

    @Override
    protected void Load() {
        UserProfile up = App.data().getUserProfile();
        UserData ud = new UserData();
        String id = getIntent().getStringExtra("userid");
        if (id != null && !id.equals("") && up.GetUserDataFromId(id, ud)) {
            AddRow(ud.GetName(), "Name");
            AddRow(ud.GetFirstName(), "First name");
            AddRow(ud.GetLastName(), "Last name");
            AddRow(ud.GetState().equals("hide") ? "Hidden" : "Visible", "In the attendee network");
        }
        String username = App.data().getUsername("urn:norbera:udent:userprofile");
        AddRow(up.IsLoggedIn() ? "Logged in" : "Not logged in", username);
    }
}
