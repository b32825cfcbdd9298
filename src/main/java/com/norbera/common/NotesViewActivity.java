package com.norbera.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;

/**
 * The user's note about one table row: extras "table", "type" (the profile type, "note"), "uid" (the
 * row id) and "idx". The text is stored when the screen is left; an emptied note is removed.
 */
public class NotesViewActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    private String mTable = "", mType = "note", mUid = "", mIdx = "0";
    private EditText mEdit;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTable = extras.getString("table", "");
            mType = extras.getString("type", "note");
            mUid = extras.getString("uid", "");
            mIdx = extras.getString("idx", "0");
        }
        return true;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        ((DefinesBasicView) root).SetHandler(this);
        return HeaderOver(App.data().defines().getActivityTitle("Notes"), root);
    }

    @Override
    public View DefinesBasicViewItemView() {
        int pad = EPUtility.DP(15);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setTextSize(18);
        EPTable table = App.data().getTable(mTable);
        if (table != null) {
            TableData data = table.createDataObject();
            if (table.GetTableData(mUid, data))
                title.setText(data.GetTitle());
        }
        layout.addView(title);

        mEdit = new EditText(this);
        mEdit.setGravity(Gravity.TOP);
        mEdit.setMinLines(8);
        UserProfileItem item = App.data().getUserProfile().GetItem(mTable, mType, mUid, mIdx);
        mEdit.setText(item == null ? "" : item.GetVal());
        layout.addView(mEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return layout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEdit == null)
            return;
        String text = mEdit.getText().toString().trim();
        UserProfile up = App.data().getUserProfile();
        up.Add(mTable, mType, mUid, mIdx, text.equals("") ? "remove" : "store", text);
    }
}
