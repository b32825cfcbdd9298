/*
 * Static wrappers that route each call to the UserProfile held by App.data(), or to one the caller
 * passes in. Items are addressed by table, type and id, and togglePrimaryField combines ItemExists
 * with Add or Remove to flip one. Counters read the current item value, add one and write it back
 * under a permission tag. The tracking methods write fixed search and system items, and
 * newMessagesFromUser compares messages against a stored read time.
 */
package com.norbera.common;

import android.app.Activity;

import com.norbera.common.Data.UserProfileItem;

/** Shortcuts over App.data().getUserProfile() for likes, schedule, notes, counters and tracking. */
public class UserProfileHelper {
    private static UserProfile up() {
        return App.data().getUserProfile();
    }

    public static boolean itemExists(String table, String type, String id) {
        return up().ItemExists(table, type, id);
    }

    public static boolean itemAdd(Activity activity, String table, String type, String id) {
        // The id is also stored as the item's value, alongside "0" and "store".
        return up().Add(table, type, id, "0", "store", id);
    }

    public static boolean itemRemove(String table, String type, String id) {
        return up().Remove(table, type, id);
    }

    public static void togglePrimaryField(Activity activity, String table, String field, String id) {
        // field is passed as the item type, so each field of a table toggles separately.
        if (itemExists(table, field, id))
            itemRemove(table, field, id);
        else
            itemAdd(activity, table, field, id);
    }

    /** The note of the item, "" when there is none. */
    public static String noteGet(String table, String id) {
        UserProfileItem item = up().GetItem(table, "note", id);
        return (item == null) ? "" : item.GetVal();
    }

    private static void increment(UserProfile up, String perm, String table, String type, String id) {
        UserProfileItem item = up.GetItem(table, type, id, "0");
        int n = 0;
        try {
            // A missing item or a non-numeric value restarts the count at 0, so the first call
            // stores "1"; a stored "4" becomes "5".
            n = (item == null) ? 0 : Integer.parseInt(item.GetVal());
        } catch (NumberFormatException ignored) {
        }
        up.AddWithPerm(perm, table, type, id, "0", "store", Integer.toString(n + 1));
    }

    public static void incrementViewed(UserProfile up, String perm, String table, String id) {
        increment(up, perm, table, "viewed", id);
    }

    public static void incrementClicked(UserProfile up, String perm, String table, String id) {
        increment(up, perm, table, "clicked", id);
    }

    /** Records a search term with its number of results. */
    public static void trackSearch(UserProfile up, String scope, int nResults, String term) {
        // One item per scope and term, stamped with GetTime and holding the result count as text,
        // under perm "privt" rather than the "priv" used by the kickoff items.
        up.AddWithPerm("privt", "search", scope, term, UserProfile.GetTime(), "store", Integer.toString(nResults));
    }

    /** The login kickoff page's choices, as NorbeRaLaunchFactory.LaunchUserProfileLogin reads them. */
    public static void trackFeatureTourNoThanks(UserProfile up) {
        up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "nothanks");
    }

    public static void trackFeatureTourLater(UserProfile up) {
        up.AddWithPerm("priv", "system", "uplogin", "kickoff", "0", "store", "later");
        // Choosing later also resets later_cnt to "0".
        up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
    }

    /** Whether user upId sent messages after the last one read (item messaging/read/upId holds that time). */
    public static boolean newMessagesFromUser(UserProfile up, String upId) {
        // No user id means no new messages.
        if (upId == null || upId.isEmpty())
            return false;
        UserProfileItem read = up.GetItem("messaging", "read", upId);
        // Without a read item the time "0" is passed, so any message from that user counts.
        return up.CountMessages(upId, up.GetMyId(), (read == null) ? "0" : read.GetVal()) > 0;
    }
}
