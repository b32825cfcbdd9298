/*
 * Builds the group list of one session's detail screen from the agenda table, in two parallel
 * lists: mGroups names each group's row kind or table, and mIds holds its child ids. init() clears
 * and refills both lists, so it must run before the adapter reads counts or rows. Row-kind groups
 * carry the session's own id and are drawn from mSession. The speakers and agenda groups carry ids
 * of other rows, which are read from those tables. Comments are read into mComments, and only the
 * last one is handed out.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.IcsManager;
import com.norbera.common.MessageInfo;
import com.norbera.common.Table.AgendaTable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rows of a session's detail screen, one group per row kind (see EPItemViews): banners, title,
 * time/location, handouts, description, then its speakers, its sub-sessions and the newest comment.
 */
public class SessionDetailDataSource extends EPDetailDataSource {
    /**
     * Upper bound on the sub-sessions read; children beyond this count are not listed.
     */
    private static final int MAX_SUBSESSIONS = 50;

    private final IcsManager.IcsManagerHandler mIcsHandler;
    private final ArrayList<String> mGroups = new ArrayList<String>();
    private final ArrayList<ArrayList<String>> mIds = new ArrayList<ArrayList<String>>();
    private final ArrayList<MessageInfo> mComments = new ArrayList<MessageInfo>();
    /**
     * Filled by init() and returned for every row-kind group, so it is only valid after init() has
     * found the session.
     */
    private final AgendaData mSession = new AgendaData();

    public SessionDetailDataSource(Context context, String tid, IcsManager.IcsManagerHandler handler, String urn) {
        super("agenda", tid, urn);
        mIcsHandler = handler;
    }

    public void init() {
        mGroups.clear();
        mIds.clear();
        AgendaTable at = (AgendaTable) App.data().getTable("agenda");
        // An unknown id leaves both lists empty, so the screen has no rows, and the calendar load
        // below is skipped too.
        if (!at.GetItemFromId(mDetailId, mSession))
            return;

        // Banners are added only when the session has a parent or a track, so group positions
        // differ from session to session; code must find a group by its name, never by its index.
        if (!mSession.GetParentId().equals(""))
            AddGroup("session_banner_subsession", mDetailId);
        if (!mSession.GetCategory().equals(""))
            AddGroup("session_banner_track", mDetailId);
        AddGroup("session_detail_title", mDetailId);
        AddGroup("session_detail_time_loc", mDetailId);
        AddGroup("session_detail_handout", mDetailId);
        AddGroup("session_detail_description", mDetailId);

        ArrayList<String> speakers = new ArrayList<String>();
        // Speaker ids come from the session's personid index; with none, no speakers group is
        // added.
        at.GetIndexList(mDetailId, "personid", speakers);
        if (speakers.size() > 0)
            AddGroup("speakers", speakers.toArray(new String[0]));

        ArrayList<TableData> subs = new ArrayList<TableData>();
        // The query fills the given objects in place, so the list needs MAX_SUBSESSIONS empty rows
        // first; n is how many were filled, and only those first n ids are used.
        for (int i = 0; i < MAX_SUBSESSIONS; i++)
            subs.add(new AgendaData());
        int n = at.GetItemFromId(0, MAX_SUBSESSIONS, "parent", mDetailId, subs, "date", "start", "sessnum");
        if (n > 0) {
            String[] ids = new String[n];
            for (int i = 0; i < n; i++)
                ids[i] = subs.get(i).GetId();
            AddGroup("agenda", ids);
        }

        // Commenting must be enabled and at least one comment must exist; because of the && order,
        // comments are only fetched when the define is "true".
        if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true") && fetchComments() > 0)
            AddGroup("detail_comment", mDetailId);

        // the user's itinerary calendar, when the event names one, is merged into the schedule
        new IcsManager(mIcsHandler).Load(App.data().getDefine("EP_ICS_URL"));
    }

    /**
     * Each group gets its own mutable list built from the varargs.
     */
    private void AddGroup(String kind, String... ids) {
        mGroups.add(kind);
        mIds.add(new ArrayList<String>(Arrays.asList(ids)));
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return mIds.get(group).size();
    }

    @Override
    public String getTableName(int group) {
        return mGroups.get(group);
    }

    @Override
    public String getId(int group, int child) {
        return mIds.get(group).get(child);
    }

    /** Speakers and sub-sessions are rows of their tables; every other row shows the session itself. */
    @Override
    public TableData getTableData(int group, int child) {
        String table = mGroups.get(group);
        // Tests the group's name, not its position, since the banner groups shift positions.
        if (table.equals("speakers") || table.equals("agenda"))
            return super.getTableData(group, child);
        return mSession;
    }

    /** Reads the session's comments again; returns their number. */
    public int fetchComments() {
        mComments.clear();
        return App.data().getUserProfile().GetMessages("agenda", mDetailId, mComments);
    }

    /** The newest comment, null when there is none. */
    public MessageInfo getMessageInfo() {
        return mComments.isEmpty() ? null : mComments.get(mComments.size() - 1);
    }
}
