package com.norbera.common;

import android.database.Cursor;
import android.text.TextUtils;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own data of the current event, in userprofile.db: items (eptable, type, id, idx) -> val with
 * their time (seconds, UTC), permission and action; the discoverable users (user), messages and comments
 * (messaging: userid wrote val about eptable/tid; eptable "user" = a message to user tid) and defines.
 */
public class UserProfile {
    private static final String FILE = "userprofile.db";
    private static final String LAST_TS_DISC = "DISCOVERABLE_DATA_LAST_UPDATED";
    private static final String ITEM = "eptable=? AND type=? AND id=?";
    private static NorbeRaDatabase sDb;
    private static String sPath;

    /** The database of the current event, created with its schema on first open. */
    static synchronized NorbeRaDatabase db() {
        String path = FilesUtil.getDir() + FILE;
        if (!path.equals(sPath) || !sDb.isOpen()) {
            if (sDb != null)
                sDb.close();
            sPath = path;
            sDb = new NorbeRaDatabase(null, path, true);
            if (sDb.OpenFile()) {
                sDb.Execute("CREATE TABLE IF NOT EXISTS userprofile (eptable TEXT, type TEXT, id TEXT, idx TEXT, ts TEXT, val TEXT,"
                        + " perm TEXT, action TEXT, PRIMARY KEY (eptable, type, id, idx))");
                sDb.Execute("CREATE TABLE IF NOT EXISTS user (confid TEXT, userid TEXT, first TEXT, last TEXT, image TEXT, name TEXT, state TEXT)");
                sDb.Execute("CREATE TABLE IF NOT EXISTS messaging (confid TEXT, userid TEXT, eptable TEXT, tid TEXT, ts TEXT, val TEXT)");
                sDb.Execute("CREATE TABLE IF NOT EXISTS defines (name TEXT PRIMARY KEY, value TEXT)");
            }
        }
        return sDb;
    }

    private static String nz(String s) {
        return (s == null) ? "" : s;
    }

    public static String GetTime() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /** The course timestamp of the discoverable data last copied in; "0" before the first copy. */
    public static String GetLastTsDisc() {
        String v = db().GetValue("SELECT value FROM defines WHERE name=?", LAST_TS_DISC);
        return v.isEmpty() ? "0" : v;
    }

    public static void SetLastTsDisc(String ts) {
        db().Execute("INSERT OR REPLACE INTO defines (name, value) VALUES (?,?)", LAST_TS_DISC, ts);
    }

    // ---- items
    public boolean Add(String tid, String type, String key, String idx, String action, String val) {
        return AddWithPerm("", tid, type, key, idx, action, val);
    }

    /** Stores (replaces) the item; action "remove" deletes it instead. */
    public boolean AddWithPerm(String perm, String tid, String type, String key, String idx, String action, String val) {
        if ("remove".equals(action))
            return db().Execute("DELETE FROM userprofile WHERE " + ITEM + " AND idx=?", nz(tid), nz(type), nz(key), nz(idx));
        return db().Execute("INSERT OR REPLACE INTO userprofile (eptable, type, id, idx, ts, val, perm, action) VALUES (?,?,?,?,?,?,?,?)",
                nz(tid), nz(type), nz(key), nz(idx), GetTime(), nz(val), nz(perm), nz(action));
    }

    public boolean AddWithPrivate(String tid, String type, String key, String idx, String val) {
        return AddWithPerm("priv", tid, type, key, idx, "store", val);
    }

    public boolean AddWithPrivate(String tid, String type, String idx, String val) {
        return AddWithPrivate(tid, type, "", idx, val);
    }

    /** Stores ("store") or removes ("remove") one item per id, each with its own time. */
    public boolean MergeItems(String owner, String perm, String tid, String type, String[] ids, String idx, String[] dates, String[] status) {
        boolean ok = true;
        for (int i = 0; i < ids.length; i++) {
            if ("remove".equals(status[i]))
                ok &= db().Execute("DELETE FROM userprofile WHERE " + ITEM, tid, type, ids[i]);
            else
                ok &= db().Execute("INSERT OR REPLACE INTO userprofile (eptable, type, id, idx, ts, val, perm, action) VALUES (?,?,?,?,?,?,?,?)",
                        tid, type, ids[i], idx, dates[i], ids[i], perm, status[i]);
        }
        return ok;
    }

    public boolean Remove(String tid, String type, String key) {
        return db().ExecuteCount("DELETE FROM userprofile WHERE " + ITEM, nz(tid), nz(type), nz(key)) > 0;
    }

    public boolean ItemExists(String tid, String type, String key) {
        return db().GetValue("SELECT 1 FROM userprofile WHERE " + ITEM + " LIMIT 1", nz(tid), nz(type), nz(key)).equals("1");
    }

    public boolean ItemExistsAtLeastOne(String tid, String type, ArrayList<String> keys) {
        if (keys.isEmpty())
            return false;
        ArrayList<String> args = new ArrayList<String>();
        args.add(tid);
        args.add(type);
        args.addAll(keys);
        return db().GetValue("SELECT 1 FROM userprofile WHERE eptable=? AND type=? AND id IN ("
                + TextUtils.join(",", Collections.nCopies(keys.size(), "?")) + ") LIMIT 1", args.toArray(new String[0])).equals("1");
    }

    private UserProfileItem Item(String sql, String... args) {
        Cursor c = db().Query("SELECT idx, val FROM userprofile WHERE " + sql, args);
        UserProfileItem item = null;
        if (c != null) {
            if (c.moveToFirst())
                item = new UserProfileItem(c.getString(0), c.getString(1));
            c.close();
        }
        return item;
    }

    /** The item, null when absent. */
    public UserProfileItem GetItem(String tid, String type, String key) {
        return Item(ITEM + " ORDER BY idx LIMIT 1", nz(tid), nz(type), nz(key));
    }

    public UserProfileItem GetItem(String tid, String type, String key, String idx) {
        return Item(ITEM + " AND idx=?", nz(tid), nz(type), nz(key), nz(idx));
    }

    /** The newest item of the key, null when there is none. */
    public UserProfileItem GetLastItem(String tid, String type, String key, boolean bUnused) {
        return Item(ITEM + " ORDER BY CAST(ts AS INTEGER) DESC, rowid DESC LIMIT 1", nz(tid), nz(type), nz(key));
    }

    /** The newest item of tid/type as a map of "tid", "idx", "ts", "val"; returns 1, or 0 when there is none. */
    public int GetLastItem(String tid, String type, ArrayList<Map<String, String>> out) {
        Cursor c = db().Query("SELECT id, idx, ts, val FROM userprofile WHERE eptable=? AND type=?"
                + " ORDER BY CAST(ts AS INTEGER) DESC, rowid DESC LIMIT 1", nz(tid), nz(type));
        int n = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("tid", c.getString(0));
                m.put("idx", c.getString(1));
                m.put("ts", c.getString(2));
                m.put("val", c.getString(3));
                out.add(m);
                n = 1;
            }
            c.close();
        }
        return n;
    }

    /** The distinct ids of tid/type, newest first, with their newest time; both lists are replaced. */
    public void GetDistinctFieldArrayFromTypeOrderedByTs(String tid, String type, ArrayList<String> outIds, ArrayList<String> outTs) {
        outIds.clear();
        outTs.clear();
        Cursor c = db().Query("SELECT id, MAX(CAST(ts AS INTEGER)) AS t FROM userprofile WHERE eptable=? AND type=?"
                + " GROUP BY id ORDER BY t DESC", nz(tid), nz(type));
        if (c != null) {
            while (c.moveToNext()) {
                outIds.add(c.getString(0));
                outTs.add(c.getString(1));
            }
            c.close();
        }
    }

    /** Every item of the type in any table, newest first (QRHistoryActivity lists the "scanned" ones). */
    public void GetItemsOfType(String type, ArrayList<UserProfileItem> out) {
        Cursor c = db().Query("SELECT idx, val FROM userprofile WHERE type=? ORDER BY CAST(ts AS INTEGER) DESC, rowid DESC", nz(type));
        if (c != null) {
            while (c.moveToNext())
                out.add(new UserProfileItem(c.getString(0), c.getString(1)));
            c.close();
        }
    }

    // ---- the user and the other users
    public String GetMyId() {
        return db().GetValue("SELECT val FROM userprofile WHERE eptable='user' AND type='id' AND idx='0'");
    }

    public boolean IsLoggedIn() {
        UserProfileItem item = GetItem("system", "uplogin", "status");
        return item != null && "loggedin".equals(item.GetVal());
    }

    public boolean UserExists(String id) {
        return db().GetValue("SELECT 1 FROM user WHERE userid=? LIMIT 1", nz(id)).equals("1");
    }

    public boolean GetUserDataFromId(String id, UserData out) {
        Cursor c = db().Query("SELECT * FROM user WHERE userid=? LIMIT 1", nz(id));
        boolean found = false;
        if (c != null) {
            if (c.moveToFirst()) {
                out.SetFromCursor(c);
                found = true;
            }
            c.close();
        }
        return found;
    }

    /** Messages of user fromUser to user toUser newer than afterTs. */
    public int CountMessages(String fromUser, String toUser, String afterTs) {
        String n = db().GetValue("SELECT COUNT(*) FROM messaging WHERE userid=? AND eptable='user' AND tid=?"
                + " AND CAST(ts AS INTEGER) > CAST(? AS INTEGER)", nz(fromUser), nz(toUser), nz(afterTs));
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    /** The messages about eptable/tid (comments of a session, messages to a user), oldest first; returns their number. */
    public int GetMessages(String eptable, String tid, ArrayList<MessageInfo> out) {
        Cursor c = db().Query("SELECT m.userid, IFNULL(u.name,''), IFNULL(u.image,''), m.ts, m.val FROM messaging m"
                + " LEFT JOIN user u ON u.userid=m.userid WHERE m.eptable=? AND m.tid=? ORDER BY CAST(m.ts AS INTEGER)", nz(eptable), nz(tid));
        int n = 0;
        if (c != null) {
            for (; c.moveToNext(); n++)
                out.add(new MessageInfo(c.getString(0), c.getString(1), c.getString(2), tid, c.getString(3), c.getString(4)));
            c.close();
        }
        return n;
    }
}
