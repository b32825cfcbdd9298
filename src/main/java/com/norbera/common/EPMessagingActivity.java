/*
 * Shows the thread between the current user and the user given in "userid". Load gathers the
 * messages, keeps only those between the two, sorts them oldest first and records the read time;
 * onResume and each successful send reload and refresh the list. The list and a send row are built
 * under a title header, and the send button is routed through onClick by its tag. Subclasses point
 * the screen at another thread by overriding Load, PostTarget, GetTitleText and NotLoggedInText.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The messages between me and the user "userid" (messaging rows with eptable "user"), oldest first.
 * Send stores a new one; opening the thread marks it read (item messaging/read/userid = now).
 */
public class EPMessagingActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler {
    protected String mUserId = "";
    protected String mTid = "";
    /**
     * Cleared and refilled in place by Load; the adapter callbacks read it by index and size.
     */
    protected final ArrayList<MessageInfo> mMessages = new ArrayList<MessageInfo>();
    private BaseAdapter mAdapter = null;
    private EditText mEdit = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        mUserId = getIntent().getStringExtra("userid") == null ? "" : getIntent().getStringExtra("userid");
        mTid = getIntent().getStringExtra("tid") == null ? "" : getIntent().getStringExtra("tid");
        return true;
    }

    protected String GetTitleText() {
        UserData ud = new UserData();
        // Falls back to the raw id when no user data is found for it.
        return App.data().getUserProfile().GetUserDataFromId(mUserId, ud) ? ud.GetName() : mUserId;
    }

    /** Fills mMessages: my messages to the user and the user's to me. */
    protected void Load() {
        UserProfile up = App.data().getUserProfile();
        String me = up.GetMyId();
        ArrayList<MessageInfo> all = new ArrayList<MessageInfo>();
        // Fetches the messages stored on the other user's row and, unless the two ids are the
        // same, those on mine.
        up.GetMessages("user", mUserId, all);
        if (!me.equals(mUserId))
            up.GetMessages("user", me, all);
        mMessages.clear();
        for (MessageInfo m : all)
            if ((m.tid.equals(mUserId) && m.userid.equals(me)) || (m.tid.equals(me) && m.userid.equals(mUserId)))
                mMessages.add(m);
        // Sorts numerically by ts; an unparseable ts counts as 0 and sorts first, and the stable
        // sort keeps fetch order for equal times.
        Collections.sort(mMessages, new Comparator<MessageInfo>() {
            public int compare(MessageInfo a, MessageInfo b) {
                return Long.compare(Ts(a.ts), Ts(b.ts));
            }
        });
        // Every Load, including the one after sending, stamps the thread as read now.
        up.AddWithPerm("priv", "messaging", "read", mUserId, "0", "store", UserProfile.GetTime());
    }

    /**
     * A non-numeric timestamp gives 0 rather than throwing.
     */
    private static long Ts(String ts) {
        try {
            return Long.parseLong(ts);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The row a new message is about: eptable and tid. */
    protected String[] PostTarget() {
        return new String[] {"user", mUserId};
    }

    protected String NotLoggedInText() {
        return "You must login to access messaging";
    }

    /** Stores text from me; false (with a toast) when not logged in. */
    protected boolean Post(String text) {
        UserProfile up = App.data().getUserProfile();
        if (!up.IsLoggedIn()) {
            Toast.makeText(this, NotLoggedInText(), Toast.LENGTH_LONG).show();
            return false;
        }
        String[] target = PostTarget();
        // Execute's result is returned, and onClick uses it to decide whether to clear the box and
        // reload.
        return UserProfile.db().Execute("INSERT INTO messaging (confid, userid, eptable, tid, ts, val) VALUES (?,?,?,?,?,?)",
                App.data().getCurrentConfid(), up.GetMyId(), target[0], target[1], UserProfile.GetTime(), text);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesListView list = new DefinesListView();
        list.SetHandler(this);
        return HeaderOver(GetTitleText(), list, new DefinesView() {
            @Override
            public View BuildView(Context context) {
                LinearLayout row = new LinearLayout(context);
                mEdit = new EditText(context);
                mEdit.setHint("Message");
                // Zero width with weight 1 lets the text box take all the space the button leaves.
                row.addView(mEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                Button send = new Button(context);
                // onClick tells the send button apart by this tag.
                send.setTag("send");
                send.setText(EPLocal.getString(104));
                send.setOnClickListener(EPMessagingActivity.this);
                row.addView(send);
                return ApplyStyle(row);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Load();
        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if ("send".equals(v.getTag())) {
            // The text is trimmed, so blank input posts nothing.
            String text = mEdit.getText().toString().trim();
            if (!text.equals("") && Post(text)) {
                mEdit.setText("");
                Load();
                GetListViewAdapter().notifyDataSetChanged();
            }
        } else {
            // Taps other than send go to the base activity.
            super.onClick(v);
        }
    }

    public View DefinesListViewItemView(View convertView, ViewGroup parent, int index) {
        // Reuses the recycled view when given and builds a new message item view otherwise.
        View v = convertView != null ? convertView : new DefinesMessageItemView().BuildView(this);
        return NorbeRaViewFactory.FillMessageItemView(this, v, mMessages.get(index), null);
    }

    public void DefinesListViewOnItemClick(View v, int index) {
    }

    public boolean DefinesListViewOnItemLongClick(View v, int index) {
        return false;
    }

    public BaseAdapter GetListViewAdapter() {
        if (mAdapter == null)
            mAdapter = new CustomViewAdapter(this);
        return mAdapter;
    }

    public int NumDefinesListViewItems() {
        return mMessages.size();
    }
}
