/*
 * Turns URN strings, web links and explicit requests into Android Intents and starts the matching
 * screens of the event app. Two parallel dispatchers read a URN the same way. CreateIntent only
 * builds and returns an Intent. LaunchURN starts the screen itself and also handles URN types that
 * need side effects, such as toasts, schedule edits or restarts. Most branches delegate to a pair
 * of helpers: a CreateXxxIntent that fills extras and a LaunchXxx that starts it for result with
 * request code 0. Layout tabs reach the same dispatcher through CreateLayoutIntent and
 * BuildIntent, and four static hash strings set by SetLaunchHashCodes sit beside it, CURRENTID
 * being folded into media URLs.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.norbera.common.Activity.AttendeeListActivity;
import com.norbera.common.Activity.ContactListActivity;
import com.norbera.common.Activity.CreditListActivity;
import com.norbera.common.Activity.EventFindActivity;
import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Activity.ExhibitorListActivity;
import com.norbera.common.Activity.FavoriteListActivity;
import com.norbera.common.Activity.HistoryListActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MediaListActivity;
import com.norbera.common.Activity.OverlayActivity;
import com.norbera.common.Activity.SSOWebViewActivity;
import com.norbera.common.Activity.SearchListActivity;
import com.norbera.common.Activity.SessionDayTimeListActivity;
import com.norbera.common.Activity.SessionNearMeListActivity;
import com.norbera.common.Activity.SessionNowListActivity;
import com.norbera.common.Activity.SessionTabListActivity;
import com.norbera.common.Activity.SessionUpcomingListActivity;
import com.norbera.common.Activity.SpeakerListActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Activity.URNActivity;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Journal.IssueActivity;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manager.EmbargoMgr;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.LayoutTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.MemberTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.unittest.UnitTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only utility. The private constructor blocks instances, and all shared state is the four
 * static hash strings below, which every caller reads and writes with no synchronization.
 */
public class NorbeRaLaunchFactory
{
    /**
     * LaunchMediaItem reads this value and passes it to EPUtility.ModifyURLWithHashCodesPlusID
     * when rewriting media URLs. It stays empty until SetLaunchHashCodes("CURRENTID", ...) runs,
     * and ClearLaunchHashCodes empties it again.
     */
    private static String CURRENTID = "";
    private static String IDTYPE = "";
    private static String CONFID = "";
    private static String USERNAME = "";
    private static final String TAG = "NorbeRaLaunchFactory";
    /**
     * Private so the class is reached only through its static methods.
     */
    private NorbeRaLaunchFactory() { }

    /**
     * Stores id into the static field whose name equals idName; for example ("CONFID", "42") sets
     * CONFID to "42". Matching is exact and case-sensitive, and an unrecognised name changes
     * nothing. idName must be non-null because equals is called on it. The id is stored as given,
     * null included.
     */
    public static void SetLaunchHashCodes(String idName, String id)
    {
        if (idName.equals("CURRENTID"))
        {
            CURRENTID = id;
        }
        else if (idName.equals("IDTYPE"))
        {
            IDTYPE = id;
        }
        else if (idName.equals("CONFID"))
        {
            CONFID = id;
        }
        else if (idName.equals("USERNAME"))
        {
            USERNAME = id;
        }
    }

    /**
     * Resets all four hash strings to empty, so later media launches rewrite URLs with an empty
     * CURRENTID until SetLaunchHashCodes is called again.
     */
    public static void ClearLaunchHashCodes()
    {
        CURRENTID = "";
        IDTYPE = "";
        CONFID = "";
        USERNAME = "";
    }

    /**
     * Starts SearchListActivity with the query under "search" and request code 0, the code used by
     * nearly every launcher here, so onActivityResult cannot tell these launches apart by code.
     */
    public static void launchGlobalSearchActivity(Activity act, String query)
    {
        act.startActivityForResult(createSearchListIntent(act, query), 0);
    }

    /**
     * Builds the search-list intent without starting it. CreateIntent reuses it with an empty
     * query for search URNs, so the URN text never reaches the search box.
     */
    public static Intent createSearchListIntent(Context context, String query)
    {
        Intent intent = new Intent(context, SearchListActivity.class);
        intent.putExtra("search", query);
        return intent;

    }

    /**
     * Decides on each call whether to push a login page. Nothing happens when offline or when
     * EP_USERPROFILE_ENABLED is not "true". bLaunchLoginActivity is a one-element out parameter:
     * it is set to true when a login or kickoff page is started and is never set to false here, so
     * the caller must set it before calling. The choice rests on the system/uplogin/kickoff
     * profile item and, for the "later" answer, on a later_cnt counter kept in the profile.
     */
    public static void LaunchUserProfileLogin(Activity act, boolean[] bLaunchLoginActivity)
    {
        if (ConnectivityUtil.isOnline())
        {
            if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
            {
                UserProfile userProfile = App.data().getUserProfile();
                // With external authentication, every call launches the login page unless the
                // kickoff item holds "nothanks"; this branch never looks at the later counter.
                if (App.data().getDefine("EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true"))
                {
                    boolean bNoLogin = false;
                    UserProfileItem item = userProfile.GetItem("system", "uplogin", "kickoff");
                    if ((item != null) && (item.GetVal().equals("nothanks")))
                    {
                        bNoLogin = true;
                    }

                    if (bNoLogin == false)
                        {
                            // The flag below is set to true whatever boolean LaunchEPWebActivity
                            // returns.
                            LaunchEPWebActivity(act, "urn:norbera:all:webview:link:login_login.html", "");
                            bLaunchLoginActivity[0] = true;
                        }
                }
                else
                {
                    // Option: Not User Dependent (Login once per event)
                    UserProfileItem item = userProfile.GetItem("system", "uplogin", "kickoff");
                    // A missing or blank kickoff item means the user has not answered yet, so the
                    // kickoff page is shown. "nothanks" leaves things alone, "later" goes to the
                    // counter, and any other stored value does nothing.
                    if ((item == null) || item.GetVal().equals(""))
                    {
                        // Not set, prompt
                        LaunchWebActivity(act, "urn:norbera:all:webview:link:login_kickoff.html");
                        bLaunchLoginActivity[0] = true;
                    }
                    else if (item.GetVal().equals("nothanks"))
                    {
                    }
                    else if (item.GetVal().equals("later"))
                    {
                        // later_cnt throttles the reminder: each call adds one to the stored
                        // count, and the kickoff page reappears once the count passes 5.
                        item = userProfile.GetItem("system", "uplogin", "later_cnt");
                        if (item != null)
                        {
                            if (item.GetVal().equals(""))
                            {
                                // A blank counter is seeded to "0" without counting this call, so
                                // counting starts on the next call.
                                userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
                            }
                            else
                            {
                                // Integer.parseInt throws NumberFormatException for a non-numeric
                                // stored value, and nothing in this method catches it.
                                int nLaterCnt = Integer.parseInt(item.GetVal());
                                nLaterCnt++;
                                // Worked example: a stored "5" becomes 6, which is above 5, so the
                                // kickoff page is launched and the count resets to 0. A stored "3"
                                // becomes 4, and only that new value is saved. Starting from 0,
                                // five quiet calls store 1 to 5 and the sixth call prompts.
                                if (nLaterCnt > 5) {
                                    // Prompt the user
                                    LaunchWebActivity(act, "urn:norbera:all:webview:link:login_kickoff.html");
                                    bLaunchLoginActivity[0] = true;
                                    nLaterCnt = 0;
                                }
                                // More one time through
                                userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", ""+nLaterCnt);
                            }
                        }
                        else
                        {
                            // This shouldn't happen
                            LogUtil.e(TAG, "LaunchUserProfileLogin: Unable to get UserProfileData");
                            // With no counter item at all, one is created at "0" so the next call
                            // can start counting.
                            userProfile.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
                        }
                    }
                }
            }
        }
    }

    // Create Time Reservation Intent
    public static Intent CreateDateTimeIntent(Context context, String date, String startDate, String stopDate, String start, String stop, String title, String loc, String notes, boolean editing)
    {
        // Packs the meeting fields as string extras plus the boolean editing flag, with
        // define=true as on most intents here. Nothing is checked, so null or empty strings pass
        // straight to DateTimeActivity.
        Intent intent = new Intent(context, DateTimeActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("date", date);
        intent.putExtra("startDate", startDate);
        intent.putExtra("stopDate", stopDate);
        intent.putExtra("start", start);
        intent.putExtra("stop", stop);
        intent.putExtra("meetingtitle", title);
        intent.putExtra("location", loc);
        intent.putExtra("notes", notes);
        intent.putExtra("editing", editing);
        return intent;
    }

    // Create Add Meeting Intent
    public static Intent CreateAddMeetingIntent(Context context, String urn)
    {
        // Prefills a new meeting. date and startDate both take EP_START_DATE, stopDate takes
        // EP_STOP_DATE, the start and stop times are left blank, and editing is false.
        String date = App.data().getDefine("EP_START_DATE");
        String startDate = App.data().getDefine("EP_START_DATE");
        String stopDate = App.data().getDefine("EP_STOP_DATE");
        String title = "";
        String loc = "";

        // Values to check exist in the urn
        ArrayList<String> ids = new ArrayList<>();
        // Title and location come from the exhibitor only when ParseURN accepts the urn as
        // add_meeting/exhibitor_id with exactly one id and the exhibitors table has that id. In
        // every other case both stay empty and the meeting screen opens with blank fields.
        if (EPUtility.ParseURN(urn, "add_meeting", "exhibitor_id", ids))
        {
            if (ids.size() == 1)
            {
                // Get exhibitor info
                ExhibitorTable exhibitorTable = (ExhibitorTable)App.data().getTable("exhibitors");
                if (exhibitorTable != null)
                {
                    ExhibitorData exhibitorData = new ExhibitorData();
                    if (exhibitorTable.GetTableData(ids.get(0), exhibitorData))
                    {
                        title = exhibitorData.GetTitle();
                        loc = exhibitorData.GetLoc();
                    }
                }
            }
        }

        Intent intent = CreateDateTimeIntent(context, date, startDate, stopDate, "", "", title, loc, "", false);
        return intent;
    }

    // Start Time Reservation Activity
    public static boolean LaunchDateTimeActivity(Activity act, String date, String startDate, String stopDate, String start, String stop, String title, String loc, String notes, boolean editing)
    {
        // Builds and starts in one step. It always reports true, since startActivityForResult
        // gives no result to check here.
        final Intent intent = CreateDateTimeIntent(act, date, startDate, stopDate, start, stop, title, loc, notes, editing);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchAddMeeting(Activity act, String urn)
    {
        // LaunchURN uses this for add_meeting URNs; the prefill rules are those of
        // CreateAddMeetingIntent.
        final Intent intent = CreateAddMeetingIntent(act, urn);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean launchSearchOverlay(Activity act, String view, boolean bPost)
    {
        // The shorter overloads fill in defaults: an empty hint, bPost as given or false, and no
        // apostrophe replacement.
        return launchSearchOverlay(act, view, "", bPost, false);
    }

    public static boolean launchSearchOverlay(Activity act, String view)
    {
        return launchSearchOverlay(act, view, "", false, false);
    }

    public static boolean launchSearchOverlay(Activity act, String view, String hint, boolean bPost, boolean replaceApostrophe)
    {
        Intent intent = new Intent(act, SearchOverlayActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "SearchOverlay");
        intent.putExtra("table", view);
        intent.putExtra("bPost", bPost);
        intent.putExtra("replaceApostrophe", replaceApostrophe);
        // The hint extra is added only when it is non-null and non-empty, so SearchOverlayActivity
        // sees no "hint" key at all rather than a blank one.
        if (hint != null && !hint.equals("")) {
            intent.putExtra("hint", hint);
        }
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEPMessagingActivity(Activity act, String id)
    {
        // Forwards with request code 0. The int overload lets callers choose their own code so
        // they can tell the result apart.
        return(LaunchEPMessagingActivity(act, id, 0));
    }

    public static boolean LaunchEPMessagingActivity(Activity act, String id, int code)
    {
        // No item context here, so table and tid are sent as empty strings.
        Intent intent = CreateEPMessagingIntent(act, id, "", "");
        act.startActivityForResult(intent, code);
        return true;
    }

    public static boolean LaunchEPMessagingActivity(Activity act, String id, String table, String tid)
    {
        Intent intent = CreateEPMessagingIntent(act, id, table, tid);
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Shared by the three LaunchEPMessagingActivity overloads and by CreateIntent's messaging
     * branch. userid names the other user, and table and tid carry an optional item context.
     */
    public static Intent CreateEPMessagingIntent(Context context, String id, String table, String tid)
    {
        Intent intent = new Intent(context, EPMessagingActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("userid", id);
        intent.putExtra("table", table);
        intent.putExtra("tid", tid);
        intent.putExtra("activityName", "Messaging");
        return intent;
    }

    public static boolean LaunchEPCommentingActivity(Activity act, String userId, String table, String tid)
    {
        // Start the activity
        Intent intent = new Intent(act, EPCommentingActivity.class);
        // Same extra layout as messaging, but activityName is the full "EPCommentingActivity"
        // rather than a short name.
        intent.putExtra("define", true);
        intent.putExtra("userid", userId);
        intent.putExtra("table", table);
        intent.putExtra("tid", tid);
        intent.putExtra("activityName", "EPCommentingActivity");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchSelector(Activity act, String url, Bundle extras)
    {
        // Start the activity
        Intent intent = new Intent(act, SelectorActivity.class);
        // Writes into the caller's Bundle itself, so extras must not be null. If that Bundle is
        // reused afterwards, it still carries define, url and activityName.
        extras.putBoolean("define", true);
        extras.putString("url", url);
        extras.putString("activityName", "Selector");
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchSelections(Activity act, String url)
    {
        // Start the activity
        Intent intent = new Intent(act, SelectionsActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "Selections");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEventSelectionActivity(Activity act, String url)
    {
        // Start the activity
        Intent intent = new Intent(act, EventSelectionActivity.class);
        // Each of these event and selection launchers has a Create...Intent partner below that
        // sets the same three extras. Keep each pair in step so CreateIntent and LaunchURN open
        // the screen the same way.
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventSelection");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEventDetailActivity(Activity act, String url)
    {
        // Start the activity
        Intent intent = new Intent(act, EventDetailActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventDetail");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEventFindActivity(Activity act, String url)
    {
        // Start the activity
        Intent intent = new Intent(act, EventFindActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventFind");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static Intent CreateSelectorIntent(Context context, String url)
    {
        // Unlike LaunchSelector, no activityName is set and no caller extras are merged in.
        Intent intent = new Intent(context, SelectorActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent CreateSelectionsIntent(Context context, String url)
    {
        Intent intent = new Intent(context, SelectionsActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent CreateSessionViewIntent(Context context, String id, Bundle extras)
    {
        // Used when a URN names a single agenda id; tid carries the session id. The caller's
        // extras are changed in place, so they must not be null.
        Intent intent = new Intent(context, SessionDetailActivity.class);
        extras.putBoolean("list", true);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Session");
        extras.putString("tid", id);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateAgendaCategoriesIntent(Context context, Bundle extras)
    {
        Intent intent = new Intent(context, AgendaCategoriesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateAgendaDayIntent(Context context, String url, Bundle extras)
    {
        // The two overloads differ only in whether "url" is written. type is always blanked, which
        // replaces any "type" the caller put in extras.
        Intent intent = new Intent(context, SessionTabListActivity.class);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        extras.putString("url", url);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateAgendaDayIntent(Context context, Bundle extras)
    {
        Intent intent = new Intent(context, SessionTabListActivity.class);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("type", "");
        intent.putExtras(extras);
        return intent;
    }

    /**
     * CreditListActivity receives only the url plus the caller's extras; no define or activityName
     * is added.
     */
    public static Intent CreateCreditIntent(Context context, String url, Bundle extras)
    {
        Intent intent = new Intent(context, CreditListActivity.class);
        extras.putString("url", url);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateScheduleIntent(Context context, Bundle extras)
    {
        // No define flag here, unlike most list intents. list=true is set for DayScheduleActivity,
        // the same extra SetIntentClassName adds for "Schedule".
        Intent intent = new Intent(context, DayScheduleActivity.class);
        extras.putBoolean("list", true);
        extras.putString("activityName", "Schedule");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateMapsIntent(Context context, Bundle extras)
    {
        // Opens the map web view at the root mapview URN with define=false, replacing any define,
        // url or activityName the caller put in extras.
        Intent intent = new Intent(context, MapEPWebActivity.class);
        extras.putBoolean("define", false);
        extras.putString("url", "urn:norbera:all:mapview::");
        extras.putString("activityName", "Maps");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateOldExhibitorListIntent(Context context, String url)
    {
        // An empty url is left out, so ExhibitorListActivity gets no "url" key rather than a blank
        // one.
        Intent intent = new Intent(context, ExhibitorListActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Expo");
        if (url.length() > 0)
        {
            intent.putExtra("url", url);
        }
        return intent;
    }

    public static Intent CreateExhibitorListIntent(Context context, String url, Bundle extras)
    {
        Intent intent;
        boolean bUseNewExpo = false;
        boolean bShowOldExpo = false;
        ArrayList<String> ids = new ArrayList<String>();
        // Chooses between the newer ExhibitorsViewActivity and the older list. The new view is
        // used for an exhibitors URN with an empty or "tab" activity, or one that
        // ParseURNForTypeAndActivity reads as exhibitors/filter.
        if (EPUtility.ParseURN(url, "exhibitors", "", ids) || EPUtility.ParseURN(url, "exhibitors", "tab", ids))
        {
            bUseNewExpo = true;
        }
        else
        {
            // ids is cleared so the second parse starts from an empty list, whatever the calls
            // above put in it.
            String type[] = new String[1];
            String activity[] = new String[1];
            ids.clear();
            if (EPUtility.ParseURNForTypeAndActivity(url, type, activity, ids))
            {
                if (type[0].equals("exhibitors") && activity[0].equals("filter"))
                {
                    bUseNewExpo = true;
                }
            }
            else
            {
                // Only a URN that ParseURNForTypeAndActivity cannot read sets bShowOldExpo. A
                // readable URN that is not exhibitors/filter leaves both flags false and reaches
                // the final else.
                bShowOldExpo = true;
            }
        }

        if (bUseNewExpo)
        {
            intent = new Intent(context, ExhibitorsViewActivity.class);
            if (extras != null)
            {
                // The caller's extras go in first and the three explicit extras after them, so
                // list, url and activityName always win over keys with the same name in extras.
                intent.putExtras(extras);
            }
            intent.putExtra("list", true);
            intent.putExtra("url", url);
            intent.putExtra("activityName", "Expo");
        }
        else if (bShowOldExpo)
        {
            // The two remaining branches build the same intent: the older list with only the url,
            // without the caller's extras.
            intent = new Intent(context, ExhibitorListActivity.class);
            intent.putExtra("url", url);
        }
        else
        {
            intent = new Intent(context, ExhibitorListActivity.class);
            intent.putExtra("url", url);
        }
        return intent;
    }

    public static Intent CreateMembersIntent(Context context, String url, Bundle extras)
    {
        // A null Bundle is replaced, so callers may pass null. url is written even when it is
        // empty.
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, AttendeeListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Members");
        extras.putString("url", url);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateSpeakerIntent(Context context, String table, String id, Bundle extras)
    {
        // Serves both speakers and members: the table argument tells SpeakerDetailActivity which
        // table tid belongs to. extras must be non-null because it is written into directly.
        Intent intent = new Intent(context, SpeakerDetailActivity.class);
        extras.putString("tid", id);
        extras.putString("table", table);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speaker");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateSpeakerListIntent(Context context, Bundle extras)
    {
        Intent intent = new Intent(context, SpeakerListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speakers");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateTwitterIntent(Context context, String url, Bundle extras)
    {
        Intent intent = null;
        if (extras == null)
        {
            extras = new Bundle();
        }

        // Launch the tweet composer activity
        intent = new Intent(context, EPTweetComposerActivity.class);

        return intent;
    }

    public static Intent CreateShareContactIntent(Context context)
    {
        Intent intent = new Intent(context, ShareContactActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Share");
        return intent;
    }

    public static Intent CreateEmailNotesIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, EmailNotesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "EmailNotes");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateCustomIntHtmlIntent(Context context, String id)
    {
        // Custom HTML pages are looked up in the "custom" table by uid. The Data and Home variants
        // below differ only in the extra data string and in the target activity.
        Intent intent = new Intent(context, CustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");
        intent.putExtra("uid", id);
        intent.putExtra("activityName", "CustomIntHtml");
        return intent;
    }

    public static Intent CreateDataCustomIntHtmlIntent(Context context, String id, String data)
    {
        Intent intent = new Intent(context, CustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");
        intent.putExtra("uid", id);
        // data carries the full URN from CreateIntent's custom/data-id branch, so the page gets
        // the whole URN alongside its uid.
        intent.putExtra("data", data);
        intent.putExtra("activityName", "CustomIntHtml");
        return intent;
    }

    public static Intent CreateHomeCustomIntHtmlIntent(Context context, String id)
    {
        Intent intent = new Intent(context, HomeCustomIntHtmlViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("table", "custom");
        intent.putExtra("uid", id);
        intent.putExtra("activityName", "HomeCustomIntHtml");
        return intent;
    }

    public static Intent CreateMediaListIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, MediaListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");
        // The default media urn is passed on as a blank url
        intent.putExtra("url", (url.equals("urn:norbera:all:media::") ? "" : url));
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateNowIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        // Now and ShareMedia both open ShareActivity; only activityName, plus urn for ShareMedia,
        // tells them apart.
        Intent intent = new Intent(context, ShareActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Now");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateShareIntent(Context context, String urn, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, ShareActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "ShareMedia");
        extras.putString("urn", urn);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateQRIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, QRActivity.class);
        // CreateQRIntent always opens QRActivity with contact=false. The history variant takes the
        // contact flag from its caller, and both set it after any value in extras.
        extras.putBoolean("contact", false);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QR");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateQRHistoryIntent(Context context, Bundle extras, boolean bContact)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, QRHistoryActivity.class);
        extras.putBoolean("contact", bContact);
        extras.putBoolean("define", true);
        extras.putString("activityName", "QRHistory");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateContactsIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateEventDetailIntent(Context context, String url)
    {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventDetail");
        return intent;
    }

    public static Intent CreateEventFindIntent(Context context, String url)
    {
        Intent intent = new Intent(context, EventFindActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventFind");
        return intent;
    }

    public static Intent CreateEventSelectionIntent(Context context, String url)
    {
        Intent intent = new Intent(context, EventSelectionActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("url", url);
        intent.putExtra("activityName", "EventSelection");
        return intent;
    }

    /**
     * Builds an Intent for a URN without starting anything, the pure counterpart of LaunchURN. It
     * returns null for an empty, unparsable or unknown URN and for branches whose checks fail.
     * Plain http links become a PDF intent when they end in ".pdf" and an in-app WebActivity
     * intent otherwise, while LaunchURN opens them outside the app. Types that only LaunchURN
     * handles, such as overlay, userprofile, unittest, uploads and system, fall into the unknown
     * branch here and give null. BuildIntent uses that null to fall back to the manifest.
     */
    public static Intent CreateIntent(Context context, String urn, Bundle extras)
    {
        Intent intent = null;
        if (extras == null)
        {
            extras = new Bundle();
        }
        // An empty urn returns null before the http check, so callers must handle null.
        if (urn.equals(""))
        {
            return intent;
        }
        if (EPUtility.IsHTTP(urn))
        {
            // Only a suffix match counts: "x.pdf" goes to the PDF viewer, but "x.pdf?dl=1" goes to
            // the web view.
            if (urn.endsWith(".pdf"))
            {
                intent = CreatePdfIntent(context, urn, false);
            }
            else
            {
                intent = CreateWebIntent(context, urn);
            }
        }
        else
        {
            String type[] = new String[1];
            String activity[] = new String[1];
            ArrayList<String> ids = new ArrayList<String>();
            // ParseURNForTypeAndActivity fills type[0], activity[0] and ids through its array and
            // list arguments. The branches below are tested in order and the first match wins, so
            // a general type test placed above a specific one would hide it.
            if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids))
            {
                if (type[0].equals("selector"))
                {
                    intent = CreateSelectorIntent(context, urn);
                }
                else if(type[0].equals("issue") && activity[0].equals("volissue"))
                {
                    // Volume and issue come from the first two ids; for example, ids "12" and "3"
                    // give volume 12, issue 3. Any other id count leaves intent null, and a
                    // non-numeric id makes parseInt throw.
                    if (ids.size() == 2)
                    {
                        int volumeNumber = Integer.parseInt(ids.get(0));
                        int issueNumber = Integer.parseInt(ids.get(1));
                        intent = CreateIssueIntent(context, volumeNumber, issueNumber);
                    }
                }
                else if (type[0].equals("selections"))
                {
                    intent = CreateSelectionsIntent(context, urn);
                }
                else if (type[0].equals("agenda") && activity[0].equals("schedule"))
                {
                    intent = CreateAgendaDayIntent(context, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("id"))
                {
                    // More than one id opens the session list filtered by the urn; a single id
                    // opens that session's detail. ids.get(0) needs at least one id to be present.
                    if (ids.size() > 1)
                    {
                        intent = CreateAgendaDayIntent(context, urn, extras);
                    }
                    else
                    {
                        intent = CreateSessionViewIntent(context, ids.get(0), extras);
                    }
                }
                else if (type[0].equals("agenda") && activity[0].equals("track"))
                {
                    intent = CreateAgendaCategoriesIntent(context, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("filter"))
                {
                    intent = CreateAgendaDayIntent(context, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("day"))
                {
                    // agenda/day passes no url, unlike filter, schedule and the time-of-day and
                    // place activities, which all pass the urn to the same tab list.
                    intent = CreateAgendaDayIntent(context, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("credit"))
                {
                    intent = CreateCreditIntent(context, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("upcoming"))
                {
                    intent = CreateAgendaUpcomingIntent(context, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("now"))
                {
                    intent = CreateAgendaNowIntent(context, extras);
                }
                else if (type[0].equals("agenda") && ((activity[0].equals("morning")) ||
                    (activity[0].equals("afternoon")) || (activity[0].equals("evening"))))
                {
                    intent = CreateAgendaDayIntent(context, urn, extras);
                }
                else if (type[0].equals("agenda") && ((activity[0].equals("venue")) ||
                        (activity[0].equals("map")) || (activity[0].equals("location"))))
                {
                    intent = CreateAgendaDayIntent(context, urn, extras);
                }
                else if (type[0].equals("schedule"))
                {
                    intent = CreateScheduleIntent(context, extras);
                }
                else if (type[0].equals("maps"))
                {
                    intent = CreateMapsIntent(context, extras);
                }
                else if (type[0].equals("tweet"))
                {
                    intent = CreateTwitterIntent(context, urn, extras);
                }
                else if (type[0].equals("exhibitors") && activity[0].equals("filter"))
                {
                    // exhibitors/filter is tested here, before the generic exhibitors branch
                    // below, which also sends non-id activities to CreateExhibitorListIntent.
                    intent = CreateExhibitorListIntent(context, urn, extras);
                }
                else if (type[0].equals("old_exhibitors") && activity[0].equals("filter"))
                {
                    intent = CreateOldExhibitorListIntent(context, urn);
                }
                else if (type[0].equals("old_exhibitors") && activity[0].equals(""))
                {
                    intent = CreateOldExhibitorListIntent(context, urn);
                }
                else if(type[0].equals("exhibitors"))
                {
                    if (activity[0].equals("id"))
                    {
                        // An exhibitor id is checked against the exhibitors table first, and the
                        // detail intent uses the id the table returned. An unknown id is logged
                        // and leaves intent null.
                        if (ids.size() == 1)
                        {
                            ExhibitorData exhibitorData = new ExhibitorData();

                            ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
                            if (exhibitorTable.GetTableData(ids.get(0), exhibitorData))
                            {
                                // Launch the detail view for this id
                                intent = CreateDetailIntent(context, "exhibitors", exhibitorData.GetId(), extras);
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                            }
                        }
                    }
                    else
                    {
                        intent = CreateExhibitorListIntent(context, urn, extras);
                    }
                }
                else if(type[0].equals("members"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            // Members open the speaker-style detail screen with table "members",
                            // through CreateSpeakerIntent rather than CreateDetailIntent's
                            // attendee screen.
                            MemberData memberData = new MemberData();

                            MemberTable memberTable = (MemberTable)App.data().getTable("members");
                            if (memberTable.GetTableData(ids.get(0), memberData))
                            {
                                // Launch the detail view for this id
                                intent = CreateSpeakerIntent(context, "members", memberData.GetId(), extras);
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find member item to launch: " + ids.get(0));
                            }
                        }
                    }
                    else
                    {
                        intent = CreateMembersIntent(context, urn, extras);
                    }
                }
                else if(type[0].equals("speakers"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            SpeakerData speakerData = new SpeakerData();

                            SpeakerTable speakerTable = (SpeakerTable)App.data().getTable("speakers");
                            if (speakerTable.GetTableData(ids.get(0), speakerData))
                            {
                                // Launch the detail view for this id
                                intent = CreateSpeakerIntent(context, "speakers", speakerData.GetId(), extras);
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find speaker to launch: " + ids.get(0));
                            }
                        }
                        else
                        {
                            LogUtil.e(TAG, "Launching speaker failed, incorrect number of parameters");
                        }
                    }
                    else
                    {
                        intent = CreateSpeakerListIntent(context, extras);
                    }
                }
                else if(type[0].equals("settings"))
                {
                    // The settings page depends on EP_ONE_SIGN_ON_ENABLED. The full-screen variant
                    // opens links outside the app and suppresses dialogs.
                    if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
                    {
                        intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
                    }
                    else
                    {
                        intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
                    }
                }
                else if(type[0].equals("sharecontact"))
                {
                    intent = CreateShareContactIntent(context);
                }
                else if(type[0].equals("emailnotes"))
                {
                    intent = CreateEmailNotesIntent(context, extras);
                }
                else if(type[0].equals("custom"))
                {
                    // With one id, the urn is re-parsed as custom/id, then as custom/home-id, and
                    // the first that matches picks the screen. With several ids, only
                    // custom/data-id is tried: its first id is split by ParseURNValue into key and
                    // value, and only the key "view" gives an intent, using the value as the page
                    // id and the whole urn as data.
                    if (ids.size() == 1)
                    {
                        if (EPUtility.ParseURN(urn, "custom", "id", ids))
                        {
                            intent = CreateCustomIntHtmlIntent(context, ids.get(0));
                        }
                        else if (EPUtility.ParseURN(urn, "custom", "home-id", ids))
                        {
                            intent = CreateHomeCustomIntHtmlIntent(context, ids.get(0));
                        }
                    }
                    else if (ids.size() > 1)
                    {
                        if (EPUtility.ParseURN(urn, "custom", "data-id", ids))
                        {
                            String key[] = new String[1];
                            String value[] = new String[1];

                            if (EPUtility.ParseURNValue(ids.get(0), key, value))
                            {
                                if (key[0].equals("view"))
                                {
                                    intent = CreateDataCustomIntHtmlIntent(context, value[0], urn);
                                }
                            }
                        }
                    }
                }
                else if(type[0].equals("media"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            MediaData mediaData = new MediaData();

                            // The detail intent is built from the media row's fields, so the
                            // stored type decides the target screen through CreateMediaIntent.
                            MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                            if (mediaTable.GetTableData(ids.get(0), mediaData))
                            {
                                // Launch the detail view for this id
                                intent = CreateMediaIntent(context, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                            }
                        }
                        else
                        {
                            LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
                        }
                    }
                    else
                    {
                        intent = CreateMediaListIntent(context, urn, extras);
                    }
                }
                else if (type[0].equals("now"))
                {
                    // Now opens ShareActivity in Now mode with the caller's extras.
                    intent = CreateNowIntent(context, extras);
                }
                else if (type[0].equals("search"))
                {
                    // Search URNs start with an empty query; the URN itself is not passed on.
                    intent = createSearchListIntent(context, "");
                }
                else if (type[0].equals("share"))
                {
                    intent = CreateShareIntent(context, urn, extras);
                }
                else if (type[0].equals("qr"))
                {
                    if (activity[0].equals("history"))
                    {
                        intent = CreateQRHistoryIntent(context, extras, false);
                    }
                    else if (activity[0].equals("contact"))
                    {
                        intent = CreateQRHistoryIntent(context, extras, true);
                    }
                    else
                    {
                        intent = CreateQRIntent(context, extras);
                    }
                }
                else if (type[0].equals("contacts"))
                {
                    intent = CreateContactsIntent(context, extras);
                }
                else if (type[0].equals("contact"))
                {
                    // A contact URN needs activity "id" and exactly one id; otherwise intent stays
                    // null.
                    if (activity[0].equals("id") && ids.size() == 1)
                    {
                        intent = CreateContactActivity(context, ids.get(0));
                    }
                }
                else if (type[0].equals("pdf"))
                {
                    intent = CreatePdfIntent(context, urn, false);
                }
                else if (type[0].equals("history"))
                {
                    // History, favorites and journal keep the whole urn, filed under "url" or
                    // "urn" depending on its scheme.
                    intent = CreateHistoryIntent(context, urn, extras);
                }
                else if (type[0].equals("favorites"))
                {
                    intent = CreateFavoritesIntent(context, urn, extras);
                }
                else if (type[0].equals("journal"))
                {
                    intent = CreateJournalIntent(context, urn, extras);
                }
                else if (type[0].equals("external"))
                {
                    if (activity[0].equals("launch"))
                    {
                        // The first id becomes the intent action, with CATEGORY_LAUNCHER added, so
                        // the URN names an action another app must answer. ids.get(0) needs an id.
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setAction(ids.get(0));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                }
                else if (type[0].equals("login"))
                {
                    // login/bypass passes "bypass" as the opt extra; any other login activity
                    // passes an empty opt.
                    if (activity[0].equals("bypass"))
                    {
                        return CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
                    }
                    else
                    {
                        return CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "");
                    }
                }
                else if (type[0].equals("event"))
                {
                    // ids is cleared and the urn re-parsed against each event form in turn. Only
                    // the first ParseURN that returns true is acted on, so an event/id URN with
                    // the wrong id count returns null instead of moving on to the later forms.
                    ids.clear();
                    if (EPUtility.ParseURN(urn, "event", "id", ids))
                    {
                        if (ids.size() == 1)
                        {
                            return CreateEventDetailIntent(context, urn);
                        }
                    }
                    else if (EPUtility.ParseURN(urn, "event", "start", ids))
                    {
                        if (ids.size() == 1)
                        {
                            return CreateEventDetailIntent(context, urn);
                        }
                    }
                    else if (EPUtility.ParseURN(urn, "event", "", ids))
                    {
                        return CreateEventSelectionIntent(context, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "nosearch", ids))
                    {
                        return CreateEventSelectionIntent(context, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "find", ids))
                    {
                        return CreateEventFindIntent(context, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "parent", ids))
                    {
                        // event/parent restarts from the splash screen with this urn, using the
                        // flags createSoftRestartIntent sets when bPostView is false.
                        return createSoftRestartIntent(context, urn, false);
                    }
                }
                else if(type[0].equals("alert"))
                {
                    if (ids.size() == 1)
                    {
                        AlertData alertData = new AlertData();

                        // Alerts come from the background manager's alert table, not from
                        // App.data().getTable, and are shown as generated HTML in EPWebActivity.
                        AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                        if (alertTable.GetTableData(ids.get(0), alertData))
                        {
                            intent = new Intent(context, EPWebActivity.class);
                            intent.putExtra("define", true);
                            intent.putExtra("activityName", "Web");
                            intent.putExtra("str", BuildAlertHtml(alertData.GetName(), alertData.GetDesc()));
                        }
                    }
                }
                else if(type[0].equals("network"))
                {
                    // Network URNs are split by scheme into "url" or "urn" by CreateNetworkIntent.
                    intent = CreateNetworkIntent(context, urn, extras);
                }
                else if (type[0].equals("html"))
                {
                    if (activity[0].equals("post"))
                    {
                        return CreateWebIntent(context, urn);
                    }
                }
                else if(type[0].equals("messaging"))
                {
                    ids.clear();
                    if (EPUtility.ParseURN(urn, "messaging", "id", ids))
                    {
                        if (ids.size() == 1)
                        {
                            return CreateEPMessagingIntent(context, ids.get(0), "", "");
                        }
                    }
                }
                else if(type[0].equals("mapview"))
                {
                    // mapview URNs go straight to the map web view, which derives a title and data
                    // source from the URN text.
                    return CreateMapEPWebIntent(context, urn, extras);
                }
                else if(type[0].equals("add_meeting"))
                {
                    return CreateAddMeetingIntent(context, urn);
                }
                else if (type[0].equals("webview"))
                {
                    // A bare webview URN is passed through with a fixed error string, which
                    // EPWebActivity receives in its error extra.
                    return CreateEPWebIntent(context, urn, "malformed WebView URN error", "");
                }
                else
                {
                    // Types not listed above, including those LaunchURN handles, return null here.
                    LogUtil.i(TAG, "Invalid URN context: " + urn);
                    return null;
                }
            }
            else
            {
                LogUtil.i(TAG, "Invalid URN: " + urn);
                return null;
            }
        }
        // Branches that assign intent end here; a branch whose checks failed leaves it null.
        return intent;
    }

    /*
        NOTE: If you edit ANYTHING here make a similar change in the CreateIntent() function above
     */
    public static boolean LaunchURN(Activity act, String urn)
    {
        // The three-argument overload replaces the null extras with a fresh Bundle.
        return LaunchURN(act, urn, null);
    }

    /**
     * Starts the screen for a URN. It returns false for an empty or unparsable urn and for an
     * unknown type other than "system". A few branches return their launcher's result, and most
     * others reach the final true even if their inner checks started nothing. extras is handed to
     * the launchers, which may write into it. Compared with CreateIntent, it adds side-effect
     * types such as add_sched, rem_sched, overlay, userprofile, unittest, uploads,
     * externalbrowser, urn_error and system, and it opens plain http links outside the app.
     */
    public static boolean LaunchURN(Activity act, String urn, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        if (urn.equals(""))
        {
            return false;
        }
        if (EPUtility.IsHTTP(urn))
        {
            if (urn.endsWith(".pdf"))
            {
                return LaunchPdfActivity(act, urn);
            }
            else
            {
                // Non-PDF http links go to a Chrome custom tab when that package is enabled, and
                // otherwise to any ACTION_VIEW handler.
                return LaunchExternalWebActivity(act, urn);
            }
        }
        else
        {
            String type[] = new String[1];
            String activity[] = new String[1];
            ArrayList<String> ids = new ArrayList<String>();
            if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids))
            {
                if(type[0].equals("issue") && activity[0].equals("volissue"))
                {
                    if (ids.size() == 2)
                    {
                        int volumeNumber = Integer.parseInt(ids.get(0));
                        int issueNumber = Integer.parseInt(ids.get(1));
                        // The issue launcher's boolean result is dropped; this branch reaches the
                        // final return true.
                        LaunchIssueActivity(act, volumeNumber, issueNumber);
                    }
                }
                else if (type[0].equals("selector"))
                {
                    // The selector receives the caller's extras and writes into them; they are
                    // non-null here because a null Bundle was replaced above.
                    LaunchSelector(act, urn, extras);
                }
                else if (type[0].equals("selections"))
                {
                    LaunchSelections(act, urn);
                }
                else if (type[0].equals("agenda") && activity[0].equals("id"))
                {
                    if (ids.size() > 1)
                    {
                        LaunchAgendaDayActivity(act, urn, extras);
                    }
                    else
                    {
                        // A single agenda id goes through LaunchDetailActivity with table
                        // "agenda", which lands on SessionDetailActivity with list=true.
                        LaunchDetailActivity(act, "agenda", ids.get(0), null, extras);
                    }
                }
                else if (type[0].equals("agenda") && activity[0].equals("schedule"))
                {
                    LaunchAgendaDayActivity(act, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("track"))
                {
                    LaunchAgendaCategoriesActivity(act, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("day"))
                {
                    // agenda/day passes an empty url, which LaunchAgendaDayActivity writes as ""
                    // into extras.
                    LaunchAgendaDayActivity(act, "", extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("filter"))
                {
                    LaunchAgendaDayActivity(act, urn, extras);
                }
                else if (type[0].equals("agenda") && ((activity[0].equals("morning")) ||
                    (activity[0].equals("afternoon")) || (activity[0].equals("evening"))))
                {
                    LaunchAgendaDayActivity(act, urn, extras);
                }
                else if (type[0].equals("agenda") && ((activity[0].equals("venue")) ||
                        (activity[0].equals("map")) || (activity[0].equals("location"))))
                {
                    LaunchAgendaDayActivity(act, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("credit"))
                {
                    LaunchCreditActivity(act, urn, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("add_sched"))
                {
                    // add_sched and rem_sched change the personal schedule directly through
                    // SessionDetailActivity, passing all parsed ids, without opening a screen.
                    SessionDetailActivity.ScheduleSessionAdd(act, ids);
                }
                else if (type[0].equals("agenda") && activity[0].equals("rem_sched"))
                {
                    SessionDetailActivity.ScheduleSessionRemove(act, ids);
                }
                else if (type[0].equals("agenda") && activity[0].equals("now"))
                {
                    LaunchNowAgendaActivity(act, extras);
                }
                else if (type[0].equals("agenda") && activity[0].equals("upcoming"))
                {
                    LaunchUpcomingAgendaActivity(act, extras);
                }
                else if (type[0].equals("exhibitors") && (activity[0].equals("filter") || activity[0].equals("tab")))
                {
                    // Both filter and tab open the newer exhibitor view. The generic exhibitors
                    // branch further down is reached only for other activities.
                    LaunchExhibitorListActivity(act, urn, extras);
                }
                else if (type[0].equals("old_exhibitors") && activity[0].equals("filter"))
                {
                    LaunchOldExhibitorListActivity(act, urn, extras);
                }
                else if (type[0].equals("old_exhibitors") && activity[0].equals(""))
                {
                    LaunchOldExhibitorListActivity(act, urn, extras);
                }
                else if (type[0].equals("schedule"))
                {
                    // LaunchScheduleActivity writes into extras, which is non-null here.
                    LaunchScheduleActivity(act, extras);
                }
                else if (type[0].equals("maps"))
                {
                    LaunchMapsActivity(act, extras);
                }
                else if (type[0].equals("mapview"))
                {
                    // mapview URNs reach LaunchMapViewActivity, where a title already in extras
                    // outranks the one derived from the URN.
                    LaunchMapViewActivity(act, urn, extras);
                }
                else if (type[0].equals("overlay"))
                {
                    // Overlay URNs can be refused by EP_SHOW_OVERLAYS; that false result is not
                    // passed up, and this method still returns true.
                    LaunchOverlayActivity(act, urn);
                }
                else if (type[0].equals("userprofile"))
                {
                    // Opens the current user's own profile, using the id from the user profile and
                    // the table "user"; the URN's ids are not used.
                    LaunchUserProfileActivity(act, App.data().getUserProfile().GetMyId(), "user");
                }
                else if (type[0].equals("tweet"))
                {
                    LaunchEPTweetComposerActivity(act);
                }
                else if (type[0].equals("exhibitors"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            ExhibitorData exhibitorData = new ExhibitorData();

                            ExhibitorTable exhibitorTable = (ExhibitorTable) App.data().getTable("exhibitors");
                            // One id opens that exhibitor's detail and returns its result. Several
                            // ids open the older list filtered by the urn. No ids starts nothing.
                            if (exhibitorTable.GetTableData(ids.get(0), exhibitorData))
                            {
                                // Launch the detail view for this id
                                return LaunchDetailActivity(act, "exhibitors", exhibitorData.GetId(), null, extras);
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                            }
                        }
                        else if (ids.size() > 1)
                        {
                            LaunchExhibitorIDListActivity(act, urn, extras);
                        }
                    }
                    else
                    {
                        // Any exhibitors activity other than id, filter or tab opens the newer
                        // view without the urn.
                        LaunchExhibitorListActivity(act, extras);
                    }
                }
                else if (type[0].equals("members"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            // Unlike CreateIntent, member and speaker ids are not checked against
                            // their tables here; LaunchDetailActivity opens the detail with
                            // whatever id was given.
                            LaunchDetailActivity(act, "members", ids.get(0), null, extras);
                        }
                    }
                    else{
                        LaunchAttendeeActivity(act, urn, extras);
                    }
                }
                else if (type[0].equals("speakers"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            LaunchDetailActivity(act, "speakers", ids.get(0), null, extras);
                        }
                    }
                    else
                    {
                        LaunchSpeakerListActivity(act, urn, extras);
                    }
                }
                else if (type[0].equals("settings"))
                {
                    if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
                    {
                        LaunchEPWebActivity(act, "urn:norbera:all:webview:link:oso_settings.html", "");
                    }
                    else
                    {
                        LaunchEPWebActivity(act, "urn:norbera:all:webview:link:page_settings.html", "");
                    }
                }
                else if(type[0].equals("sharecontact"))
                {
                    LaunchShareContactActivity(act);
                }
                else if(type[0].equals("emailnotes"))
                {
                    LaunchEmailNotesActivity(act);
                }
                else if(type[0].equals("custom"))
                {
                    // Unlike CreateIntent, the id count is not checked first. The urn is tried as
                    // custom/id, then home-id, then data-id, and only a data-id whose first id
                    // parses to the key "view" launches a page.
                    if (EPUtility.ParseURN(urn, "custom", "id", ids))
                    {
                        LaunchCustomIntHtmlView(act, ids.get(0));
                    }
                    else if (EPUtility.ParseURN(urn, "custom", "home-id", ids))
                    {
                        LaunchHomeCustomIntHtmlView(act, ids.get(0));
                    }
                    else if (EPUtility.ParseURN(urn, "custom", "data-id", ids))
                    {
                        String key[] = new String[1];
                        String value[] = new String[1];

                        if (EPUtility.ParseURNValue(ids.get(0), key, value))
                        {
                            if (key[0].equals("view"))
                            {
                                LaunchDataCustomIntHtmlView(act, value[0], urn);
                            }
                        }
                    }
                }
                else if(type[0].equals("alert"))
                {
                    // Only alert/id with exactly one id is handled. When the alert table is absent
                    // or lacks the id, nothing is launched.
                    if (activity[0].equals("id") && (ids.size() == 1))
                    {
                        AlertData alertData = new AlertData();

                        AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                        if (alertTable != null)
                        {
                            if (alertTable.GetTableData(ids.get(0), alertData))
                            {
                                // Mark clicked
                                UserProfileHelper.incrementClicked(App.data().getUserProfile(), "privt", "alert", alertData.GetId());
                                // The alert is counted as clicked before anything is launched. An
                                // alert with a non-empty URL and a type other than "xpub" opens
                                // that URL through a recursive LaunchURN, handing the alert name
                                // on as the title. Any other alert is shown itself through
                                // LaunchAlertItem.
                                String title = alertData.GetName();
                                String alertUrn = alertData.GetURL();
                                String alertType = alertData.GetType();
                                // If urn, then launch it passing title
                                if ((alertUrn != null) && (alertUrn.length() > 0) && (!alertType.equals("xpub")))
                                {
                                    Bundle newExtras = new Bundle();
                                    newExtras.putString("title", title);
                                    LaunchURN(act, alertUrn, newExtras);
                                }
                                else
                                {
                                    // Otherwise show the alert item itself
                                    LaunchAlertItem(act, alertData);
                                }
                            }
                        }
                    }
                }
                else if(type[0].equals("media"))
                {
                    if (activity[0].equals("id"))
                    {
                        if (ids.size() == 1)
                        {
                            MediaData mediaData = new MediaData();

                            MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                            if (mediaTable.GetTableData(ids.get(0), mediaData))
                            {
                                // Check for inline hash codes
                                String username = App.data().getUsername("urn:norbera:udent:oso");
                                // Placeholders in the media URL are filled in both the ##X## and
                                // ++X++ forms. CONFID becomes the current conference id. USERNAME
                                // becomes the single sign-on username with '+', '@' and ':'
                                // escaped as %2B, %40 and %3A; for example, "x+y" becomes "x%2By".
                                // The rewritten URL is stored back into mediaData before the
                                // launch.
                                String url = mediaData.GetURL().replace("##CONFID##", App.data().getCurrentConfid()).replace("++CONFID++", App.data().getCurrentConfid())
                                    .replace("##USERNAME##", username.replace("+", "%2B").replace("@", "%40").replace(":", "%3A"))
                                    .replace("++USERNAME++", username.replace("+", "%2B").replace("@", "%40").replace(":", "%3A"));

                                mediaData.SetURL(url);

                                // Launch the detail view for this id
                                LaunchMediaItem(act, mediaData);
                            }
                            else
                            {
                                LogUtil.e(TAG, "Unable to find media item to launch: " + ids.get(0));
                            }
                        }
                        else
                        {
                            LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
                        }
                    }
                    else
                    {
                        LaunchMediaListActivity(act, urn, extras);
                    }
                }
                else if(type[0].equals("externalbrowser"))
                {
                    if (activity[0].equals("url"))
                    {
                        // externalbrowser/url hands the first id to ACTION_VIEW outside the app;
                        // ids.get(0) needs an id.
                        LaunchExternalWebIntent(act, ids.get(0));
                    }
                }
                else if (type[0].equals("now"))
                {
                    LaunchNowActivity(act);
                }
                else if (type[0].equals("search"))
                {
                    // Search URNs pass the urn under "url", whereas the text-search helper at the
                    // top uses a "search" extra.
                    launchSearchActivity(act, urn, extras);
                }
                else if (type[0].equals("share"))
                {
                    LaunchShareActivity(act, urn);
                }
                else if (type[0].equals("qr"))
                {
                    if (activity[0].equals("contact"))
                    {
                        LaunchQRHistoryActivity(act, urn, true);
                    }
                    else
                    {
                        // Any qr activity other than contact opens the history screen in
                        // non-contact mode. CreateIntent instead picks QRActivity for activities
                        // other than history and contact.
                        LaunchQRHistoryActivity(act, urn, false);
                    }
                }
                else if (type[0].equals("contacts"))
                {
                    LaunchContactsActivity(act, extras);
                }
                else if (type[0].equals("contact"))
                {
                    if (activity[0].equals("id") && ids.size() == 1)
                    {
                        LaunchContactActivity(act, ids.get(0));
                    }
                }
                else if (type[0].equals("unittest"))
                {
                    LaunchUnitTestActivity(act);
                }
                else if (type[0].equals("pdf"))
                {
                    LaunchPdfActivity(act, urn);
                }
                else if (type[0].equals("history"))
                {
                    LaunchHistoryActivity(act, urn, extras);
                }
                else if (type[0].equals("favorites"))
                {
                    LaunchFavoritesActivity(act, urn, extras);
                }
                else if (type[0].equals("journal"))
                {
                    LaunchJournalActivity(act, urn, extras);
                }
                else if(type[0].equals("alert"))
                {
                    if (ids.size() == 1)
                    {
                        AlertData alertData = new AlertData();

                        AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
                        if (alertTable.GetTableData(ids.get(0), alertData))
                        {
                            Intent intent = new Intent(act, EPWebActivity.class);
                            intent.putExtra("define", true);
                            intent.putExtra("activityName", "Web");
                            intent.putExtra("str", BuildAlertHtml(alertData.GetName(), alertData.GetDesc()));
                            act.startActivityForResult(intent, 0);
                        }
                    }
                }
                else if(type[0].equals("urn_error"))
                {
                    Intent intent = new Intent(act, EPWebActivity.class);
                    intent.putExtra("define", true);
                    intent.putExtra("activityName", "Web");
                    // urn_error shows a fixed invalid-link page titled with localized string 41.
                    intent.putExtra("str", BuildAlertHtml(EPLocal.getString(41), "This link appears to be invalid."));
                    act.startActivityForResult(intent, 0);
                }
                else if(type[0].equals("network"))
                {
                    // Network URNs are split into "url" or "urn" by scheme inside
                    // CreateNetworkIntent.
                    LaunchNetworkActivity(act, urn, extras);
                }
                else if(type[0].equals("messaging"))
                {
                    // Messaging requires a logged-in user. The single id must then exist and have
                    // a non-blank name and a state other than "hide". Each failure shows a long
                    // toast and the method still returns true; only a started conversation returns
                    // from inside this branch.
                    if (!App.data().getUserProfile().IsLoggedIn())
                    {
                        String message = "You must login to access messaging";
                        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        ids.clear();
                        UserProfile userProfile = App.data().getUserProfile();
                        if (EPUtility.ParseURN(urn, "messaging", "id", ids))
                        {
                            if (ids.size() == 1)
                            {
                                // Check for valid user id
                                String text = "";
                                String userId = ids.get(0);

                                if (userProfile.UserExists(userId) == false)
                                {
                                    text = "Invalid user id";
                                    Toast.makeText(act, text, Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    UserData userData = new UserData();
                                    if (userProfile.GetUserDataFromId(userId, userData))
                                    {
                                        if (userData.GetName().trim().equals(""))
                                        {
                                            text = EPLocal.getString(283);
                                            Toast.makeText(act, text, Toast.LENGTH_LONG).show();
                                        }
                                        else if (userData.GetState().equals("hide"))
                                        {
                                            text = EPLocal.getString(283);
                                            Toast.makeText(act, text, Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            return LaunchEPMessagingActivity(act, ids.get(0));
                                        }
                                    }
                                    else
                                    {
                                        // Invalid user id
                                        text = "Invalid user id";
                                        Toast.makeText(act, text, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                }
                else if(type[0].equals("external"))
                {
                    if (activity[0].equals("launch"))
                    {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setAction(ids.get(0));
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Started without a result. startActivity throws ActivityNotFoundException
                        // when no app answers the action.
                        act.startActivity(i);
                    }
                }
                else if(type[0].equals("uploads"))
                {
                    // Uploads get the caller's extras plus fixed define and activityName.
                    LaunchUploadsActivity(act, urn, extras);
                }
                else if (type[0].equals("login"))
                {
                    if (activity[0].equals("bypass"))
                    {
                        LaunchEPWebActivity(act, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
                    }
                    else
                    {
                        LaunchEPWebActivity(act, "urn:norbera:all:webview:link:login_login.html", "", "");
                    }
                }
                else if (type[0].equals("event"))
                {
                    // Same ordered event parsing as CreateIntent. The parent form restarts through
                    // the splash screen and then falls to the final true.
                    ids.clear();
                    if (EPUtility.ParseURN(urn, "event", "id", ids))
                    {
                        if (ids.size() == 1)
                        {
                            return LaunchEventDetailActivity(act, urn);
                        }
                    }
                    else if (EPUtility.ParseURN(urn, "event", "start", ids))
                    {
                        if (ids.size() == 1)
                        {
                            return LaunchEventDetailActivity(act, urn);
                        }
                    }
                    else if (EPUtility.ParseURN(urn, "event", "", ids))
                    {
                        return LaunchEventSelectionActivity(act, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "nosearch", ids))
                    {
                        return LaunchEventSelectionActivity(act, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "find", ids))
                    {
                        return LaunchEventFindActivity(act, urn);
                    }
                    else if (EPUtility.ParseURN(urn, "event", "parent", ids))
                    {
                        LaunchSoftRestart(act, urn, false);
                    }
                }
                else if (type[0].equals("html"))
                {
                    if (activity[0].equals("post"))
                    {
                        // html/post opens the in-app WebActivity with the whole urn as url.
                        Intent intent = CreateWebIntent(act, urn);
                        act.startActivityForResult(intent, 0);
                    }
                }
                else if (type[0].equals("add_meeting"))
                {
                    return LaunchAddMeeting(act, urn);
                }
                else if (type[0].equals("webview"))
                {
                    return LaunchEPWebActivity(act, urn, "malformed WebView URN error", "");
                }
                else
                {
                    // system is the only type handled inside this fallback; any other unmatched
                    // type logs and returns false.
                    if(type[0].equals("system"))
                    {
                        if (activity[0].equals("softboot"))
                        {
                            ((NorbeRaActivity)act).SetLastTimeManifest(EPTime.LOC_UTC);
                            ((NorbeRaActivity)act).incrementManifestPromptResponse(true);
                            // softboot records the manifest time and the prompt response on the
                            // calling activity, which must be a NorbeRaActivity for the casts
                            // above to succeed. It then restarts through the splash screen with no
                            // urn.
                            act.startActivity(createSoftRestartIntent(act, "", false));
                        }
                        else if (activity[0].equals("appsettings"))
                        {
                            LaunchAndroidDataSettings(act);
                        }
                        else if (activity[0].equals("wifisettings"))
                        {
                            LaunchAndroidConnectivitySettings(act);
                        }
                    }
                    else
                    {
                        LogUtil.i(TAG, "Invalid URN Activity: " + urn);
                        return false;
                    }
                }
            }
            else
            {
                LogUtil.i(TAG, "Invalid URN: " + urn);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the raw start and stop strings together with their minute values, computed by
     * EPUtility.GetTimeInMinutesFromTime, as tsi and tei.
     */
    public static boolean LaunchSessionsNearMeActivity(Activity act, String day, String start, String stop, String location)
    {
        final Intent intent = new Intent(act, SessionNearMeListActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "AgendaNearMe");
        intent.putExtra("loc", location);
        intent.putExtra("day", day);
        intent.putExtra("start", start);
        intent.putExtra("stop", stop);
        intent.putExtra("tsi", EPUtility.GetTimeInMinutesFromTime(start));
        intent.putExtra("tei", EPUtility.GetTimeInMinutesFromTime(stop));
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static Intent CreateAgendaNowIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, SessionNowListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaNow");
        intent.putExtras(extras);
        return intent;
    }

    public static boolean LaunchNowAgendaActivity(Activity act, Bundle extras)
    {
        // The now and upcoming session lists handle extras the same way: a null Bundle becomes a
        // fresh one, and define and activityName are added to it.
        final Intent intent = CreateAgendaNowIntent(act, extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static Intent CreateAgendaUpcomingIntent(Context context, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, SessionUpcomingListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaUpcoming");
        intent.putExtras(extras);
        return intent;
    }

    public static boolean LaunchUpcomingAgendaActivity(Activity act, Bundle extras)
    {
        final Intent intent = CreateAgendaUpcomingIntent(act, extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchAgendaCategoriesActivity(Activity act, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        final Intent intent = new Intent(act, AgendaCategoriesActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "AgendaCategories");
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchAgendaDayActivity(Activity act, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        // Unlike CreateAgendaDayIntent, url is always written here, as "" for agenda/day.
        final Intent intent = new Intent(act, SessionTabListActivity.class);
        extras.putString("activityName", "AgendaCategory");
        extras.putString("url", url);
        extras.putString("type", "");
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchScheduleActivity(Activity act, Bundle extras)
    {
        // Uses the activity's base context as the intent's context. extras must be non-null
        // because it is written into directly.
        final Intent intent = new Intent(act.getBaseContext(), DayScheduleActivity.class);
        extras.putBoolean("list", true);
        extras.putString("activityName", "Schedule");
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Named like a launcher but only builds the intent; LaunchContactActivity below sets the same
     * three extras and starts it.
     */
    public static Intent CreateContactActivity(Context context, String id)
    {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Contact");
        intent.putExtra("id", id);
        return intent;
    }

    public static boolean LaunchContactActivity(Activity act, String id)
    {
        final Intent intent = new Intent(act, ContactActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Contact");
        intent.putExtra("id", id);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchShareContactActivity(Activity act)
    {
        final Intent intent = new Intent(act, ShareContactActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Share");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEmailNotesActivity(Activity act)
    {
        final Intent intent = new Intent(act, EmailNotesActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "EmailNotes");
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * extras must be non-null. A title is supplied only when the caller gave none: the layout
     * title for "Media", or localized string 59 when that title is empty. It is put on the intent
     * before putExtras, and it survives because extras has no "title" in that case.
     */
    public static boolean LaunchMediaListActivity(Activity act, String url, Bundle extras)
    {
        final Intent intent = new Intent(act, MediaListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Media");
        // The default media urn is passed on as a blank url
        extras.putString("url", (url.equals("urn:norbera:all:media::") ? "" : url));
        if (extras.get("title") == null)
        {
          String title = App.data().GetDefinesLayout().GetLayoutTitleFromActivityName("Media");
          String value = (title.equals("")) ? EPLocal.getString(59) : title;
          intent.putExtra("title", value);
        }
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Overlays are suppressed only when EP_SHOW_OVERLAYS is exactly "false"; any other value,
     * empty included, allows them. The overlay starts without a result and with a slide
     * transition.
     */
    public static boolean LaunchOverlayActivity(Activity act, String url)
    {
        if (App.data().getDefine("EP_SHOW_OVERLAYS").equals("false"))
        {
            return false;
        }
        final Intent intent = new Intent(act, OverlayActivity.class);
        intent.putExtra("urn", url);
        act.startActivity(intent);
        act.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    public static boolean LaunchQRHistoryActivity(Activity act, String url, boolean contact)
    {
        Intent intent = new Intent(act, QRHistoryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("define", true);
        intent.putExtra("contact", contact);
        intent.putExtra("activityName", "QR");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchQRActivity(Activity act)
    {
        Intent intent = new Intent(act, QRActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("contact", false);
        intent.putExtra("activityName", "QR");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchQRReceiveActivity(Activity act, boolean contact)
    {
        Intent intent = new Intent(act, QRActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("contact", contact);
        intent.putExtra("activityName", "QR");
        // Receive mode is selected by this fixed qr URN in the url extra.
        intent.putExtra("url", "urn:norbera:all:qr:type:receive");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchQRSendActivity(Activity act)
    {
        Intent intent = new Intent(act, QRSendActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "QRSend");
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Convenience form with empty text, which leaves the EXTRA_TWEET_TEXT extra out.
     */
    public static boolean LaunchEPTweetComposerActivity(final Activity act)
    {
        LogUtil.d(TAG, "launching TweetComposerActivity");
        // Build message
        String text = "";
        LaunchEPTweetComposerActivity(act, text);
        return true;
    }

    public static boolean LaunchEPTweetComposerActivity(final Activity act, String text)
    {
        LogUtil.d(TAG, "TweetComposer launch w/text: " + text);

        // When offline, a dialog with a single dismiss button is shown and false is returned
        // before any intent is built.
        if (!ConnectivityUtil.isOnline())
        {
            new AlertDialog.Builder(act)
                .setTitle("Not connected")
                .setMessage("Check your internet connection and try again.")
                .setPositiveButton(EPLocal.getString(13),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
            return false;
        }
        // Launch the tweet composer activity
        Intent intent = new Intent(act, EPTweetComposerActivity.class);
        if (text.equals("") == false)
        {
            intent.putExtra("EXTRA_TWEET_TEXT", text);
        }
        act.startActivity(intent);
        return true;
    }

    // Launch Phone Call Activity
    public static boolean LaunchPhone(Activity activity, String url)
    {
        // Strips the first "tel:" and surrounding whitespace, then adds the scheme back; for
        // example, "tel: 123 " dials "tel:123". ACTION_DIAL only opens the dialer with the number
        // filled in. Any exception, such as no dialer app, is logged and false is returned.
        String number = url.replaceFirst("tel:", "").trim();
        try
        {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            activity.startActivity(intent);
            return true;
        } catch (Exception e)
        {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    // Launch Email
    public static boolean LaunchEmail(Activity activity, String url)
    {
        // Launch the email activity addressed to the passed in address
        String emailAddress = url.replaceFirst("mailto:", "").trim();
        try
        {
            // Strips "mailto:" and surrounding spaces, then sends with the address as the only
            // recipient in a one-element array and with an empty subject and body. Failures are
            // logged and return false.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            activity.startActivity(intent);
            return true;
        } catch (Exception e)
        {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return false;
    }

    // Launch Email
    public static boolean LaunchEmailActivity(Activity activity, String addr, String subject, String message)
    {
        // -1 as the request code selects plain startActivity below.
        return LaunchEmailActivity(activity, addr, subject, message, null, -1);
    }

    // Launch Email
    public static boolean LaunchEmailActivity(Activity activity, String addr, String subject, String message, Uri uri, int intent_res)
    {
        // Launch the email activity with the passed in values as defaults
        // NOTE: This is different from the above Email activity which opens a pane and sets the To:, subject is blank
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // The message is parsed as HTML into styled text for EXTRA_TEXT, while the subject goes in
        // as plain text.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
        // An empty address leaves EXTRA_EMAIL unset, so the user fills in the recipient.
        if (!addr.equals(""))
        {
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addr});
        }
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        if (uri != null)
        {
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        }

        // A non-negative intent_res starts the chooser for result with that code; a negative one
        // starts it with no result.
        if(intent_res >= 0){
            activity.startActivityForResult(Intent.createChooser(intent, "Share with:"), intent_res);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share with:"));
        }

        return true;
    }

    public static Intent CreateEPWebIntent(Context context, String url )
    {
        Intent intent = new Intent(context, EPWebActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent CreateMapEPWebIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, MapEPWebActivity.class);
        extras.putString("activityName", "Web");
        extras.putString("url", url);
        // Title and dataSource are derived from the URL text by plain substring checks in this
        // order: exh_location, agenda_location, then ":map:". Only the first two set a dataSource.
        // Any title already in extras is overwritten when one of these matches.
        if (url.contains("exh_location"))
        {
            // Put data source
            extras.putString("dataSource", "exhibitors");

            // Put title
            extras.putString("title", GetTitleFromLocationURN(url));
        }
        else if (url.contains("agenda_location"))
        {
            // Put data source
            extras.putString("dataSource", "agenda");

            // Put title
            extras.putString("title", GetTitleFromLocationURN(url));
        }
        else if (url.contains(":map:"))
        {
            extras.putString("title", GetTitleFromLocationURN(url));
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * error and opt are passed through unchanged; the three-argument LaunchEPWebActivity sends opt
     * as null.
     */
    public static Intent CreateEPWebIntent(Context context, String url, String error, String opt)
    {
        Intent intent = new Intent(context, EPWebActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", url);
        intent.putExtra("error", error);
        intent.putExtra("opt", opt);
        return intent;
    }

    public static Intent CreateEPWebIntentFullScreen(Context context, String url, String error)
    {
        Intent intent = new Intent(context, EPWebActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", url);
        intent.putExtra("error", error);
        // In the full-screen variant, links open outside the app and dialogs are suppressed; no
        // opt extra is set.
        intent.putExtra("launchLinksExternal", true);
        intent.putExtra("nodialog", true);
        return intent;
    }

    /**
     * WebActivity, not EPWebActivity, is the target for plain web pages, html/post URNs and book
     * links.
     */
    public static Intent CreateWebIntent(Context context, String url )
    {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Web");
        intent.putExtra("url", url);
        return intent;
    }

    public static boolean LaunchMapEPWebIntent(Activity activity, String url, Bundle extras)
    {
        final Intent intent = CreateMapEPWebIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchEPWebActivity(Activity activity, String url, String error)
    {
        return LaunchEPWebActivity(activity, url, error, null);
    }

    public static boolean LaunchEPWebActivity(Activity activity, String url, String error, String opt)
    {
        // Only URNs are accepted; an http link or any other string returns false without starting
        // anything.
        if(EPUtility.IsURN(url))
        {
            final Intent intent = CreateEPWebIntent(activity, url, error, opt);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }

    public static boolean LaunchWebActivity(Activity activity, String url)
    {
        // http links leave the app through ACTION_VIEW, URNs open in EPWebActivity, and anything
        // else returns false.
        if (EPUtility.IsHTTP(url))
        {
            final Intent intent = CreateExternalWebIntent(url);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        else if (EPUtility.IsURN(url))
        {
            final Intent intent = CreateEPWebIntent(activity, url);
            activity.startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }

    public static  Intent CreateExternalWebIntent(String url)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void LaunchExternalWebIntent(Activity activity, String url)
    {
        final Intent intent = CreateExternalWebIntent(url);
        activity.startActivity(intent);
    }

    /**
     * The package is used both to test whether Chrome is present and to pin the custom-tab intent
     * to it.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Treats the app as present when its enabled setting is default or enabled, so a disabled
     * package gives false. getApplicationEnabledSetting throws IllegalArgumentException for an
     * unknown package, and that is mapped to false.
     */
    private static boolean isAppInstalled(Activity act, String packageName) {
        PackageManager pm = act.getPackageManager();
        boolean installed = false;
        try
        {
            int appEnableSettings = pm.getApplicationEnabledSetting(packageName);
            if ((appEnableSettings == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) || (appEnableSettings == PackageManager.COMPONENT_ENABLED_STATE_ENABLED))
            {
                installed = true;
            }
        }
        catch (IllegalArgumentException e)
        {
            // Not installed, or installed but disabled for our user.
            installed = false;
        }
        return installed;
    }

    public static boolean LaunchExternalWebActivity(final Activity act, String url)
    {
        if (isAppInstalled(act, CUSTOM_TAB_PACKAGE_NAME))
        {
            // Support chrome custom tabs
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The custom tab's toolbar uses the app banner colour, with a back-arrow bitmap from
            // assets as its close button.
            builder.setToolbarColor(App.data().defines().BANNER_COLOR);
            builder.setCloseButtonIcon(EPUtility.CreateBitampFromAssets("images/ic_arrow_back.png"));
            CustomTabsIntent customTabsIntent = builder.build();

            // Pinning the package keeps the tab in Chrome rather than letting the system pick
            // another browser.
            customTabsIntent.intent.setPackage(CUSTOM_TAB_PACKAGE_NAME);
            customTabsIntent.launchUrl(act, Uri.parse(url));
        }
        else
        {
            Intent intent = CreateExternalWebIntent(url);
            // The fallback starts for result with code 0; the method reports true on both paths.
            act.startActivityForResult(intent, 0);
        }
        return true;
    }

    public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String day, String[] categoryIds, String tsi, String tei)
    {
        return LaunchAgendaTimeBlockActivity(activity, "", day, categoryIds, tsi, tei);
    }

    public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String title, String day, String[] categoryIds, String tsi, String tei)
    {
        Intent intent = new Intent(activity, SessionDayTimeListActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("list", true);
        intent.putExtra("activityName", "AgendaDayTime");
        intent.putExtra("day", day);
        // categoryIds travels as a String[] extra. tsi and tei are sent as the given strings,
        // unlike LaunchSessionsNearMeActivity, which computes them.
        intent.putExtra("categoryList", categoryIds);
        intent.putExtra("tsi", tsi);
        intent.putExtra("tei", tei);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchIssueActivity(Activity activity, int volumeNumber, int issueNumber)
    {
        final Intent intent = new Intent(activity, IssueActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Issue");
        intent.putExtra("vol", volumeNumber);
        intent.putExtra("issue", issueNumber);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Maps a table name to a detail screen and writes tid and table into the given or a new
     * Bundle. agenda, members, exhibitors, speakers and user each pick a fixed class with their
     * own extras. media asks getMediaLaunchClass, which chooses by the row's stored type. For any
     * other table, and for a media type that getMediaLaunchClass does not know, cls stays null.
     */
    public static Intent CreateDetailIntent(Context context, String table, String id, Bundle extras)
    {
        Class<?> cls = null;
        if (extras == null)
        {
            extras = new Bundle();
        }
        extras.putString("tid", id);
        extras.putString("table", table);

        if (table.equals("agenda"))
        {
            cls = SessionDetailActivity.class;
            extras.putBoolean("list", true);
        }
        else if (table.equals("members"))
        {
            cls = AttendeeDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Attendee");
        }
        else if (table.equals("exhibitors"))
        {
            cls = ExhibitorDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Exhibitor");
        }
        else if (table.equals("media"))
        {
            // getMediaLaunchClass both picks the class and adds the type-specific extras into this
            // same Bundle.
            cls = getMediaLaunchClass(table, id, extras);
        }
        else if (table.equals("speakers"))
        {
            cls = SpeakerDetailActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Speaker");
        }
        else if (table.equals("user"))
        {
            cls = EPMessagingActivity.class;
            extras.putBoolean("define", true);
            // The user table opens messaging with the id as userid, in addition to tid.
            extras.putString("userid", id);
            extras.putString("activityName", "Messaging");
        }
        Intent intent = new Intent(context, cls);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Mirrors CreateMediaIntent's type switch, but returns a class and writes extras into the
     * given Bundle instead of building an intent. The row is read through
     * EPTable.createDataObject, cast to MediaData.
     */
    private static Class getMediaLaunchClass(String table, String id, Bundle extras)
    {
        Class<?> cls;
        EPTable dataTable = App.data().getTable(table);
        MediaData md = (MediaData)dataTable.createDataObject();
        dataTable.GetTableData(id, md);
        String type = md.GetType();
        String name = md.GetName();
        String desc = md.GetDesc();
        // Hash codes in the stored URL are replaced before any branch uses the URL.
        String url = EPUtility.ModifyURLWithHashCodes(md.GetURL(), false);
        if (type.equals("pdf"))
        {
            if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true"))
            {
                cls = IntPdfActivity.class;
                extras.putString("activityName", "IntPdfActivity");
            }
            else
            {
                cls = PdfActivity.class;
                extras.putString("activityName", "PdfActivity");
            }
            extras.putString("uid", id);
        }
        else if(type.equals("alert"))
        {
            cls = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("str", BuildAlertHtml(name, desc));
        }
        else if(type.equals("message"))
        {
            cls = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("str", BuildMessageHtml(name, desc));
        }
        else if(type.equals("amazon") || type.equals("book"))
        {
            // A book link is the configured domain plus EP_AMAZON_BOOK_LINK_GEN_URL, with the
            // media URL appended directly and no separator added.
            String bookUrl = App.data().defines().getDomain() + App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
            String bookLink = bookUrl + url;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("url", bookLink);
            cls = WebActivity.class;

        }
        else if(type.equals("xpub"))
        {
            cls = SlidesActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Slides");
            extras.putString("url", url);
            extras.putString("uid", id);
        }
        else if(type.equals("html"))
        {
            cls = EPWebActivity.class;
            extras.putBoolean("define", true);
            extras.putString("activityName", "Web");
            extras.putString("url", url);
        }
        else if(type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub"))
        {
            String title = App.data().defines().getActivityTitle("Media");
            extras.putString("title", title);
            extras.putString("table", "media");
            extras.putBoolean("define", true);
            extras.putString("activityName", "IntHtml");
            extras.putString("uid", id);
            // A description containing "<html>" is handed over in desc; other descriptions are not
            // sent.
            if (desc.contains("<html>")) {
                extras.putString("desc", desc);
            }
            cls = IntHtmlViewActivity.class;

        }
        else if(type.equals("int/pdf"))
        {
            cls = IntHtmlViewActivity.class;
            // int/pdf names the mediaext table even though it opens the same HTML viewer.
            extras.putString("table", "mediaext");
            extras.putBoolean("define", true);
            extras.putString("activityName", "IntHtml");
            extras.putString("uid", id);
        }
        else
        {
            cls = null;
            LogUtil.i(TAG, "No media type found to create intent: " + type);
        }
        return cls;
    }

    public static boolean LaunchDetailActivity(Activity activity, String table, String id, Bundle extras)
    {
        return LaunchDetailActivity(activity, table, id, null, extras);
    }

    /**
     * Three paths. mediaext rows open the slides view of their journal issue. media rows open
     * through LaunchMediaItem after the embargo check. Every other table starts the screen from
     * CreateDetailIntent and returns true. idList is used only on the mediaext path.
     */
    public static boolean LaunchDetailActivity(Activity activity, String table, String id, List<String> idList, Bundle extras)
    {
        // Special handling for mediaext table displaying the xpub url
        if (table.equals("mediaext"))
        {
            JournalManager journalManager = App.data().getJournalManager(null);

            // Get mediaext item
            MediaData mediaItem = new MediaData();
            MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
            if (mediaTable.GetTableData(id, mediaItem))
            {
                // Launch the volume & issue to get articles
                int vol[] = new int[1];
                int issue[] = new int[1];
                // The row's icon field is the key FindIssue turns into a volume and an issue;
                // GetIssue then supplies the link used as the list id. A failure at any step
                // returns false.
                if (journalManager.FindIssue(mediaItem.GetIcon(), vol, issue))
                {
                    String link[] = new String[1];
                    String title[] = new String[1];
                    String desc[] = new String[1];

                    if (journalManager.GetIssue(vol[0], issue[0], link, title, desc))
                    {
                        // Launch the slides media view
                        return LaunchMediaItemWithAssociatedIds(activity, "mediaext", link[0], mediaItem, idList);
                    }
                }
            }
            return false;
        }
        else if (table.equals("media"))
        {
            MediaData mediaItem = new MediaData();
            MediaTable mediaTable = (MediaTable)App.data().getTable(table);
            // When getEmbargoState returns true, the launch is blocked and false is returned.
            mediaTable.GetTableData(id, mediaItem);

            // Check embargo status before launching activity
            if (!EmbargoMgr.get().getEmbargoState(mediaItem, activity))
            {
                return LaunchMediaItem(activity, mediaItem);
            }
            return false;
        }

        final Intent intent = CreateDetailIntent(activity, table, id, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchUserProfileActivity(Activity activity, String id, String table)
    {
        final Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "UserProfile");
        intent.putExtra("userid", id);
        intent.putExtra("table", table);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchDetailViewActivity(Activity activity, String id, ArrayList<String> idList, String table, boolean bPost)
    {
        // Routes by table: exhibitors, speakers and members to LaunchDetailActivity, user to
        // messaging, and media and mediaext to the media launchers. Any other table returns false.
        // bPost reaches only the mediaext path.
        if(table.equals("exhibitors") || table.equals("speakers") || table.equals("members"))
        {
            return(LaunchDetailActivity(activity, table, id, null, null));
        }
        else
        {
            if(table.equals("user"))
            {
                return(LaunchEPMessagingActivity(activity, id));
            }
            else if(table.equals("media"))
                    {
                        // Get media item
                        MediaTable mediaTable = (MediaTable)App.data().getTable(table);
                        MediaData mediaData = new MediaData();
                        mediaTable.GetTableData(id, mediaData);
                        return(LaunchMediaItem(activity, mediaData));
                    }
                    else if(table.equals("mediaext"))
                    {
                        // Get mediaext item
                        MediaTable mediaTable = (MediaTable)App.data().getTable(table);
                        MediaData mediaData = new MediaData();
                        mediaTable.GetTableData(id, mediaData);
                        JournalManager journalManager = App.data().getJournalManager(null);
                        // link stays empty when the journal issue cannot be found, and the item is
                        // still launched with that empty list id.
                        String link = "";
                        // Launch the volume & issue to get articles
                        int vol[] = new int[1];
                        int issue[] = new int[1];
                        if (journalManager.FindIssue(mediaData.GetIcon(), vol, issue))
                        {
                            String issueLink[] = new String[1];
                            String title[] = new String[1];
                            String desc[] = new String[1];

                            if (journalManager.GetIssue(vol[0], issue[0], issueLink, title, desc))
                            {
                                link = issueLink[0];
                            }
                        }
                        return(LaunchMediaItemWithAssociatedIds(activity, table, link, mediaData, idList, bPost));
                    }
        }

        return false;
    }

    public static boolean LaunchNotesActivity(Activity activity, String table, String type, String uid)
    {
        // idx defaults to "0".
        return(LaunchNotesActivity(activity, table, type, uid, "0"));
    }

    public static boolean LaunchNotesActivity(Activity activity, String table, String type, String uid, String idx)
    {
        // Notes view activity launcher
        final Intent intent = new Intent(activity, NotesViewActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Notes");
        intent.putExtra("table", table);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("idx", idx);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    // Like operations are not supported, always returns false
    public static boolean LaunchLikeOperation(Activity activity, String urn)
    {
        ConnectivityUtil.isOnline();
        return false;
    }

    // Unlike operations are not supported, always returns false
    public static boolean LaunchUnLikeOperation(Activity activity, String urn)
    {
        ConnectivityUtil.isOnline();
        return false;
    }

    public static boolean LaunchMapsActivity(Activity activity, Bundle extras)
    {
        // Maps reuse the map view launcher with the root mapview URN, so extras must be non-null.
        return LaunchMapViewActivity(activity, "urn:norbera:all:mapview::", extras);
    }

    public static boolean LaunchCreditActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, CreditListActivity.class);
        extras.putString("url", url);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchOldExhibitorListActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, ExhibitorListActivity.class);
        // An empty url is left out; unlike the launcher for the newer view, the url goes into
        // extras.
        if (url.length() > 0)
        {
            extras.putString("url", url);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchExhibitorListActivity(Activity activity, String url, Bundle extras)
    {
        // extras must be non-null. The url is put on the intent before putExtras, so a "url" key
        // in extras replaces it.
        Intent intent = new Intent(activity, ExhibitorsViewActivity.class);

        extras.putBoolean("list", true);
        extras.putString("activityName", "Expo");
        if (url.length() > 0)
        {
            intent.putExtra("url", url);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchExhibitorIDListActivity(Activity activity, String url, Bundle extras)
    {
        // Used for exhibitor URNs with several ids. extras must be non-null and is merged after
        // the url, as in the launcher above.
        Intent intent = new Intent(activity, ExhibitorListActivity.class);
        if (url.length() > 0)
        {
            intent.putExtra("url", url);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchExhibitorListActivity(Activity activity, Bundle extras)
    {
        return LaunchExhibitorListActivity(activity, "", extras);
    }

    public static boolean LaunchMapViewActivity(Activity activity, String url, Bundle extras)
    {
        Intent intent = new Intent(activity, MapEPWebActivity.class);
        extras.putString("activityName", "MapView");
        // The caller's title is read before URL-derived titles are written, then put back at the
        // end, so a non-empty title from extras always wins, such as an alert name passed by
        // LaunchURN. extras must be non-null.
        String title = extras.getString("title");
        if(url.length() > 0)
        {
            extras.putString("url", url);
            if (url.contains("exh_location"))
            {
                // Put data source
                extras.putString("dataSource", "exhibitors");

                // Put title
                extras.putString("title", GetTitleFromLocationURN(url));
            }
            else if (url.contains("agenda_location"))
            {
                // Put data source
                extras.putString("dataSource", "agenda");

                // Put title
                extras.putString("title", GetTitleFromLocationURN(url));
            }
            else if (url.contains(":map:"))
            {
                // Put title
                extras.putString("title", GetTitleFromLocationURN(url));
            }
        }
        if((title != null) && (title.length() > 0))
        {
            extras.putString("title", title);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchAttendeeActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, AttendeeListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Members");

        // A null url and an empty url are both left out.
        if(url != null && url.length() > 0)
        {
            extras.putString("url", url);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchSpeakerListActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(activity, SpeakerListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Speakers");

        if(url != null && url.length() > 0)
        {
            extras.putString("url", url);
        }
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Builds a small standalone page: a 60 by 45 icon, the title as h1 and the description as a
     * paragraph. Escaped &lt; and &gt; in the description are turned back into angle brackets, so
     * markup stored escaped renders as markup.
     */
    public static String BuildBasicHtml(String title, String description, String icon)
    {
        String html = "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width\" />" +
                "<body text=\"000000\">";
        html += "<style type=\"text/css\">body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";
        html += "<img width=\"60\" height=\"45\" src=\"" + icon + "\"/>";
        html += "<h1>" + title + "</h1>";
        description = description.replace("&lt;", "<");
        description = description.replace("&gt;", ">");
        html += "<p>" + description + "</p>";
        html += "</body></html>";
        return html;
    }

    public static String BuildAlertHtml(String title, String description)
    {
        // Alert and message pages share this layout and differ only in the bundled asset icon.
        return BuildBasicHtml(title, description, "file:///android_asset/images/bg_cell_alert_view.png");
    }

    public static String BuildMessageHtml(String title, String description)
    {
        return BuildBasicHtml(title, description, "file:///android_asset/images/bg_cell_info.png");
    }

    public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id)
    {
        return CreateMediaIntent(context, type, name, desc, url, id, false);
    }

    /**
     * Chooses the target by media type after replacing hash codes in the url. ad, youtube, video,
     * ext/html and html URLs containing ".pdf" become ACTION_VIEW intents handled by other apps;
     * the other known types open in-app screens. An unknown type logs and returns null, which
     * LaunchMediaItem treats as not launched.
     */
    public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String id, boolean bPost)
    {
        url = EPUtility.ModifyURLWithHashCodes(url, false);
        Intent intent = null;
        if (type.equals("ad"))
        {
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
        }
        else if (type.equals("youtube"))
        {
            intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
        }
        else if (type.equals("pdf"))
        {
            intent = CreatePdfIntent(context, url, bPost);
            // The media id goes in uid, alongside the url or urn key that CreatePdfIntent chose.
            intent.putExtra("uid", id);
        }
        else if(type.equals("alert"))
        {
            String htmlString = BuildAlertHtml(name, desc);
            intent = new Intent(context, EPWebActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            intent.putExtra("str", htmlString);
        }
        else if(type.equals("message"))
        {
            String htmlString = BuildMessageHtml(name, desc);
            intent = new Intent(context, EPWebActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            intent.putExtra("str", htmlString);
        }
        else if(type.equals("amazon") || type.equals("book"))
        {
            // Launch url of book
            String bookUrl = App.data().defines().getDomain() + App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
            String bookLink = bookUrl + url;
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Web");
            intent.putExtra("url", bookLink);
        }
        else if(type.equals("xpub"))
        {
            intent = new Intent(context, SlidesActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "Slides");
            intent.putExtra("url", url);
            intent.putExtra("uid", id);
        }
        else if(type.equals("video"))
        {
            // Video URLs are switched from .m4v to .mp4 and typed video/mp4; for example,
            // "clip.m4v" becomes "clip.mp4". Every occurrence of ".m4v" is replaced, not only the
            // suffix.
            String videoUrl = url.replace(".m4v", ".mp4");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
        }
        else if(type.equals("html"))
        {
            // An html URL containing ".pdf" anywhere leaves the app. Other html pages open in
            // EPWebActivity and count a view when an id is given.
            if (url.contains(".pdf"))
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            else
            {
                intent = new Intent(context, EPWebActivity.class);
                intent.putExtra("define", true);
                intent.putExtra("activityName", "Web");
                intent.putExtra("url", url);
                if (id.length() > 0) {
                    UserProfile userProfile = App.data().getUserProfile();
                    UserProfileHelper.incrementViewed(userProfile, "privt", "media", id);
                }
            }

        }
        else if(type.equals("ext/html"))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        else if(type.equals("int/html") || type.equals("cache/html") || type.equals("int/xpub"))
        {
            String title = App.data().defines().getActivityTitle("Media");
            intent = new Intent(context, IntHtmlViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("table", "media");
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", id);
            if (desc.contains("<html>")) {
                intent.putExtra("desc", desc);
            }
        }
        else if(type.equals("int/pdf"))
        {
            intent = new Intent(context, IntHtmlViewActivity.class);
            intent.putExtra("table", "mediaext");
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", id);
        }
        else if(type.equals("sso/html"))
        {
            // sso/html passes only the url, with no define or activityName.
            intent = new Intent(context, SSOWebViewActivity.class);
            intent.putExtra("url", url);
        }
        else
        {
            LogUtil.i(TAG, "No media type found to create intent: " + type);
            intent = null;
        }
        return intent;
    }

    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String listUid, MediaData mediaData, List<String> ids)
    {
        return LaunchMediaItemWithAssociatedIds(activity, table, listUid, mediaData, ids, false);
    }

    /**
     * Embargoed items return false first. xpub goes to LaunchXpubView. cache/html, int/html and
     * int/pdf open the HTML viewer with the list id and the associated ids, and int/xpub opens it
     * without them. Any other type goes through LaunchMediaItem.
     */
    public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String listUid, MediaData mediaData, List<String> ids, boolean bPost)
    {
        // Check embargo status before launching activity
        if (EmbargoMgr.get().getEmbargoState(mediaData, activity))
            return false;

        if(mediaData.GetType().equals("xpub"))
        {
            return(LaunchXpubView(activity, mediaData.GetId()));
        }
        else if(mediaData.GetType().equals("cache/html") || mediaData.GetType().equals("int/html") || mediaData.GetType().equals("int/pdf"))
        {
            return(LaunchIntHtmlViewWithAssociatedIds(activity, table, listUid, mediaData.GetId(), ids, bPost));
        }
        else if(mediaData.GetType().equals("int/xpub"))
        {
            return(LaunchIntHtmlView(activity, table, mediaData.GetId()));
        }
        else
        {
            return(LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId()));
        }
    }

    public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id)
    {
        return LaunchMediaItem(activity, type, name, desc, url, id, false);
    }

    /**
     * Records a view before anything else, so ads and unknown types are counted too. CURRENTID is
     * substituted through ModifyURLWithHashCodesPlusID, and CreateMediaIntent then applies
     * ModifyURLWithHashCodes to the result. Ads are treated as URNs and relaunched through
     * LaunchURN, and the method returns false for them even when that launch starts something.
     */
    public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String id, boolean bPost)
    {
        // Increment the user profile viewed
        UserProfile userProfile = App.data().getUserProfile();
        UserProfileHelper.incrementViewed(userProfile, "privt", "media", id);

        url = EPUtility.ModifyURLWithHashCodesPlusID(url, false, CURRENTID);
        if (type.equals("ad"))
        {
            LaunchURN(activity, url);
            return false;
        }

        final Intent intent = CreateMediaIntent(activity, type, name, desc, url, id, bPost);
        if (intent != null)
        {
            activity.startActivityForResult(intent, 0);
            return true;
        }
        return false;
    }

    public static boolean LaunchAlertItem(Activity activity, AlertData alertData)
    {
        // Alerts are launched as media using their own type, name, description, URL and id,
        // without the embargo check of the MediaData overload.
        return LaunchMediaItem(activity, alertData.GetType(), alertData.GetName(), alertData.GetDesc(), alertData.GetURL(), alertData.GetId());
    }

    public static boolean LaunchMediaItem(Activity activity, MediaData mediaData)
    {
        // Check embargo status before launching activity
        if (!EmbargoMgr.get().getEmbargoState(mediaData, activity))
            return LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
        return false;
    }

    public static boolean LaunchShareActivity(Activity act, String message)
    {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The message is passed through ShareActivity.CreateTweetWithLink and sent as plain text
        // to a system chooser, with no result.
        intent.putExtra(Intent.EXTRA_TEXT, ShareActivity.CreateTweetWithLink(message));
        intent.setType("text/plain");
        act.startActivity(Intent.createChooser(intent, "Share:"));
        return true;
    }

    public static boolean LaunchNowActivity(Activity act)
    {
        final Intent intent = new Intent(act, ShareActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Now");
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean launchSearchActivity(Activity act, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(act, SearchListActivity.class);
        // Search URNs reach SearchListActivity under "url"; no define or activityName is added.
        extras.putString("url", url);
        intent.putExtras(extras);

        // start the activity
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchContactsActivity(Activity act, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(act, ContactListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "Contacts");
        intent.putExtras(extras);
        act.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchUnitTestActivity(Activity act)
    {
        Intent intent = new Intent(act, UnitTestActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "UnitTest");
        act.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * The in-app viewer is chosen when EP_INT_PDF_VIEWER_ANDROID is "true", and PdfActivity
     * otherwise. http addresses go under "url" and anything else, such as pdf URNs, under "urn",
     * so the viewer sees exactly one of the two keys.
     */
    public static Intent CreatePdfIntent(Context context, String url, boolean bPost)
    {
        Intent intent;
        if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true"))
        {
            intent = new Intent(context, IntPdfActivity.class);
            intent.putExtra("activityName", "IntPdfActivity");
        }
        else
        {
            intent = new Intent(context, PdfActivity.class);
            intent.putExtra("activityName", "PdfActivity");
        }
        intent.putExtra("define", true);
        intent.putExtra("bPost", bPost);
        if (EPUtility.IsHTTP(url))
        {
            intent.putExtra("url", url);
        }
        else
        {
            intent.putExtra("urn", url);
        }
        return intent;
    }

    public static boolean LaunchPdfActivity(Activity activity, String url)
    {
        final Intent intent = CreatePdfIntent(activity, url, false);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static Intent CreateHistoryIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }

        Intent intent = new Intent(context, HistoryListActivity.class);
        extras.putString("activityName", "HistoryActivity");
        // As with the favorites, network and journal intents, the address is filed by scheme: http
        // under url, everything else under urn. History alone sets no define flag.
        if (EPUtility.IsHTTP(url))
        {
            extras.putString("url", url);
        }
        else
        {
            extras.putString("urn", url);
        }
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateFavoritesIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }

        Intent intent = new Intent(context, FavoriteListActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "FavoritesActivity");
        if (EPUtility.IsHTTP(url))
        {
            extras.putString("url", url);
        }
        else
        {
            extras.putString("urn", url);
        }
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateNetworkIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, NetworkActivity.class);
        extras.putString("activityName", "NetworkActivity");
        extras.putBoolean("define", true);
        if (EPUtility.IsHTTP(url))
        {
            extras.putString("url", url);
        }
        else
        {
            extras.putString("urn", url);
        }
        intent.putExtras(extras);
        return intent;
    }

    public static Intent CreateUploadsIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        Intent intent = new Intent(context, UploadsActivity.class);
        extras.putString("activityName", "UploadsActivity");
        extras.putBoolean("define", true);
        intent.putExtras(extras);
        return intent;
    }

    public static boolean LaunchHistoryActivity(Activity activity, String url, Bundle extras)
    {
        // These launchers replace null extras before delegating, although the create methods they
        // call do the same.
        if (extras == null)
        {
            extras = new Bundle();
        }

        final Intent intent = CreateHistoryIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchFavoritesActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }

        final Intent intent = CreateFavoritesIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Same extras as LaunchIssueActivity; CreateIntent uses this for issue/volissue URNs.
     */
    public static Intent CreateIssueIntent(Context context, int volumeNumber, int issueNumber)
    {
        final Intent intent = new Intent(context, IssueActivity.class);
        intent.putExtra("define", true);
        intent.putExtra("activityName", "Issue");
        intent.putExtra("vol", volumeNumber);
        intent.putExtra("issue", issueNumber);
        return intent;
    }

    public static Intent CreateJournalIntent(Context context, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        final Intent intent = new Intent(context, JournalActivity.class);
        extras.putBoolean("define", true);
        extras.putString("activityName", "JournalActivity");
        if (EPUtility.IsHTTP(url))
        {
            extras.putString("url", url);
        }
        else
        {
            extras.putString("urn", url);
        }
        intent.putExtras(extras);
        return intent;
    }

    public static boolean LaunchJournalActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }

        final Intent intent = CreateJournalIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchNetworkActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }

        final Intent intent = CreateNetworkIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    public static boolean LaunchUploadsActivity(Activity activity, String url, Bundle extras)
    {
        if (extras == null)
        {
            extras = new Bundle();
        }
        final Intent intent = CreateUploadsIntent(activity, url, extras);
        activity.startActivityForResult(intent, 0);
        return true;
    }

    /**
     * Reports whether urn is a media URN with exactly one id, and returns that id in id[0]. The
     * activity part is not checked, and id[0] is left untouched when the result is false.
     */
    public static boolean URN_IsMedia(String urn, String id[])
    {
        String type[] = new String[1];
        String activity[] = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids))
        {
            if (type[0].equals("media") && (ids.size() == 1))
            {
                id[0] = ids.get(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a display title for session, media, IntHtml and custom URNs whose activity is
     * "title" and that carry exactly one id. Every other case, including a row that is not found,
     * gives "". Only the id count is checked, not the parse result.
     */
    public static String RetrieveValueFromURN(String urn)
    {
        ArrayList<String> ids = new ArrayList<String>();
        String type[] = new String[1];
        String activity[] = new String[1];
        String value = "";

        EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids);
        if (ids.size() == 1)
        {
            if (type[0].equals("session"))
            {
                AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");
                if (activity[0].equals("title"))
                {
                    AgendaData agendaData = new AgendaData();
                    if (agendaTable.GetTableData(ids.get(0), agendaData))
                    {
                        value = agendaData.GetTitle();
                    }
                }
            }
            else if ((type[0].equals("media")) || (type[0].equals("IntHtml")))
            {
                MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                if (activity[0].equals("title"))
                {
                    MediaData mediaData = new MediaData();
                    if (mediaTable.GetTableData(ids.get(0), mediaData))
                    {
                        value = mediaData.GetName();
                    }
                }
            }
            else if (type[0].equals("custom"))
            {
                MediaTable customTable = (MediaTable)App.data().getTable("custom");
                if (activity[0].equals("title"))
                {
                    MediaData customData = new MediaData();
                    if (customTable.GetTableData(ids.get(0), customData))
                    {
                        value = customData.GetName();
                    }
                }
            }
        }
        return value;
    }

    public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, String table, String title, String id, List<String> ids, boolean bPost)
    {
        // LaunchMediaItemWithAssociatedIds passes its listUid in as title. ids is copied into an
        // ArrayList, which putExtra accepts as Serializable, and is left out when null. Exceptions
        // while building or starting are logged, and true is still returned.
        try {
            final Intent intent = new Intent(activity, IntHtmlViewActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", table);
            intent.putExtra("title", title);
            intent.putExtra("uid", id);
            if (ids != null)
                intent.putExtra("idList", new ArrayList<>(ids));
            intent.putExtra("bPost", bPost);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    public static boolean LaunchXpubView(Activity activity, String id)
    {
        return true;
    }

    public static boolean LaunchIntHtmlView(Activity activity, String table, String id)
    {
        // Any exception is logged under the tag "Exception:" and the method still returns true;
        // the custom HTML launchers below follow the same pattern.
        try {
            final Intent intent = new Intent(activity, IntHtmlViewActivity.class);
            intent.putExtra("table", table);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("uid", id);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    public static boolean LaunchCustomIntHtmlView(Activity activity, String id)
    {
        try {
            final Intent intent = new Intent(activity, CustomIntHtmlViewActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", id);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    public static boolean LaunchDataCustomIntHtmlView(Activity activity, String id, String data)
    {
        try {
            final Intent intent = new Intent(activity, CustomIntHtmlViewActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", id);
            intent.putExtra("data", data);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    public static boolean LaunchHomeCustomIntHtmlView(Activity activity, String id)
    {
        try {
            final Intent intent = new Intent(activity, HomeCustomIntHtmlViewActivity.class);
            intent.putExtra("define", true);
            intent.putExtra("activityName", "IntHtml");
            intent.putExtra("table", "custom");
            intent.putExtra("uid", id);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogUtil.e("Exception:", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Joins all parsed ids with commas and passes the result to EPUtility.TruncateString with 16
     * and true; for example, ids "A12" and "B7" give "A12,B7" before truncation. An unparsable URN
     * passes an empty string.
     */
    public static String GetTitleFromLocationURN(String urn)
    {
        String value = "";
        String type[] = new String[1];
        String activity[] = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids))
        {
            for (int i = 0; i < ids.size(); i++)
            {
                if (i > 0)
                {
                    value += ",";
                }
                value += ids.get(i);
            }
        }
        return EPUtility.TruncateString(value, 16, true);
    }

    /**
     * True when at least one activity answers a default ACTION_VIEW for application/pdf.
     */
    public static boolean IsPdfCapable(Activity activity)
    {
        PackageManager packageManager = activity.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean IsAmazonDevice()
    {
        // Compared exactly with "Amazon", so letter case matters.
        return Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Offers to open the store page for the package id given in uri. The message names the Kindle
     * store on Amazon devices and Google Play elsewhere, but the link always uses the market
     * scheme. The dialog cannot be cancelled by Back or by tapping outside it, only by its
     * buttons.
     */
    public static void LaunchMarketplace(final Activity activity, final String appName, final String uri)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
        String message = "No installed application can complete this task. " + appName + " is the recommended application. Click Ok to be directed to the ";
        message += (IsAmazonDevice()) ? "Kindle App store." : "Google Play store.";
        final String packageUrl = "market://details?id=" + uri;

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    public static void RateApp(Activity activity, String androidName)
    {
        // On the emulator, reported as goldfish hardware, a notice dialog is shown instead of
        // opening the store.
        if (Build.HARDWARE.equalsIgnoreCase("goldfish"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
            builder.setMessage("Not available in emulator");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        // Market URI format: "market://details?" + the "id=" part of the download link
        String androidAppName = App.data().getDefine("ANDROID_DL_LINK");
        // Everything from "id=" onward in ANDROID_DL_LINK is appended to the market details
        // prefix; for example, a link ending "?id=p.q&hl=en" contributes "id=p.q&hl=en", later
        // parameters included. Without "id=", an error dialog is shown.
        int androidAppNameIndex = androidAppName.indexOf("id=");
        if (androidAppNameIndex != -1) {
            String androidMarketName = "market://details?" + androidAppName.substring(androidAppNameIndex);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidMarketName)));
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
            builder.setMessage("Android app name not valid");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    public static void UpdateApp(Activity activity, String androidDownloadURL)
    {
        if (Build.HARDWARE.equalsIgnoreCase("goldfish"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
            builder.setMessage("Not available in emulator");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        // Opens the given download URL with ACTION_VIEW, except on the emulator.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidDownloadURL)));
    }

    /**
     * A null urn is left out. The splash screen is finished here so Back does not return to it;
     * other callers stay on the stack under the main tabs.
     */
    public static void LaunchMainTabsActivity(Activity activity, String urn)
    {
        Intent intent = new Intent(activity, MainTabsActivity.class);
        if (urn != null)
        {
            intent.putExtra("urn", urn);
        }
        intent.putExtra("activityName", "NorbeRaMain");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finish the splash screen once the main tabs are started
        if (activity instanceof SplashActivity)
        {
            activity.finish();
        }
    }

    /**
     * Restarts through SplashActivity with softRestart=true and an optional urn. NEW_TASK with
     * CLEAR_TOP removes the activities above an existing splash instance. bPostView adds
     * NO_HISTORY so the splash does not stay in the back stack.
     */
    public static Intent createSoftRestartIntent(Context context, String urn, boolean bPostView)
    {
        // Finish current event activity and restart
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("activityName", "SplashActivity");
        intent.putExtra("softRestart", true);
        if (((urn != null) && (urn.length() > 0)))
        {
            intent.putExtra("urn", urn);
        }
        if (bPostView)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        else
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;

    }

    public static void LaunchSoftRestart(Activity activity, String urn, boolean bPostView)
    {
        activity.startActivity(createSoftRestartIntent(activity, urn, bPostView));
    }

    /**
     * Builds a tab or layout screen by activity name from the manifest's activity list; returns
     * null when the name or its base activity is unknown.
     */
    public static Intent CreateLayoutIntent(Activity activity, String activityName)
    {
        Intent intent = new Intent();
        DefinesActivityList androidActivity = App.getManifest().getActivityXml().GetActivityList();
        return BuildIntent(activityName, androidActivity, intent, activity);
    }

    /**
     * Builds the intent for a layout row: it reads activity, label and url, checks LaunchURN rows,
     * then lets the URN dispatcher or the manifest activity list pick the class. tab_index goes on
     * the starting intent, and the title on the result is always the row label.
     */
    public static Intent CreateLayoutIntent(Activity activity, int index)
    {
        Intent intent = new Intent();
        intent.putExtra("tab_index", index);
        LayoutTable layoutTable = (LayoutTable) App.data().getTable("layout");
        LayoutData layoutData = layoutTable.GetItem(index);
        String activityName = layoutData.Get("activity");
        String name = layoutData.Get("label");
        String url = layoutData.Get("url");
        String type[] = new String[1];
        String iActivity[] = new String[1];
        ArrayList<String> ids = new ArrayList<String>();

        //verify if the url is valid in case launchURN option is selected
        if (url.equals("") && activityName.equals("LaunchURN"))
        {
            // A LaunchURN row needs a url that is non-blank, passes EPUtility.isUrnIdValid and
            // parses, checked in that order. Each failure shows a toast and returns null.
            String text = "Invalid urn, cannot be blank.";
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            return null;
        }
        else if(activityName.equals("LaunchURN") && !EPUtility.isUrnIdValid(url))
        {
            String text = "Invalid urn id number.";
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            return null;
        }
        else if(activityName.equals("LaunchURN") && (EPUtility.ParseURNForTypeAndActivity(url, type, iActivity, ids) == false))
        {
            String text = "Invalid urn id number.";
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            return null;
        }

        Intent launchIntent;
        // With a url, BuildIntent first tries CreateIntent, so most URNs become direct screen
        // intents and the manifest entry is only a fallback.
        if ((url != null) && (url.equals("") == false))
        {
            // Check for quick launch
            launchIntent = BuildIntent(name, activityName, intent, activity, url);

            // Media item urns use the media item's own url; youtube items launch through the urn
            if(url.startsWith("urn:norbera:all:media:"))
            {
                // A media/id URN is looked up: youtube items are routed through URNActivity, and
                // url is replaced with the item's own hash-coded URL. That replaced url is used
                // below only when the intent has no url of its own.
                String mediaType[] = new String[1];
                String mediaActivity[] = new String[1];
                ArrayList<String> mediaIds = new ArrayList<String>();
                if (EPUtility.ParseURNForTypeAndActivity(url, mediaType, mediaActivity, mediaIds) && mediaType[0].equals("media")
                        && mediaActivity[0].equals("id") && (mediaIds.size() == 1))
                {
                    MediaData mediaData = new MediaData();
                    MediaTable mediaTable = (MediaTable)App.data().getTable("media");
                    if (mediaTable.GetTableData(mediaIds.get(0), mediaData))
                    {
                        if(mediaData.GetType().equals("youtube"))
                        {
                            launchIntent = CreateLaunchUrnIntent(activity, url);
                        }

                        url = EPUtility.ModifyURLWithHashCodes(mediaData.GetURL(), false);
                    }
                }
            }

            launchIntent.putExtra("title", name);
            // A url already set, for example by CreateMediaIntent, is kept; only a missing one is
            // filled.
            Bundle extras = launchIntent.getExtras();
            if (!extras.containsKey("url"))
            {
                launchIntent.putExtra("url", url);
            }
        }
        else
        {
            // Without a url, the row is resolved from the manifest alone, since CreateIntent
            // returns null for an empty urn.
            launchIntent = BuildIntent(name, activityName, intent, activity, url);
            launchIntent.putExtra("title", name);
        }
        return launchIntent;
    }

    /**
     * Resolves activityName in the manifest list. If its entry names a base activity in the
     * "activity" attribute, the base entry's name picks the class and is recorded in
     * baseActivityName; otherwise the entry's own name does. An unknown name or base returns null.
     * activityName and define=true are written into intent first.
     */
    private static Intent BuildIntent(String activityName, DefinesActivityList androidActivity, Intent intent, Activity activity)
    {
        LogUtil.i(TAG, "Create activity: " + activityName);

        // Either a system activity is launched or user activity:
        //      A user activity is is launched in the standard android way with all values specified in the manifest
        //		A system activity is a predefined activity within NorbeRa which is launched using the "activity" attribute
        final Intent launchIntent;
        intent.putExtra("activityName", activityName);
        intent.putExtra("define", true);
        DefinesActivity actvityValue = androidActivity.GetActivity(activityName, activity);
        if (actvityValue != null)
        {
            String baseActivityName = actvityValue.GetAttr("activity");
            if ((baseActivityName != null) && (baseActivityName.equals("") == false))
            {
                LogUtil.i(TAG, "Base Activity Exists: " + baseActivityName);
                DefinesActivity baseActvityValue = androidActivity.GetActivity(baseActivityName, activity);
                if (baseActvityValue != null)
                {
                    intent.putExtra("baseActivityName", baseActvityValue.GetName());
                    LogUtil.i(TAG, "Creating Intent: " + baseActvityValue.GetName());
                    launchIntent = SetIntentClassName(intent, baseActvityValue.GetName(), actvityValue, activity);
                }
                else
                {
                    LogUtil.e(TAG, "Unable to create base activity: " + baseActivityName);
                    return null;
                }
            }
            else
            {
                launchIntent = SetIntentClassName(intent, activityName, actvityValue, activity);
            }
        }
        else
        {
            LogUtil.e(TAG, "Unable to create activity: " + activityName);
            return null;
        }
        return launchIntent;
    }

    /**
     * Same resolution as the overload above, with three additions. A url that CreateIntent
     * understands returns that intent at once. A name not in the manifest still reaches
     * SetIntentClassName, or becomes an ACTION_VIEW of url when it is "ExternalAppURL". The label
     * goes in the name extra.
     */
    private static Intent BuildIntent(String label, String activityName, Intent intent, Activity activity, String url)
    {
        LogUtil.i(TAG, "Create activity: " + activityName);

        // Either a system activity is launched or user activity:
        //      A user activity is is launched in the standard android way with all values specified in the manifest
        //		A system activity is a predefined activity within NorbeRa which is launched using the "activity" attribute
        intent.putExtra("name", label);
        intent.putExtra("activityName", activityName);
        intent.putExtra("define", true);


        final Intent launchIntent;
        // New code for using urn for item launch
        Intent urnIntent = CreateIntent(activity, url, null);
        if (urnIntent != null)
        {
            // Return new intent before configuring old way
            return urnIntent;
        }

        DefinesActivityList androidActivity = App.getManifest().getActivityXml().GetActivityList();
        DefinesActivity actvityValue = androidActivity.GetActivity(activityName, activity);
        if (actvityValue != null)
        {
            String baseActivityName = actvityValue.GetAttr("activity");
            if ((baseActivityName != null) && (baseActivityName.equals("") == false))
            {
                LogUtil.i(TAG, "Base Activity Exists: " + baseActivityName);
                DefinesActivity baseActvityValue = androidActivity.GetActivity(baseActivityName, activity);
                if (baseActvityValue != null)
                {
                    intent.putExtra("baseActivityName", baseActvityValue.GetName());
                    LogUtil.i(TAG, "Creating Intent: " + baseActvityValue.GetName());
                    launchIntent = SetIntentClassName(intent, baseActvityValue.GetName(), actvityValue, activity);
                }
                else
                {
                    LogUtil.e(TAG, "Unable to create base activity: " + baseActivityName);
                    return null;
                }
            }
            else
            {
                launchIntent = SetIntentClassName(intent, activityName, actvityValue, activity);
            }
        }
        else
        {
            // Launch external activity
            if (activityName.equals("ExternalAppURL"))
            {
                // Launch URL in external application
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                return intent;
            }

            // Names not in the manifest are still mapped by SetIntentClassName, which falls back
            // to WebActivity for names it does not know; the warning is logged either way.
            launchIntent = SetIntentClassName(intent, activityName, actvityValue, activity);
            if (launchIntent == null)
            {
                LogUtil.w(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityName);
                return null;
            }
            else
            {
                LogUtil.w(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityName);
            }
        }
        return launchIntent;
    }

    /**
     * Sets the target class for a known activity name on the passed intent and returns it. About,
     * AtivInfo and Settings instead return a new full-screen EPWeb intent, so extras already on
     * the passed intent, such as tab_index, activityName and define, do not reach those screens.
     * Unknown names log and open WebActivity. value is read only for "Web".
     */
    private static Intent SetIntentClassName(Intent intent, String name, DefinesActivity value, Context context)
    {
        if(name.equals("Activity"))
        {
            intent.setClass(context, URNActivity.class);
        }
        else if(name.equals("LaunchURN"))
        {
            intent.setClass(context, URNActivity.class);
        }
        else if(name.equals("Web"))
        {
            // Web takes its url from the manifest entry's url attribute, with a fixed zoom of "50"
            // and progress display on.
            intent.putExtra("url", value.GetAttr("url"));
            intent.putExtra("zoom", "50");
            intent.putExtra("progOn", "true");
            intent.setClass(context, WebActivity.class);
        }
        else if(name.equals("Media"))
        {
            intent.setClass(context, MediaListActivity.class);
        }
        else if(name.equals("Slides"))
        {
            intent.setClass(context, SlidesActivity.class);
        }
        else if (name.equals("About"))
        {
            intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
        }
        else if (name.equals("Network"))
        {
            intent.setClass(context, NetworkActivity.class);
        }
        else if (name.equals("Messaging") || name.equals("EPMessaging"))
        {
            intent.setClass(context, EPMessagingActivity.class);
        }
        else if (name.equals("Commenting") || name.equals("EPCommenting"))
        {
            intent.setClass(context, EPCommentingActivity.class);
        }
        else if (name.equals("AtivInfo"))
        {
            intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
        }
        else if(name.equals("QR"))
        {
            intent.setClass(context, QRHistoryActivity.class);
        }
        else if(name.equals("QRSend"))
        {
            intent.setClass(context, QRSendActivity.class);
        }
        else if(name.equals("Share"))
        {
            intent.setClass(context, ShareContactActivity.class);
        }
        else if(name.equals("ShareMedia"))
        {
            intent.setClass(context, ShareActivity.class);
        }
        else if(name.equals("Contacts"))
        {
            intent.setClass(context, ContactListActivity.class);
        }
        else if(name.equals("Search"))
        {
            intent.setClass(context, SearchListActivity.class);
        }
        else if(name.equals("Expo"))
        {
            // Expo sets list=true, as CreateExhibitorListIntent does for the same class.
            intent.setClass(context, ExhibitorsViewActivity.class);
            intent.putExtra("list", true);
        }
        else if (name.equals("Exhibitor"))
        {
            intent.setClass(context, ExhibitorDetailActivity.class);
        }
        else if (name.equals("EmailNotes"))
        {
            intent.setClass(context, EmailNotesActivity.class);
        }
        else if (name.equals("Speakers"))
        {
            intent.setClass(context, SpeakerListActivity.class);
        }
        else if (name.equals("Members"))
        {
            intent.setClass(context, AttendeeListActivity.class);
        }
        else if (name.equals("Speaker"))
        {
            intent.setClass(context, SpeakerDetailActivity.class);
        }
        else if (name.equals("AgendaCategories"))
        {
            intent.setClass(context, AgendaCategoriesActivity.class);
        }
        else if (name.equals("Agenda"))
        {
            intent.setClass(context, AgendaCategoriesActivity.class);
        }
        else if (name.equals("Schedule"))
        {
            intent.setClass(context, DayScheduleActivity.class);
            intent.putExtra("list", true);
        }
        else if (name.equals("Maps"))
        {
            intent.setClass(context, MapEPWebActivity.class);
            // Maps sets define=false and the root mapview URN, as CreateMapsIntent does.
            intent.putExtra("define", false);
            intent.putExtra("url", "urn:norbera:all:mapview::");
        }
        else if (name.equals("AgendaCategory"))
        {
            intent.setClass(context, SessionTabListActivity.class);
        }
        else if (name.equals("AgendaNearMe"))
        {
            intent.setClass(context, SessionNearMeListActivity.class);
        }
        else if (name.equals("Session"))
        {
            intent.setClass(context, SessionDetailActivity.class);
            intent.putExtra("list", true);
        }
        else if (name.equals("TweetActivity"))
        {
            intent.setClass(context, EPTweetComposerActivity.class);
        }
        else if (name.equals("Settings"))
        {
            if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true"))
            {
                intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
            }
            else
            {
                intent = NorbeRaLaunchFactory.CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
            }
        }
        else if (name.equals("EventSelection"))
        {
            intent.setClass(context, EventSelectionActivity.class);
        }
        else if (name.equals("EventDetail"))
        {
            intent.setClass(context, EventDetailActivity.class);
        }
        else if (name.equals("EventFind"))
        {
            intent.setClass(context, EventFindActivity.class);
        }
        else if (name.equals("UnitTest"))
        {
            intent.setClass(context, UnitTestActivity.class);
        }
        else if (name.equals("Journal"))
        {
            intent.setClass(context, JournalActivity.class);
        }
        else if (name.equals("Issue"))
        {
            intent.setClass(context, IssueActivity.class);
        }
        else
        {
            LogUtil.i(TAG, "SetIntentClassName: Default-Web");
            intent.setClass(context, WebActivity.class);
        }
        return intent;
    }

    /**
     * Acts only on an intent whose event extra is "NotificationPressed", and only when bForeground
     * is true and the app does not require login or authentication first. The urn extra, or ""
     * when absent, then goes to LaunchURN, which returns false for an empty urn. Every other case
     * only logs.
     */
    public static void NotificationLaunch(Activity activity, Intent intent, boolean bForeground)
    {
        LogUtil.i(TAG, "Getting intent...");
        if (intent != null)
        {
            LogUtil.i(TAG, "Getting extras...");
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                String event = extras.getString("event");
                String urn = extras.getString("urn");

                if (event == null)
                {
                    event = "";
                }
                LogUtil.i(TAG, "Event extra: " + event);
                if (event.equals("") == false)
                {
                    if (urn == null)
                    {
                        urn = "";
                    }
                    LogUtil.i(TAG, "URN extra: " + urn);

                    if (event.equals("NotificationPressed"))
                    {
                        if ((bForeground))
                        {
                            // Launch the urn unless the user must log in first
                            if (App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate())
                            {
                                LogUtil.i(TAG, "Launch skipped, user must login/authenticate");
                            }
                            else
                            {
                                LogUtil.i(TAG, "Launching urn: " + urn);
                                LaunchURN(activity, urn);
                            }
                        }
                    }
                }
            }
            else
            {
                LogUtil.i(TAG, "Unable to retrieve extras");
            }
        }
        else
        {
            LogUtil.i(TAG, "Unable to retrieve intent");
        }
    }

    /**
     * URNActivity receives the urn in its urn extra; CreateLayoutIntent uses this for youtube
     * media rows.
     */
    public static Intent CreateLaunchUrnIntent(Context context, String urn)
    {
        Intent intent = new Intent(context, URNActivity.class);
        intent.putExtra("urn", urn);
        return intent;
    }

    public static boolean LaunchAndroidNotificationSettings(Context context)
    {
        // Launch Android notification setting for the app; the extras differ between API levels
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // From Android O onward, the public EXTRA_APP_PACKAGE extra names the app; older releases
        // read "app_package" and "app_uid".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, App.data().getPackageName());
        }
        else
        {
            intent.putExtra("app_package", App.data().getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean LaunchAndroidDataSettings(Context context)
    {
        try
        {
            // Launch android settings for the app managed by android
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens the system app-details page for this package. If no settings activity answers,
            // false is returned instead of an exception reaching the caller.
            intent.setData(Uri.parse("package:" + App.data().getPackageName()));
            context.startActivity(intent);
            return true;
        }
        catch(ActivityNotFoundException e)
        {
            return false;
        }
    }

    public static boolean LaunchAndroidConnectivitySettings(Context context)
    {
        // Launch android wireless settings
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        return true;
    }

}
