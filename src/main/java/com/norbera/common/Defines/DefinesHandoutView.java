package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The handout bar of a detail screen: credit, schedule, like, notes, map, near-me, share, comment,
 * email, web and message buttons, each with its states.
 */
public class DefinesHandoutView extends DefinesView {
    private final DefinesHandoutViewHandler mHandler;
    private final ArrayList<Object[]> mItems = new ArrayList<Object[]>();
    private final ArrayList<DefinesHandoutButton> mButtons = new ArrayList<DefinesHandoutButton>();

    public interface DefinesHandoutViewHandler {
        /** Returns the button's new state. */
        int onHandoutButtonClick(String action, int state, int index);
    }

    public DefinesHandoutView(DefinesHandoutViewHandler handler) {
        mHandler = handler;
    }

    private void Add(String action, String label, boolean enabled, int state, int numStates) {
        mItems.add(new Object[] {action, label, enabled, state, numStates});
    }

    public void AddCredit(boolean enabled, int state) { Add("credit", "Credit", enabled, state, 2); }

    public void AddSchedule(boolean enabled, int state) { Add("schedule", "Schedule", enabled, state, 2); }

    public void AddLike(boolean enabled, int state) { Add("like", "Like", enabled, state, 2); }

    public void AddNotes(boolean enabled, int state) { Add("notes", "Notes", enabled, state, 2); }

    public void AddMap(boolean enabled) { Add("map", "Map", enabled, 0, 1); }

    public void AddNearMe(boolean enabled) { Add("nearme", "Near Me", enabled, 0, 1); }

    public void AddShare(boolean enabled, int state) { Add("share", "Share", enabled, state, 1); }

    public void AddComment(boolean enabled, boolean hasComments) { Add("comment", "Comment", enabled, hasComments ? 1 : 0, 2); }

    public void AddEmail(boolean enabled) { Add("email", "Email", enabled, 0, 1); }

    public void AddUrl(boolean enabled, int state) { Add("url", "Web", enabled, state, 1); }

    public void AddMessage(boolean enabled, boolean unread) { Add("message", "Message", enabled, unread ? 1 : 0, 2); }

    /** The built button of an action, or null when the bar has none. */
    public DefinesHandoutButton GetButton(Context context, String action) {
        for (DefinesHandoutButton b : mButtons) {
            if (action.equals(b.getTag())) return b;
        }
        return null;
    }

    @Override
    public View BuildView(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        mButtons.clear();
        for (int i = 0; i < mItems.size(); i++) {
            Object[] it = mItems.get(i);
            DefinesHandoutButton b = new DefinesHandoutButton(context, (String) it[0], (String) it[1], (Boolean) it[2],
                    (Integer) it[3], (Integer) it[4], i, mHandler);
            mButtons.add(b);
            bar.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        return ApplyStyle(bar);
    }
}
