/*
 * Lists the contact ids saved as user-profile items of type "scanned", newest first, as one
 * untitled group. Each row is drawn from the stored MECard text when it decodes, and otherwise
 * from the key itself. A tap hands the id to the contact screen, and a long press does nothing.
 */
package com.norbera.common.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.MECard;
import com.norbera.common.NorbeRaLaunchFactory;

/** The contacts scanned from badges (user-profile "contact"/"scanned", keyed "Last:First"); a tap opens the contact. */
public class ContactListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Contacts");
    }

    @Override
    protected String EmptyText() {
        return "No contacts yet. Scan a badge to add one.";
    }

    @Override
    protected void Load() {
        mList.AddGroup("contact", "", Profile("contact", "scanned"));
    }

    @Override
    protected EPExpListAdapter CreateAdapter() {
        return new EPExpListAdapter(this, mDataSource) {
            @Override
            public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
                String key = mList.getId(group, child);
                // A "mecard" item under the same key wins over the "scanned" one, and whichever is
                // found is decoded the same way.
                UserProfileItem item = App.data().getUserProfile().GetItem("contact", "mecard", key);
                if (item == null)
                    item = App.data().getUserProfile().GetItem("contact", "scanned", key);
                MECard card = new MECard();
                if (item != null && card.Decode(item.GetVal()))
                    return ExpListAdapter.RowView(mContext, null, card.GetFirstName() + " " + card.GetLastName(), card.Get("ORG"));
                // When neither item exists or decoding fails, the key is shown with its separator
                // widened, e.g. "Smith:Ann" becomes "Smith, Ann", with an empty second line.
                return ExpListAdapter.RowView(mContext, null, key.replace(":", ", "), "");
            }

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                return NorbeRaLaunchFactory.LaunchContactActivity(mActivity, mList.getId(group, child));
            }

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning true consumes the long press, so contact rows never reach the base
                // adapter's schedule or like toggle.
                return true;
            }
        };
    }
}
