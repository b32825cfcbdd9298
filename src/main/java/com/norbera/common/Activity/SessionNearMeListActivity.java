/*
 * Builds a probe session from the intent's location, day and time extras, asks
 * EPUtility.getNearMeList for the sessions near it, and lists their ids, passed through InOrder
 * for the agenda table, as one group.
 */
package com.norbera.common.Activity;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/** Sessions in the rooms near "loc" on "day" that overlap "start"-"stop". */
public class SessionNearMeListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "Near Me";
    }

    @Override
    protected String EmptyText() {
        return "No sessions nearby at this time.";
    }

    @Override
    protected void Load() {
        // This AgendaData only carries the place and time to compare against; it is not a stored
        // session.
        AgendaData here = new AgendaData();
        here.Set("location", getIntent().getStringExtra("loc"));
        here.Set("date", getIntent().getStringExtra("day"));
        here.Set("start", getIntent().getStringExtra("start"));
        here.Set("stop", getIntent().getStringExtra("stop"));
        ArrayList<TableData> sessions = new ArrayList<TableData>();
        // The second list is passed in empty and is not read afterwards.
        EPUtility.getNearMeList(here, sessions, new ArrayList<ArrayList<String>>());
        ArrayList<String> ids = new ArrayList<String>();
        for (TableData s : sessions)
            ids.add(s.GetId());
        mList.AddGroup("agenda", "", InOrder("agenda", ids));
    }
}
