/*
 * Keeps the sessions dated today whose span contains the current minute and shows them as one
 * group; today and now are both read from EPTime's LOC_CONF clock.
 */
package com.norbera.common.Activity;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/** The sessions running now, in the conference's time zone. */
public class SessionNowListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "Now";
    }

    @Override
    protected String EmptyText() {
        return "No sessions are running now.";
    }

    @Override
    protected void Load() {
        String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY);
        int now = EPUtility.GetTimeInMinutesFromTime(EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_HH_MM));
        ArrayList<String> found = new ArrayList<String>();
        for (String id : Sessions()) {
            AgendaData s = Session(id);
            // Start is inclusive and stop is exclusive: with now at 600, a 540–600 session is
            // dropped and a 600–660 session is kept.
            if (EPUtility.CompareDate(s.GetDate(), today) == 0 && EPUtility.GetTimeInMinutesFromTime(s.GetStart()) <= now
                    && now < EPUtility.GetTimeInMinutesFromTime(s.GetStop()))
                found.add(id);
        }
        mList.AddGroup("agenda", "", found);
    }
}
