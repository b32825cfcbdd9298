/*
 * Builds the schedule list as three groups per day: the scheduled sessions, the free gaps computed
 * between them, and the saved meetings. Load gathers the days from both the sessions and the
 * meeting keys, sorts them, and adds each day's groups in that order. EPListDataSource drops any
 * empty group, so a day may show only some of its three groups. The day title goes on the sessions
 * group, or on the meetings group when the day has no sessions. The adapter draws and opens the
 * free and meeting rows itself and hands agenda rows to the base list adapter.
 */
package com.norbera.common;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.Activity.EPListActivity;
import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Utils.EPUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My schedule, day after day: the scheduled sessions, the free time between two of them ("free" rows
 * "<date> <from>-<to>", opening the sessions that start in it) and the user's saved meetings
 * ("meeting" rows, keyed "<date> <start>" as DateTimeActivity stores them, opening the form to edit).
 */
public class DayScheduleActivity extends EPListActivity {

    @Override
    protected String DefaultTitle() {
        return App.data().defines().getActivityTitle("Schedule");
    }

    @Override
    protected String EmptyText() {
        return "No sessions in your schedule yet. Press and hold a session to add it.";
    }

    @Override
    protected void Load() {
        // FreeTimes walks each day's sessions in the order kept here, so its gaps are only right
        // when this order is by start time.
        ArrayList<String> sessions = InOrder("agenda", Profile("agenda", "schedule"));
        ArrayList<String> meetings = Profile("meeting", "reservation");
        // Meetings are sorted by the time part of their key across all days; the per-day filter
        // below keeps that order within each day.
        Collections.sort(meetings, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return EPUtility.GetTimeInMinutesFromTime(Time(a)) - EPUtility.GetTimeInMinutesFromTime(Time(b));
            }
        });
        ArrayList<String> days = new ArrayList<String>();
        // Days are collected without duplicates from both sources, so a day with only meetings
        // still gets a section.
        for (String id : sessions)
            if (!days.contains(Session(id).GetDate()))
                days.add(Session(id).GetDate());
        for (String id : meetings)
            if (!days.contains(Day(id)))
                days.add(Day(id));
        Collections.sort(days, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return EPUtility.CompareDate(a, b);
            }
        });
        for (String day : days) {
            ArrayList<String> daySessions = new ArrayList<String>();
            for (String id : sessions)
                if (Session(id).GetDate().equals(day))
                    daySessions.add(id);
            ArrayList<String> dayMeetings = new ArrayList<String>();
            for (String id : meetings)
                if (Day(id).equals(day))
                    dayMeetings.add(id);
            String title = EPUtility.ConvertDateToDayOfWeekPlusShortDate(day);
            mList.AddGroup("agenda", title, daySessions);
            mList.AddGroup("free", "", FreeTimes(day, daySessions));
            // The title goes on the meetings group only when the day has no sessions group to hold
            // it, and the free group never has one; on a day with sessions but no gaps, the free
            // group is empty and dropped.
            mList.AddGroup("meeting", daySessions.isEmpty() ? title : "", dayMeetings);
        }
    }

    /**
     * Keys are "<date> <rest>": Day is the text before the first space and Time is everything
     * after it, so every key must contain a space.
     */
    private static String Day(String key) {
        return key.substring(0, key.indexOf(' '));
    }

    private static String Time(String key) {
        return key.substring(key.indexOf(' ') + 1);
    }

    /** The gaps between the day's sessions (in time order), as free rows. */
    private static ArrayList<String> FreeTimes(String day, List<String> sessions) {
        ArrayList<String> free = new ArrayList<String>();
        // end tracks the latest stop seen so far, so an overlapping or nested session does not
        // open a false gap. For sessions 9:00-10:00, 9:30-11:00 and 12:00-13:00, end becomes
        // 10:00, then 11:00, and the only free row is "<day> 11:00-12:00".
        String end = null;
        for (String id : sessions) {
            AgendaData s = Session(id);
            if (end != null && EPUtility.GetTimeInMinutesFromTime(s.GetStart()) > EPUtility.GetTimeInMinutesFromTime(end))
                free.add(day + " " + end + "-" + s.GetStart());
            if (end == null || EPUtility.GetTimeInMinutesFromTime(s.GetStop()) > EPUtility.GetTimeInMinutesFromTime(end))
                end = s.GetStop();
        }
        return free;
    }

    /** The saved meeting's fields. */
    private static JSONObject Meeting(String key) {
        try {
            // A value that is not JSON gives an empty object, so the row shows blank fields.
            return new JSONObject(App.data().getUserProfile().GetItem("meeting", "reservation", key).GetVal());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String RowText(String table, String id) {
        if (table.equals("free"))
            return "Free time " + Time(id).replace("-", " - ") + ": the sessions then";
        JSONObject m = Meeting(id);
        return m.optString("start") + " - " + m.optString("stop") + "  " + m.optString("meetingtitle") + "\n" + m.optString("location");
    }

    private void Open(String table, String id) {
        if (table.equals("free")) {
            // Splitting on the hyphen gives the gap's start and end, which are passed on as
            // minutes of the day.
            String[] times = Time(id).split("-");
            NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(this, Day(id), null,
                    String.valueOf(EPUtility.GetTimeInMinutesFromTime(times[0])), String.valueOf(EPUtility.GetTimeInMinutesFromTime(times[1])));
            return;
        }
        JSONObject m = Meeting(id);
        // Opens the form in editing mode with the stored date and start, which DateTimeActivity
        // uses to remove the old entry on save; the day range comes from the event's start and
        // stop defines.
        NorbeRaLaunchFactory.LaunchDateTimeActivity(this, m.optString("date"), App.data().getDefine("EP_START_DATE"), App.data().getDefine("EP_STOP_DATE"),
                m.optString("start"), m.optString("stop"), m.optString("meetingtitle"), m.optString("location"), m.optString("notes"), true);
    }

    /** Free time and meeting rows are plain text; a tap opens them and a long press does nothing. */
    @Override
    protected EPExpListAdapter CreateAdapter() {
        return new ListAdapter() {
            @Override
            public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
                // Group kinds are told apart by table name, not by position, since empty groups
                // are dropped.
                if (mList.getTableName(group).equals("agenda"))
                    return super.getChildView(group, child, isLastChild, convertView, parent);
                TextView row = new TextView(mContext);
                row.setPadding(EPUtility.DP(16), EPUtility.DP(12), EPUtility.DP(16), EPUtility.DP(12));
                row.setBackgroundColor(Color.WHITE);
                row.setTextColor(Color.BLACK);
                row.setText(RowText(mList.getTableName(group), mList.getId(group, child)));
                return row;
            }

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                if (mList.getTableName(group).equals("agenda"))
                    return super.onChildClick(parent, v, group, child, id);
                Open(mList.getTableName(group), mList.getId(group, child));
                // Returning true marks the click as handled.
                return true;
            }

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press arrives with a flat list position, so it is unpacked to find the
                // group.
                int group = ExpandableListView.getPackedPositionGroup(mListView.getExpandableListPosition(position));
                // Returns true, consuming the press, for free and meeting rows; only agenda rows
                // reach the base handler.
                return !mList.getTableName(group).equals("agenda") || super.onItemLongClick(parent, v, position, id);
            }
        };
    }
}
