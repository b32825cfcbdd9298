/*
 * Static helpers used across the app, holding no state beyond constants and reading configuration
 * through App.data(). The URN methods split and build these strings and feed title lookup and id
 * checks, while the URL methods fill placeholders with the current event and user. The date
 * helpers all parse through ParseDate, in UTC or in the conference zone, and feed the agenda alarm
 * and near-me code. AddAgendaAlarm and RemoveAgendaAlarm find the same alarm only because both
 * build their PendingIntent through AgendaAlarmIntent. The remaining methods read assets, copy and
 * delete files, hash text and shape strings.
 */
package com.norbera.common.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norbera.common.AgendaAlarmReceiver;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class EPUtility {
    private static final String TAG = "EPUtility";
    /**
     * IsURN matches this case-insensitively, and CreateURN always follows it with the scope "all".
     */
    private static final String URN_PREFIX = "urn:norbera:";
    /**
     * Upper bound on the sessions read per nearby room in getNearMeList, and also the number of
     * empty AgendaData slots handed to the table to fill.
     */
    private static final int MAX_NEAR_ME_SESSIONS = 50;
    // Dates are read as "yyyy-MM-dd" or "MM/dd/yyyy" (the sample's agenda and project dates); agenda times are "HH:mm".
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM/dd/yyyy"};

    private EPUtility() {}

    //region URNs: urn:norbera:<scope>:<type>:<activity>:<id|id|...>

    public static boolean IsURN(String s) {
        // Only the prefix is checked, in any letter case, so "URN:Norbera:" passes; the parsers
        // check the rest.
        return s != null && s.toLowerCase(Locale.US).startsWith(URN_PREFIX);
    }

    public static boolean IsHTTP(String s) {
        if (s == null) return false;
        String l = s.toLowerCase(Locale.US);
        return l.startsWith("http://") || l.startsWith("https://");
    }

    // A web address carrying a urn as its "urn" query parameter
    public static boolean IsURNEmbbeddedURL(String s) {
        // Uri.getQueryParameter returns the decoded value, or null when the parameter is absent,
        // and null fails IsURN.
        return IsHTTP(s) && IsURN(Uri.parse(s).getQueryParameter("urn"));
    }

    public static boolean ParseURNForTypeAndActivity(String urn, String[] type, String[] activity, List<String> ids) {
        if (!IsURN(urn)) return false;
        // The limit of 6 keeps any further colons inside the id part. For example,
        // "urn:norbera:all:agenda:id:12|34" gives type "agenda", activity "id" and ids
        // ["12","34"].
        String[] parts = urn.split(":", 6);
        if (parts.length < 4 || parts[3].equals("")) return false;
        type[0] = parts[3];
        activity[0] = parts.length > 4 ? parts[4] : "";
        ids.clear();
        // The -1 limit keeps empty pieces, so a urn with no id part yields a single "" id and "a|"
        // yields ["a",""]; isUrnIdValid relies on these empties to reject such urns.
        ids.addAll(Arrays.asList((parts.length > 5 ? parts[5] : "").split("\\|", -1)));
        return true;
    }

    public static boolean ParseURN(String urn, String type, String activity, ArrayList<String> ids) {
        String[] t = new String[1];
        String[] a = new String[1];
        ArrayList<String> parsed = new ArrayList<String>();
        // Type and activity must match exactly, letter case included; parsing into a temporary
        // list leaves the caller's ids untouched when the match fails.
        if (!ParseURNForTypeAndActivity(urn, t, a, parsed) || !t[0].equals(type) || !a[0].equals(activity)) return false;
        ids.clear();
        ids.addAll(parsed);
        return true;
    }

    public static boolean ParseURNValue(String keyValue, String[] key, String[] value) {
        int eq = (keyValue == null) ? -1 : keyValue.indexOf('=');
        // eq is -1 when there is no '=' and 0 when the key is empty, and both are rejected; "k="
        // succeeds with an empty value.
        if (eq <= 0) return false;
        key[0] = keyValue.substring(0, eq);
        value[0] = keyValue.substring(eq + 1);
        return true;
    }

    // A urn that parses, and whose ids are all present when it names items by "id"
    public static boolean isUrnIdValid(String urn) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if (!ParseURNForTypeAndActivity(urn, type, activity, ids)) return false;
        if (activity[0].equals("id")) {
            // Only "id" urns need real ids, and entries of whitespace alone count as empty.
            for (String id : ids) {
                if (id.trim().equals("")) return false;
            }
        }
        return true;
    }

    public static String CreateURNValue(String key, String value) {
        return key + "=" + value;
    }

    public static String CreateURN(String type, String activity, ArrayList<String> ids) {
        // The reverse of ParseURNForTypeAndActivity, with the ids joined by "|" and no trailing
        // bar: ["12","34"] with type agenda and activity id gives
        // "urn:norbera:all:agenda:id:12|34".
        return URN_PREFIX + "all:" + type + ":" + activity + ":" + CreateSeparatedString(ids, "|", false);
    }

    // The title of the item an "id" urn names (false if the row is not found); other urns give their type.
    public static boolean GeTitleFromURN(String urn, String[] title) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if (!ParseURNForTypeAndActivity(urn, type, activity, ids)) return false;
        // A table is looked up only for an "id" urn that names exactly one item; several ids,
        // another activity, or a type with no table all fall back to the type as the title.
        EPTable table = activity[0].equals("id") && ids.size() == 1 ? App.data().getTable(type[0]) : null;
        if (table == null) {
            title[0] = type[0];
            return true;
        }
        TableData data = table.createDataObject();
        // A row that is not found gives false and leaves title untouched.
        if (!table.GetTableData(ids.get(0), data)) return false;
        title[0] = data.GetTitle();
        return true;
    }

    public static String ModifyURLWithHashCodes(String url, boolean bUrlEncode) {
        if (url == null) return null;
        String confid = App.data().getCurrentConfid();
        // Both the ## and ++ forms of each placeholder are replaced.
        String user = App.data().getUsername("urn:norbera:udent:oso");
        // When encoding, full URLEncoder form encoding applies, so a space becomes "+". When not,
        // the event id goes in as is and the user name has only "+", "@" and ":" percent-escaped,
        // so "a+b@x" becomes "a%2Bb%40x".
        if (bUrlEncode) {
            confid = urlEncode(confid);
            user = urlEncode(user);
        } else {
            user = user.replace("+", "%2B").replace("@", "%40").replace(":", "%3A");
        }
        return url.replace("##CONFID##", confid).replace("++CONFID++", confid)
                .replace("##USERNAME##", user).replace("++USERNAME++", user);
    }

    public static String ModifyURLWithHashCodesPlusID(String url, boolean bUrlEncode, String id) {
        // The event and user placeholders are filled first, then ##CURRENTID## and ++CURRENTID++
        // with the id, which is encoded only when bUrlEncode is set.
        url = ModifyURLWithHashCodes(url, bUrlEncode);
        if (url == null) return null;
        String value = bUrlEncode ? urlEncode(id) : id;
        return url.replace("##CURRENTID##", value).replace("++CURRENTID++", value);
    }

    private static String urlEncode(String s) {
        try {
            // UTF-8 is always supported, so the fallback that returns the input unencoded is not
            // expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    //endregion

    //region Dates, times and versions

    private static Date ParseDate(String date, TimeZone tz) {
        // Formats are tried in DATE_FORMATS order and the first one that parses wins. Strict
        // parsing rejects values such as month 13, and a null date throws NullPointerException,
        // which ends in null. The result is midnight of that day in tz.
        for (String format : DATE_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            sdf.setTimeZone(tz);
            try {
                return sdf.parse(date.trim());
            } catch (ParseException | NullPointerException e) {
                // try the next form
            }
        }
        return null;
    }

    // "HH:mm" (or "HH:mm:ss") as minutes after midnight; -1 when unreadable
    public static int GetTimeInMinutesFromTime(String time) {
        try {
            String[] hm = time.trim().split(":");
            // Seconds are ignored, so "14:30" and "14:30:59" both give 870; null, "9" or
            // non-digits throw and give -1.
            return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // Day difference a - b of two dates ("MM/dd/yyyy" or "yyyy-MM-dd"); 0 when either is unreadable
    public static int CompareDate(String a, String b) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date da = ParseDate(a, utc);
        Date db = ParseDate(b, utc);
        if (da == null || db == null) return 0;
        // Both dates are midnight UTC, so the difference is in whole days: the 3rd of a month
        // against the 1st gives 2, and the reverse gives -2.
        return (int) ((da.getTime() - db.getTime()) / 86400000L);
    }

    // "14:30" in the device's 12/24-hour style
    public static String GetLocalizedTime2(String time) {
        int minutes = GetTimeInMinutesFromTime(time);
        if (minutes < 0) return time;
        // The time is placed on a cleared UTC calendar and formatted in UTC, so the device time
        // zone causes no shift; 870 minutes shows as 14:30 or 2:30 PM depending on the device
        // setting. Unreadable input is returned unchanged.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
        cal.set(Calendar.MINUTE, minutes % 60);
        DateFormat df = android.text.format.DateFormat.getTimeFormat(App.getAppContext());
        df.setTimeZone(cal.getTimeZone());
        return df.format(cal.getTime());
    }

    // "2026-12-01" -> "Tuesday, Dec 1"
    public static String ConvertDateToDayOfWeekPlusShortDate(String date) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Date d = ParseDate(date, utc);
        if (d == null) return date;
        // Day and month names follow the device's default locale, while the fields stay in UTC to
        // match how ParseDate built the date; unreadable input is returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d", Locale.getDefault());
        sdf.setTimeZone(utc);
        return sdf.format(d);
    }

    // cmp[0] is the sign of a - b over dotted numeric versions ("8.3.1"); false if either can't be read
    public static boolean CompareAppVersions(String a, String b, int[] cmp) {
        if (a == null || b == null || a.trim().equals("") || b.trim().equals("")) return false;
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        try {
            // Missing parts count as 0, and the first part that differs decides. "8.3" against
            // "8.3.1" reaches i=2, where 0 < 1 gives -1, while "8.3.0" equals "8.3".
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
                int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
                if (va != vb) {
                    cmp[0] = va < vb ? -1 : 1;
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            // Any non-numeric part, such as "8.3b", makes the comparison unreadable and leaves cmp
            // untouched.
            return false;
        }
        cmp[0] = 0;
        return true;
    }

    //endregion

    //region Agenda alarms and near me

    private static PendingIntent AgendaAlarmIntent(String sessionId, int flags) {
        Context ctx = App.getAppContext();
        Intent intent = new Intent(ctx, AgendaAlarmReceiver.class).putExtra("id", sessionId);
        // PendingIntent equality ignores extras, so the session id's hash, used as the request
        // code, keeps each session's alarm separate; add and remove must both build the intent
        // here to find the same one.
        return PendingIntent.getBroadcast(ctx, sessionId.hashCode(), intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    // One alarm per scheduled session, at its start in the conference time zone
    public static void AddAgendaAlarm(String sessionId) {
        AgendaData session = new AgendaData();
        EPTable table = App.data().getTable("agenda");
        if (table == null || !table.GetTableData(sessionId, session)) return;
        // The alarm time is midnight of the session date in the conference time zone plus the
        // start minutes, so a start of "09:30" adds 570 × 60000 ms.
        Date day = ParseDate(session.GetDate(), EPTime.GetTimeZone(EPTime.LOC_CONF));
        int minutes = GetTimeInMinutesFromTime(session.GetStart());
        if (day == null || minutes < 0) return;
        long when = day.getTime() + minutes * 60000L;
        // Sessions that have already started get no alarm.
        if (when <= System.currentTimeMillis()) return;
        AlarmManager am = (AlarmManager) App.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses the session's PendingIntent, and AlarmManager.set replaces
        // any alarm already set for it, so adding twice leaves one alarm.
        am.set(AlarmManager.RTC_WAKEUP, when, AgendaAlarmIntent(sessionId, PendingIntent.FLAG_UPDATE_CURRENT));
        LogUtil.d(TAG, "AddAgendaAlarm " + sessionId + " at " + when);
    }

    public static void RemoveAgendaAlarm(String sessionId) {
        // FLAG_NO_CREATE gives null when no alarm intent exists for the session, so removal then
        // does nothing; cancelling the PendingIntent as well makes a later lookup return null.
        PendingIntent pi = AgendaAlarmIntent(sessionId, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) return;
        ((AlarmManager) App.getAppContext().getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        pi.cancel();
    }

    // Sessions on the same day, overlapping in time, in the locations near this session's room; one id list per room
    public static void getNearMeList(AgendaData session, ArrayList<TableData> sessions, ArrayList<ArrayList<String>> indexList) {
        MapsXml mapsXml = App.getManifest().getMapsXml();
        String room = session.GetLocation();
        // Results are appended to the caller's lists; a session with no room, or no maps data,
        // adds nothing.
        if (mapsXml == null || room == null || room.equals("")) return;
        ArrayList<String> rooms = new ArrayList<String>();
        mapsXml.GetLocationsNearby(room, new Integer[1], rooms);
        int start = GetTimeInMinutesFromTime(session.GetStart());
        int stop = GetTimeInMinutesFromTime(session.GetStop());
        AgendaTable table = (AgendaTable) App.data().getTable("agenda");
        for (String nearRoom : rooms) {
            ArrayList<TableData> found = new ArrayList<TableData>();
            // GetItemFromId fills these pre-made slots and returns how many it filled, at most
            // MAX_NEAR_ME_SESSIONS.
            for (int i = 0; i < MAX_NEAR_ME_SESSIONS; i++) found.add(new AgendaData());
            int n = table.GetItemFromId(0, MAX_NEAR_ME_SESSIONS, "location", nearRoom, found, "date", "start", "sessnum");
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < n; i++) {
                AgendaData a = (AgendaData) found.get(i);
                // The session itself and sessions on other days are skipped.
                if (a.GetId().equals(session.GetId()) || !a.GetDate().equals(session.GetDate())) continue;
                // Overlap is strict: 10:00-11:00 against 11:00-12:00 compares 660 < 660 and is
                // left out, so back-to-back sessions don't count.
                if (GetTimeInMinutesFromTime(a.GetStart()) < stop && GetTimeInMinutesFromTime(a.GetStop()) > start) {
                    sessions.add(a);
                    ids.add(a.GetId());
                }
            }
            // Rooms with no match add no list, so indexList entries don't line up with rooms by
            // position; sessions holds every match in one flat list.
            if (ids.size() > 0) indexList.add(ids);
        }
    }

    //endregion

    //region Display

    public static int DP(float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is cast to 5.
        return (int) (dp * App.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean useHighDensity() {
        // True from density 2.0 (xhdpi) upward.
        return App.getAppContext().getResources().getDisplayMetrics().density >= 2.0f;
    }

    //endregion

    //region Assets and files

    // The whole asset as UTF-8 text, null if it can't be read
    public static String GetStringFromAssets(String path) {
        // try-with-resources closes the asset. Any read error is logged and gives null, and the
        // bytes are always decoded as UTF-8.
        try (InputStream in = App.getAppContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.w(TAG, "GetStringFromAssets: " + path + ": " + e.getLocalizedMessage());
            return null;
        }
    }

    public static Bitmap CreateBitampFromAssets(String path) {
        try (InputStream in = App.getAppContext().getAssets().open(path)) {
            // BitmapFactory returns null for data it can't decode, so null means either a missing
            // asset or an unreadable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.w(TAG, "CreateBitampFromAssets: " + path + ": " + e.getLocalizedMessage());
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // The streams are neither flushed nor closed here; callers own them.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    // Copies an asset to fileName in the current event's folder
    public static boolean copyAssetToFile(String assetPath, String fileName) {
        // Parent folders are created first because opening the file fails without them;
        // FileOutputStream overwrites any existing file of that name.
        File dest = new File(FilesUtil.getFile("", fileName));
        dest.getParentFile().mkdirs();
        try (InputStream in = App.getAppContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyAssetToFile: " + assetPath + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    public static void recursiveDelete(File file) {
        // listFiles is null for a plain file, which is then simply deleted; children go first
        // because a non-empty directory can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursiveDelete(child);
            }
        }
        file.delete();
    }

    // SHA-1 (20 bytes) of the text, as 40 hex digits
    public static String SHA1_20(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits; %02x formats a negative byte as
                // unsigned, so -1 becomes "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this empty result is not expected.
            return "";
        }
    }

    //endregion

    //region Strings

    public static String TruncateString(String s, int max, boolean bEllipsis) {
        if (s == null || s.length() <= max) return s;
        // max counts characters before the ellipsis, so "Keynote" with max 3 and bEllipsis gives
        // "Key...", which is 6 characters; null stays null.
        return s.substring(0, max) + (bEllipsis ? "..." : "");
    }

    // Shortened (whole characters only) to at most maxBytes bytes of UTF-8
    public static String truncateWhenUTF8(String s, int maxBytes) {
        int end = s.length();
        // Drops one character per pass and re-encodes each time; stepping back over a high
        // surrogate keeps surrogate pairs whole. Trimming "naïve" to 3 bytes goes from 6 bytes to
        // "naïv" at 5, "naï" at 4, then "na" at 2, which fits.
        while (s.substring(0, end).getBytes(StandardCharsets.UTF_8).length > maxBytes) {
            end--;
            if (end > 0 && Character.isHighSurrogate(s.charAt(end - 1))) end--;
        }
        return s.substring(0, end);
    }

    // A search term as the table searches bind it: trimmed, without quotes or LIKE wildcards
    public static String ConditionSearchTermForQuery(String term) {
        // Only double quotes and percent signs are removed before trimming.
        return term.replace("\"", "").replace("%", "").trim();
    }

    public static String CreateSeparatedString(List<String> list, String separator, boolean bTrailing) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        // ["a","b"] with "|" gives "a|b", or "a|b|" with bTrailing; an empty list gives "" either
        // way.
        if (bTrailing && list.size() > 0) sb.append(separator);
        return sb.toString();
    }

    // The define's value when set, else the fallback caption
    public static String CaptionOverride(String defineName, String fallback) {
        String value = App.data().getDefine(defineName);
        // An empty define counts as unset.
        return value.equals("") ? fallback : value;
    }

    public static HashMap<String, String> FindPrefix(HashMap<String, String> map, String prefix) {
        HashMap<String, String> found = new HashMap<String, String>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Keys are matched by case-sensitive prefix into a new map. An empty prefix copies
            // every entry, and the input map is not changed.
            if (e.getKey().startsWith(prefix)) found.put(e.getKey(), e.getValue());
        }
        return found;
    }

    public static String GetLocalForAtivLocal() {
        // Only the default locale's language code, such as "en", without the region.
        return Locale.getDefault().getLanguage();
    }

    //endregion

    // HTTP credentials for the content server: no secret is held in the app, so they are its auth id and the current event
    public static String genAuthParam1() {
        return App.getApp().getAppAuthId();
    }

    public static String genAuthParam2() {
        return App.data().getCurrentConfid();
    }
}
