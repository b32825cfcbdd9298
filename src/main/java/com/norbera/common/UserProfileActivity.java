package com.norbera.common;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.norbera.common.Data.UserData;
import com.norbera.common.Utils.EPLocal;

/**
 * My profile: my user row ("userid" in table "user") and whether I am logged in. Pressing the first
 * or last name edits it (the name follows), pressing the visibility switches state "hide"; the
 * changes are kept in my user row.
 */
public class UserProfileActivity extends EPRowsActivity {
    private UserData mUser = null;

    @Override
    protected String GetTitleText() {
        return "My Profile";
    }

    @Override
    protected void Load() {
        UserProfile up = App.data().getUserProfile();
        UserData ud = new UserData();
        String id = getIntent().getStringExtra("userid");
        mUser = null;
        if (id != null && !id.equals("") && up.GetUserDataFromId(id, ud)) {
            mUser = ud;
            AddRow(ud.GetName(), "Name");
            AddRow(ud.GetFirstName(), "First name");
            AddRow(ud.GetLastName(), "Last name");
            AddRow(ud.GetState().equals("hide") ? "Hidden" : "Visible", "In the attendee network");
        }
        String username = App.data().getUsername("urn:norbera:udent:userprofile");
        AddRow(up.IsLoggedIn() ? "Logged in" : "Not logged in", username);
    }

    @Override
    protected void OnRowClick(int index) {
        if (mUser == null) {
            return;
        }
        if (index == 1 || index == 2) {
            final String column = (index == 1) ? "first" : "last";
            final EditText edit = new EditText(this);
            edit.setText(mTitles.get(index));
            new AlertDialog.Builder(this, App.data().GetDialogTheme())
                    .setTitle(mSubtitles.get(index))
                    .setView(edit)
                    .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Save(column, edit.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(EPLocal.getString(13), null)
                    .show();
        } else if (index == 3) {
            Save("state", mUser.GetState().equals("hide") ? "" : "hide");
        }
    }

    /** Stores the column of my user row (first and last also make the name) and shows the rows again. */
    private void Save(String column, String value) {
        UserProfile.db().Execute("UPDATE user SET " + column + "=? WHERE userid=?", value, mUser.GetId());
        if (!column.equals("state")) {
            UserProfile.db().Execute("UPDATE user SET name=TRIM(first || ' ' || last) WHERE userid=?", mUser.GetId());
        }
        mTitles.clear();
        mSubtitles.clear();
        Load();
        GetListViewAdapter().notifyDataSetChanged();
    }
}
