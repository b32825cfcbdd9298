/*
 * Converts between the user's schedule in UserProfile and iCalendar text. ReadICS walks the lines
 * and collects each VEVENT block. It takes the session id from the block's UID, stores that id
 * under agenda/schedule and stores the raw block under agenda/ics. CreateICS_FromSchedule writes
 * one VCALENDAR over the scheduled ids in sorted order. For each id it uses the stored block if
 * there is one, otherwise it builds an event from the AgendaTable row, so imported events are
 * written back exactly as they were read.
 */
package com.norbera.common;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Table.AgendaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The user's schedule as iCalendar text and back. An event's UID names its session as
 * "<org>_<project>_<session id>_<confid>@norbera"; an imported event keeps its own text.
 */
public class iCal {
    private static final String NL = "\n";

    /** Schedules the session of every VEVENT and removes its id from ids (may be null); returns the number of events read. */
    public int ReadICS(String ics, UserProfile up, AgendaTable at, Map<String, String> ids) {
        int n = 0;
        StringBuilder event = null;
        String id = null;
        // Lines outside a VEVENT are skipped while event is null. A second BEGIN:VEVENT before an
        // END drops the open block and starts over.
        for (String line : ics.split("\r?\n")) {
            if (line.equals("BEGIN:VEVENT")) {
                event = new StringBuilder();
                id = null;
            }
            if (event == null)
                continue;
            event.append(line).append(NL);
            // If a block has several UID lines, the last one read before END:VEVENT is used.
            if (line.startsWith("UID:"))
                id = SessionId(line.substring(4));
            if (line.equals("END:VEVENT")) {
                // The raw block is stored and counted only when the schedule Add returns true. A
                // block with no UID line is dropped and not counted.
                if (id != null && up.Add("agenda", "schedule", id, "0", "store", id)) {
                    up.Add("agenda", "ics", id, "0", "store", event.toString());
                    if (ids != null)
                        ids.remove(id);
                    n++;
                }
                event = null;
            }
        }
        return n;
    }

    private static String SessionId(String uid) {
        // For example, "org_proj_1007_42@norbera" splits into four parts and parts[2] gives
        // "1007". A UID with fewer than three underscore parts is used whole, so "abc@host" gives
        // "abc".
        String local = uid.split("@")[0];
        String[] parts = local.split("_");
        return parts.length >= 3 ? parts[2] : local;
    }

    /** The scheduled sessions by id; calName, when set, names the calendar; floating writes conference-local times. */
    public String CreateICS_FromSchedule(UserProfile up, AgendaTable at, String calName, String org, String project, boolean floating) {
        StringBuilder s = new StringBuilder("BEGIN:VCALENDAR" + NL + "VERSION:2.0" + NL + "PRODID:-//" + org + "/NORBERA//EN" + NL);
        if (calName != null && !calName.equals(""))
            s.append("X-WR-CALNAME:").append(Text(calName)).append(NL);
        ArrayList<String> ids = new ArrayList<String>();
        // The ids are re-sorted as strings, so the output order is by id text, not by timestamp.
        // For example, "1010" comes before "999".
        up.GetDistinctFieldArrayFromTypeOrderedByTs("agenda", "schedule", ids, new ArrayList<String>());
        Collections.sort(ids);
        for (String id : ids) {
            UserProfileItem kept = up.GetItem("agenda", "ics", id);
            AgendaData a = new AgendaData();
            if (kept != null)
                s.append(kept.GetVal());
            else if (at.GetItemFromId(id, a))
                s.append(Event(a, org, project, floating));
        }
        return s.append("END:VCALENDAR").append(NL).toString();
    }

    /**
     * The UID follows the format that SessionId reads back: org, project, session id and the
     * current confid, joined by underscores. DTSTAMP is the current time in UTC.
     */
    private static String Event(AgendaData a, String org, String project, boolean floating) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "BEGIN:VEVENT" + NL
                + "UID:" + org + "_" + project + "_" + a.GetId() + "_" + App.data().getCurrentConfid() + "@norbera" + NL
                + "CATEGORIES:MEETING" + NL
                + "STATUS:CONFIRMED" + NL
                + "DTSTAMP:" + utc.format(new Date()) + NL
                + "DTSTART:" + Time(a.GetDate(), a.GetStart(), floating) + NL
                + "DTEND:" + Time(a.GetDate(), a.GetStop(), floating) + NL
                + "SUMMARY:" + Text(a.GetTitle()) + NL
                + "LOCATION:" + Text(a.GetLocation()) + NL
                + "DESCRIPTION:" + Text(a.GetDesc()) + NL
                + "CLASS:PRIVATE" + NL
                + "END:VEVENT" + NL;
    }

    /** "MM/dd/yyyy" + "HH:mm" in the conference time zone (define TIMEZONE) as an ICS date-time. */
    private static String Time(String date, String time, boolean floating) {
        String tzName = App.data().getDefine("TIMEZONE");
        // If the TIMEZONE define is empty, the device's default zone is used.
        TimeZone tz = tzName.equals("") ? TimeZone.getDefault() : TimeZone.getTimeZone(tzName);
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        in.setTimeZone(tz);
        // With floating set, the local conference time is written without a Z suffix. Otherwise
        // the time is converted to UTC. For example, 11/03/2018 09:00 in a zone five hours behind
        // UTC gives 20181103T090000 when floating and 20181103T140000Z otherwise.
        SimpleDateFormat out = new SimpleDateFormat(floating ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd'T'HHmmss'Z'", Locale.US);
        out.setTimeZone(floating ? tz : TimeZone.getTimeZone("UTC"));
        try {
            // A date or time that does not parse gives "", which leaves an empty DTSTART or DTEND
            // value.
            return out.format(in.parse(date + " " + time));
        } catch (ParseException e) {
            return "";
        }
    }

    private static String Text(String s) {
        // Backslashes are escaped first so that the backslashes added by the later replacements
        // are not doubled. For example, "a;b,c" becomes "a\;b\,c", and a newline becomes the two
        // characters \n.
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
