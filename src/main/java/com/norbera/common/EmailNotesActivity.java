/*
 * Lists the user's non-empty notes as rows, each titled by the item it belongs to and showing the
 * note text below. Row 0 is an action row, and tapping it builds an HTML email of every note and
 * opens the email screen. Load fills the parallel mTitles/mSubtitles lists of the base class,
 * which OnRowClick later reads back by index.
 */
package com.norbera.common;

import android.database.Cursor;
import android.text.TextUtils;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

/** My notes (user-profile items of type "note"), oldest first, under a first row that emails them all. */
public class EmailNotesActivity extends EPRowsActivity {

    @Override
    protected String GetTitleText() {
        return "My Notes";
    }

    @Override
    protected void Load() {
        // Must be added first: OnRowClick treats index 0 as the email action and the notes as
        // starting at 1.
        AddRow(EPLocal.getString(360), "");
        // Casting ts to an integer sorts numerically (9 before 10), and rowid orders notes that
        // share a timestamp.
        Cursor c = UserProfile.db().Query("SELECT eptable, id, val FROM userprofile WHERE type='note' AND val<>''"
                + " ORDER BY CAST(ts AS INTEGER), rowid");
        if (c == null)
            return;
        while (c.moveToNext()) {
            String[] title = new String[1];
            // When the URN gives no title or an empty one, the row falls back to the item id.
            boolean found = EPUtility.GeTitleFromURN("urn:norbera:all:" + c.getString(0) + ":id:" + c.getString(1), title);
            AddRow(found && title[0] != null && !title[0].equals("") ? title[0] : c.getString(1), c.getString(2));
        }
        c.close();
    }

    @Override
    protected void OnRowClick(int index) {
        if (index != 0)
            return;
        StringBuilder html = new StringBuilder();
        // Starts at 1 to skip the action row. Titles and texts are HTML-escaped, then newlines in
        // the note become <br/>.
        for (int i = 1; i < mTitles.size(); i++)
            html.append("<b>").append(TextUtils.htmlEncode(mTitles.get(i))).append("</b><br/>")
                    .append(TextUtils.htmlEncode(mSubtitles.get(i)).replace("\n", "<br/>")).append("<br/><br/>");
        html.append(EPLocal.getString(359));
        // The recipient is left empty; the subject combines this screen's title with the
        // EP_APP_NAME define.
        NorbeRaLaunchFactory.LaunchEmailActivity(this, "", GetTitleText() + " - " + App.data().getDefine("EP_APP_NAME"), html.toString());
    }
}
