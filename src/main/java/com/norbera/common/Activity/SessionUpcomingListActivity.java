/*
 * Keeps the sessions on days after today, plus today's sessions whose start minute is still ahead
 * of the current minute, and lists them grouped by date.
 */
package com.norbera.common.Activity;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/** The sessions not started yet, in the conference's time zone, grouped by day. */
public class SessionUpcomingListActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return "Upcoming";
    }

    @Override
    protected String EmptyText() {
        return "No upcoming sessions.";
    }

    @Override
    protected void Load() {
        String today = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY);
        int now = EPUtility.GetTimeInMinutesFromTime(EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_HH_MM));
        ArrayList<String> found = new ArrayList<String>();
        for (String id : Sessions()) {
            AgendaData s = Session(id);
            // Sessions on days where the comparison with today is positive are kept whole; for
            // today, only the start minute decides.
            int day = EPUtility.CompareDate(s.GetDate(), today);
            // A session starting exactly at the current minute, such as 600 with now at 600,
            // counts as started and is left out.
            if (day > 0 || (day == 0 && EPUtility.GetTimeInMinutesFromTime(s.GetStart()) > now))
                found.add(id);
        }
        AddByDate(found);
    }
}
