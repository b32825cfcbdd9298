/*
 * Handles the actions of a session's detail screen. onHandoutButtonClick maps each action name to
 * scheduling, credits, profile likes or a launched screen, and returns the button's new state,
 * where 1 is on and 0 is off. The session itself is the first row of the data source. Speaker and
 * sub-session rows open their own detail screens with the current URN; rows from other tables are
 * left unhandled.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfileHelper;

/** The session detail list; its handout bar schedules, credits, likes, notes, maps, shares and comments the session. */
public class SessionDetailAdapter extends EPDetailAdapter {

    public SessionDetailAdapter(Activity activity, SessionDetailDataSource dataSource) {
        super(activity, dataSource);
    }

    private AgendaData Session() {
        // The session is the data source's item at group 0, child 0; the cast assumes that row is
        // AgendaData.
        return (AgendaData) mDataSource.getTableData(0, 0);
    }

    @Override
    public int onHandoutButtonClick(String action, int state, int index) {
        AgendaData session = Session();
        switch (action) {
            case "schedule":
                // State 0 means not scheduled: a successful add returns 1 and a failed one keeps
                // 0, and removal works the other way round. Credit follows the same rule.
                if (state == 0)
                    return SessionDetailActivity.ScheduleSessionAdd(mTid) ? 1 : 0;
                return SessionDetailActivity.ScheduleSessionRemove(mTid) ? 0 : 1;
            case "credit":
                if (state == 0)
                    return SessionDetailActivity.CreditSessionAdd(mTid) ? 1 : 0;
                return SessionDetailActivity.CreditSessionRemove(mTid) ? 0 : 1;
            case "like":
                // Unlike schedule and credit, like returns 1 after any add attempt; the like
                // operation is launched only when itemAdd returns true.
                if (state == 0) {
                    if (UserProfileHelper.itemAdd(mActivity, "agenda", "like", mTid))
                        NorbeRaLaunchFactory.LaunchLikeOperation(mActivity, mTid);
                    return 1;
                }
                // Likewise, 0 is returned after any remove, and the unlike operation is launched
                // only when itemRemove returns true.
                if (UserProfileHelper.itemRemove("agenda", "like", mTid))
                    NorbeRaLaunchFactory.LaunchUnLikeOperation(mActivity, mTid);
                return 0;
            case "notes":
                NorbeRaLaunchFactory.LaunchNotesActivity(mActivity, "agenda", "note", mTid);
                break;
            case "map":
                onLocationButtonPress();
                break;
            case "nearme":
                NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(mActivity, session.GetDate(), session.GetStart(),
                        session.GetStop(), session.GetLocation());
                break;
            case "share":
                NorbeRaLaunchFactory.LaunchShareActivity(mActivity, session.GetTitle());
                break;
            case "comment":
                NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, App.data().getUserProfile().GetMyId(), "agenda", mTid);
                break;
        }
        // Launching actions and unknown action names leave the button state as it was.
        return state;
    }

    @Override
    public void onLocationButtonPress() {
        // Builds a mapview location URN from the session's room; for example, "Hall A" gives
        // "urn:norbera:all:mapview:location:Hall A".
        NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, "urn:norbera:all:mapview:location:" + Session().GetLocation(), null);
    }

    /** Speakers and sub-sessions open their own detail screens. */
    @Override
    public boolean onChildClick(ExpandableListView parentView, View childView, int groupPosition, int childPosition, long id) {
        String table = mDataSource.getTableName(groupPosition);
        // Returning false leaves clicks on rows of any other table unhandled.
        if (!table.equals("speakers") && !table.equals("agenda"))
            return false;
        Bundle bundle = new Bundle();
        // The detail screen receives the data source's URN in its bundle.
        bundle.putString("urn", mDataSource.getUrn());
        return NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, table, mDataSource.getId(groupPosition, childPosition), bundle);
    }

    @Override
    public void displayToast(String text, View anchorView) {
        // The anchor view is not used; the text shows as a short toast.
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
