package com.norbera.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.norbera.common.Manifest.DefinesXml;
import com.norbera.common.Manifest.EPManifest;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.Utils.BuildInfoHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;

/**
 * Process-wide holder for the application context and lazily created managers, reachable through
 * static getters.
 */
public abstract class App extends Application implements EPBaseInfoInterface {

    private static final String TAG = "App";
    private static SystemStatusManager mSystemStatusManager;
    private static ManifestManager mManifestManager;
    private static ApplicationData mApplicationData;

    private static Context mContext;
    private static App mApplication; // Extends Application so we can
    // initialize this in onCreate

    private static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static String TWITTER_CONSUMER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";

    static {
        // Loaded when the class is loaded, so the native SQLite library is present before any
        // database is opened.
        System.loadLibrary("sqliteX");
    }

    @Override
    public void onCreate() {
        // These statics are what getApp() and getAppContext() return; both are null until onCreate
        // has run.
        super.onCreate();
        mApplication = this;
        mContext = this.getApplicationContext();
    }

    /**
     * Languages are set before EPLocal.init, and discoverable data is refreshed before startup(),
     * whose Crashlytics setup reads the user id from the profile.
     */
    public static void startup_bg(Context context) {
        //Load up the locals
        EPLocal.SetLanguage(EPUtility.GetLocalForAtivLocal());
        EPLocal.init();
        getApp().UpdateDiscoverableData(context);

        getApp().startup();
        //Starup background thread
        App.data().getBackgroundMgr();
        DefinesXml dx = new DefinesXml("./defines_0.xml", "defines");
        dx.Open();
        getManifest(); // Initialize ManifestManager
    }

    /**
     * Copies user and messaging rows from course_<version>.jet into userprofile.db when the
     * course's DISCOVERABLE_DATA_LAST_UPDATED is later than the last timestamp recorded in the
     * user profile.
     */
    public void UpdateDiscoverableData(Context context) {
        long cs, ms;
        cs = System.currentTimeMillis();
        long conTs = 0;

        //Get the time stamp of course.jet at last update that's stored in user profile
        try {
            conTs = Long.parseLong(UserProfile.GetLastTsDisc());
        }
        catch (NumberFormatException ignored) {
            // If the stored timestamp is not a number, nothing is updated.
            return;
        }

        //Update user profile table if course.jet has been updated after last update stored in user profile
        String manif = App.getManifest().getManifestVersion();
        int iManif= Integer.parseInt(manif);
        // A negative manifest version skips the update entirely.
        if(iManif >= 0) {
            NorbeRaDatabase course = new NorbeRaDatabase(null, "course_" + manif + ".jet", false);
            if (course.OpenFile()) {
                //Get timestamp discoverable data updated in course file
                String conTs1 = course.GetValue("SELECT value FROM defines WHERE name='DISCOVERABLE_DATA_LAST_UPDATED' ");
                if (!conTs1.isEmpty()) {
                    // Starts at the stored value so an equal value would count as not newer.
                    long ts = conTs;
                    try {
                        ts = Long.parseLong(conTs1);
                    }
                    catch (NumberFormatException ignored) {
                        // The course file is closed before the early return, as it is at the end
                        // of the method.
                        course.close();
                        return;
                    }

                    // Only strictly newer course data triggers a rebuild; an equal timestamp
                    // leaves userprofile.db unchanged.
                    if (ts > conTs) {
                        //Get the userprofile database file
                        String fullName = FilesUtil.getDir() + "/userprofile.db";
                        File userProfileFile = new File(fullName);
                        if (userProfileFile.exists()) {
                            //Open the userprofile database
                            NorbeRaDatabase userprofile = new NorbeRaDatabase(null, "userprofile.db", false);
                            if (userprofile.OpenFile()) {
                                //Get the myId
                                String myId = userprofile.GetValue("SELECT val FROM userprofile WHERE eptable='user' AND type='id' AND idx='0'");
                                //Attach course.jet
                                String coursePath = FilesUtil.getDir() + "/course_" + iManif + ".jet";
                                // Attaching the course file exposes its tables as course.user and
                                // course.messaging, so this must run before the two INSERT ...
                                // SELECT copies below.
                                userprofile.Execute("ATTACH DATABASE '"+coursePath+"' AS course");
                                //Delete all records in user table, except my own user row (my profile's changes)
                                String del_user = "DELETE FROM user WHERE userid IS NOT ?";
                                userprofile.Execute(del_user, myId);
                                //Delete all records in messaging table, except my own messaging table
                                String del_msg = "DELETE FROM messaging";
                                // With no id of our own, every messaging row is deleted and the
                                // copy leaves only the course's rows.
                                if(!myId.isEmpty()) {
                                    // Quotes in the id are doubled so it stays a single SQL literal
                                    del_msg += " WHERE userid<>'" + myId.replace("'", "''");
                                    del_msg += "';";
                                }
                                userprofile.Execute(del_msg);
                                //Copy records from course's user table into userprofile's
                                String ins_user = "INSERT INTO user (confid, userid, first, last, image, name, state) " +
                                        "SELECT confid, userid, first, last, image, name, state FROM course.user" +
                                        " WHERE userid NOT IN (SELECT userid FROM main.user)";
                                userprofile.Execute(ins_user);
                                //Copy records from course's messaging table into userprofile's
                                String ins_msg = "INSERT INTO messaging (confid, userid, eptable, tid, ts, val) " +
                                        "SELECT confid, userid, eptable, tid, ts, val FROM course.messaging";
                                userprofile.Execute(ins_msg);
                                //Update defines table in userprofile.db with new timestamp
                                UserProfile.SetLastTsDisc(Long.toString(ts));
                                ms = System.currentTimeMillis() - cs;
                                LogUtil.i(TAG, "UpdateDiscoverableData: " + ms + "ms");
                                userprofile.close();
                            }
                        }
                    }
                }
                course.close();
            }
        }
    }

    public void startup() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        startCrashlytics(mContext);
        initializeTwitter();
    }

    //**************************************************************************
    public static Context getAppContext() {
        return mContext;
    }

    //**************************************************************************
    public static App getApp() {
        return mApplication;
    }

    //**************************************************************************
    public static synchronized SystemStatusManager getSystemStatusManager() {
        // Lazy singletons are created on first use; synchronized so concurrent callers share one
        // instance.
        if (mSystemStatusManager == null) {
            mSystemStatusManager = SystemStatusManager.getManager();
        }

        return mSystemStatusManager;
    }

    //**************************************************************************
    public static synchronized ManifestManager getManifestManager() {
        if (mManifestManager == null) {
            mManifestManager = new ManifestManager();
        }

        return mManifestManager;
    }

    //**************************************************************************
    public static EPManifest getManifest() {
        return getManifestManager().getManifest();
    }

    //**************************************************************************
    public static synchronized ApplicationData data() {
        if (mApplicationData == null) {
            mApplicationData = new ApplicationData(getAppContext());
        }
        return mApplicationData;
    }

    //**************************************************************************
    public static void resetData() {
        mApplicationData = null;
        mManifestManager = null;
    }

    //**************************************************************************
    /**
     * Starts up Fabric with Crashlytics.
     *
     * @param context The application context to use.
     */
    private void startCrashlytics(Context context) {
        // Build the crashlytics client. The default will catch and report unhandled
        // crashes/exceptions.
        final String identifier = getCrashlyticsIdentifier();


        final Crashlytics crashlyticsKit = new Crashlytics();

        // Initialize Fabric with the client. This will also set it up as the default instance.
        // Note: using Fabric.with(context, kit) uses the default instance if one already exists.
        // Hence using Fabric.with() sets up Fabric ONLY once per process.
        final Fabric fabric = new Fabric.Builder(context).kits(crashlyticsKit).appIdentifier(identifier).build();
        Fabric.with(fabric);

        // Runs after Fabric.with so the Crashlytics kit is initialized before any session values
        // are set.
        getApp().setCrashlyticsVariables();
    }

    //**************************************************************************
    /**
     * Set the custom session data for Crashlytics.
     */
    private void setCrashlyticsVariables() {
        final Bundle info = BuildInfoHelper.getInfo();
        final String revisionNumber = info.getString("revision_number");

        Crashlytics.setString("Package", this.getApplicationContext().getPackageName());
        Crashlytics.setString("Revision", revisionNumber);
        Crashlytics.setString("App Version", info.getString("app_version"));
        Crashlytics.setString("Manifest", info.getString("getManifest"));
        Crashlytics.setString("Release", info.getString("release"));
        Crashlytics.setString("Build Date", info.getString("build_date"));
        Crashlytics.setString("Timestamp", info.getString("timestamp"));

        // Get the Android build ABIs aka architecture.
        Crashlytics.setString("ABI 1", Build.CPU_ABI);
        Crashlytics.setString("ABI 2", Build.CPU_ABI2);

        // Set the confid data
        Crashlytics.setString("Confid", App.data().getCurrentConfid());

        // Set the user identifier to the UserID if we have it
        final String user = App.data().getUserProfile().GetMyId();
        // The user identifier is set only when the profile holds an id.
        if (!user.equals("")) {
            Crashlytics.setUserIdentifier(App.data().getUserProfile().GetMyId());
        }
    } // private void setCrashlyticsVariables()

    //**************************************************************************
    /**
     * Initializes with Twitter.
     */
    private void initializeTwitter() {
        final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET_KEY);
        final TwitterConfig config = new TwitterConfig.Builder(mContext).twitterAuthConfig(authConfig).build();
        Twitter.initialize(config);
    } // private void initializeTwitter()

    //**************************************************************************
    private String getCrashlyticsIdentifier() {
        return "com.norbera.common";
    } // private String getCrashlyticsIdentifier()
}
