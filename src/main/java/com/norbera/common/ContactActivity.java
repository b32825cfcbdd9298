package com.norbera.common;

import com.norbera.common.Data.UserProfileItem;

import java.util.ArrayList;

/**
 * One scanned contact: "id" is the key "Last:First" of the ("contact","mecard") item, or of the
 * ("contact","scanned") one before it was saved; its value is a MECARD. A phone, email or web row opens it.
 */
public class ContactActivity extends EPRowsActivity {
    private final MECard mCard = new MECard();
    private final ArrayList<String> mFields = new ArrayList<String>();

    private boolean Read() {
        String id = getIntent().getStringExtra("id");
        UserProfile up = App.data().getUserProfile();
        UserProfileItem item = up.GetItem("contact", "mecard", id);
        if (item == null)
            item = up.GetItem("contact", "scanned", id);
        return item != null && mCard.Decode(item.GetVal());
    }

    @Override
    protected String GetTitleText() {
        return Read() ? (mCard.GetFirstName() + " " + mCard.GetLastName()).trim() : "Contact";
    }

    @Override
    protected void Load() {
        mFields.clear();
        if (!Read())
            return;
        for (String field : MECard.FIELDS) {
            if (!mCard.Get(field).equals("")) {
                mFields.add(field);
                AddRow(mCard.Get(field), field);
            }
        }
    }

    @Override
    protected void OnRowClick(int index) {
        String val = mCard.Get(mFields.get(index));
        switch (mFields.get(index)) {
            case "TEL": NorbeRaLaunchFactory.LaunchPhone(this, "tel:" + val); break;
            case "EMAIL": NorbeRaLaunchFactory.LaunchEmail(this, "mailto:" + val); break;
            case "URL": NorbeRaLaunchFactory.LaunchWebActivity(this, val); break;
            default: break;
        }
    }
}
