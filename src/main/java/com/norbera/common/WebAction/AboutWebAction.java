/*
 * Builds the About page for a web view and handles two hidden actions sent back from it.
 * ReplaceInPage fills the page template's placeholders with title, description, system and build
 * details, user and manifest status, third-party notices and optional debug output.
 * ActionSubmitDict stores the posted urn and the web view in fields, then posts mRunInUI to the UI
 * thread. mRunInUI either emails the log or toggles warning and debug logging. Because mUrn and
 * epWebView are shared fields, the runnable always acts on the most recently submitted values.
 */
package com.norbera.common.WebAction;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.EmailLog;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.ManifestParser;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWebAction extends EPWebActionHandler
{
    private static final String TAG = "AboutWebAction";
    private String mUrn = null;

    /**
     * Wraps text in an anchor pointing at url; neither argument is escaped, so callers pass
     * literal, HTML-ready strings.
     */
    private String href( String url, String text )
    {
        return "<a href=\""+url+"\"/>"+text+"</a>";
    }

    @Override
	public String ReplaceInPage(EPWebView epWV, String html)
	{
        // String.replace substitutes every occurrence of a placeholder, so a template may repeat
        // one. When a define is empty, its placeholder gets a built-in fallback instead.
        String defValue = App.data().getDefine( "EP_ABOUT_TITLE" );
        // if there is no title defined, use the NorbeRa logo with a link back to this page
        if (defValue.equals( "" ))
        {	//-- add link back
            defValue = "<a onclick=\"javascript:return retrieve();\" href=\"urn:norbera:all:webview:action:ep_about\" style=\"text-decoration:none;\"/>";

            //-- add the event pilot logo
            defValue += "<img src=\"images/logo_ep.png\" width=\"200\">";
            defValue += "</a>";
        }
        html = html.replace( "##TITLE##", defValue );

        defValue = App.data().getDefine( "EP_ABOUT_SUB_TITLE" );
        // An empty subtitle define falls back to localized string 2; the description below uses
        // string 0 the same way.
        defValue = defValue.equals( "" ) ? EPLocal.getString( 2 ) : defValue;
        html = html.replace( "##SUBTITLE##", defValue );

        // The system block is assembled across most of this method and written into ##SYSTEM##
        // only after the manifest status is added.
        String system = "";
        system += App.data().getCurrentConfid() + "</br>";
        // Any manifest location containing "proof" marks the build as a proof version; anything
        // else is labelled release.
        if (App.data().getDefine( "MANIFEST_URL_LOCATION" ).contains( "proof" )) system += "<b>(PROOF VERSION), do not release!</b>";
        else system += "<b>(Release Version)</b>";

        defValue = App.data().getDefine( "EP_ABOUT_DESC" );
        defValue = defValue.equals( "" ) ? EPLocal.getString( 0 ) : defValue;
        html = html.replace( "##DESC##", defValue );

        String currBuild = "";
        // Get build info from assets
       AssetManager mgr = epWV.activity.getAssets();
       // Try-with-resources closes the asset stream. A missing asset raises an IOException from
       // open, which is logged, leaving currBuild empty.
       try (InputStream buildinfoStream = mgr.open( "data/build.txt" ))
       {
           if (buildinfoStream != null)
           {
               BufferedReader bri = new BufferedReader( new InputStreamReader( buildinfoStream ) );
               StringBuilder buildinfo = new StringBuilder();
               String tempLine;
               while ((tempLine = bri.readLine()) != null)
               {
                   // Each line is stored with a trailing newline, so the last dash-separated field
                   // below also ends in '\n', which HTML ignores.
                   buildinfo.append( tempLine );
                   buildinfo.append( '\n' );
               }

               currBuild = buildinfo.toString();
           }
           else
           {
               LogUtil.e( TAG, "open asset " + "data/build.txt" + " failed" );
           }

       }
       catch(IOException ee)
       {
           LogUtil.e( TAG, "Unable to get build.txt from assets"  );
       }

       String myVersionName ="";
       try
       {
            // If the package lookup fails, the version name stays empty and the version code below
            // stays 0.
            myVersionName = epWV.activity.getPackageManager().getPackageInfo( epWV.activity.getPackageName(), 0 ).versionName;
        }
        catch(PackageManager.NameNotFoundException e) {}

        int myVersionCode = 0;
        try
        { myVersionCode = epWV.activity.getPackageManager().getPackageInfo( epWV.activity.getPackageName(), 0 ).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {}

		// One-element arrays act as out-parameters for the parser; only parsedAppVersion[0] is
		// shown on the page.
		String parsedAppVersion[] = new String[1];
		int parsedAppMajorVersion[] = new int[1];
		int parsedAppMinorVersion[] = new int[1];	
		ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(), parsedAppVersion, parsedAppMajorVersion, parsedAppMinorVersion);

        system += "<br/><b>App Version:</b> 8.3.1<br/>";
        system += "<b>Manifest App Version (last):</b> " + App.data().lastRemoteAppVersion + "</br>";
        system += "<b>Manifest App Version (curr):</b> " + parsedAppVersion[0] + "</br>";
        system += "<b>Version Number: </b>" + myVersionName + "</br>";
        system += "<b>Version Code: </b>" + myVersionCode + "</br>";

        // Only text with exactly two dashes yields revision and build date. For example,
        // "app-412-b7\n" gives revision "412" and build date "b7\n". Text with more dashes, or an
        // empty file, adds neither line.
        String[] buildinfo =  currBuild.split( "-" );
        if (buildinfo.length == 3)
        {
            String lbuild = buildinfo[1];
            String lbuilddate = buildinfo[2];
            system += "<b>Revision: </b>" + lbuild + "</br>";
            system += "<b>Build Date: </b>" + lbuilddate + "</br>";
        }
        system += "<b>Timezone: </b>" + App.data().getDefine( "TIMEZONE" ) + "</br>";

        final String username = App.data().getUsername( "urn:norbera:udent:userprofile" );
        final UserData userdata = new UserData();
        final UserProfile profile = App.data().getUserProfile();
        // When the profile lookup succeeds but the user is not logged in, no user line is added at
        // all. "NA" is shown only when the lookup fails.
        if (profile.GetUserDataFromId( profile.GetMyId(), userdata ) == true)
        {
            if (profile.IsLoggedIn())
            {
                system += "<b>User: </b><span style='color:green'>" + username +"</span></br>";
                system += "<b>User Type: </b>";
                // The user type line is always closed with a break, even when the profile has no
                // type item.
                final UserProfileItem item = profile.GetItem( "user","profile","type" );
                if (item != null) system += item.GetVal();
                system += "</br>";
            }
        }
        else
        {
            system += "<b>User: </b><span style='color:gray'>NA</span></br>";
        }
        system += "<b>Time: </b>" + EPTime.GetDateTime( EPTime.LOC_CONF, EPTime.FORMAT_HH_MM ) + "</br>";

        final int currVersion = App.getManifestManager().currentManifestVersion();
        final int upVersion = App.data().getManifestUpdateVersion();
        // Status checks run in priority order: a download blocked by space, then an install error,
        // then a queued update. For example, current 12 and update 14 shows "12 (Update Queued
        // 14)". An update version of -1 never counts as queued.
        if (App.data().bInsufficientSpace)
        {
            system += "<b>Manifest: </b>" + currVersion +" (Error downloading update)</br>";
        }
        else if (App.data().manifestUpdateError())
        {
            system += "<b>Manifest: </b>" + currVersion +" (Error installing update)</br>";
        }
        else if (currVersion != upVersion && upVersion != -1)
        {
            system += "<b>Manifest: </b>" + currVersion +" (Update Queued " + upVersion + ")</br>";
        }
        else
        {
            system += "<b>Manifest: </b>" + currVersion +"</br>";
        }
        html = html.replace( "##SYSTEM##", system );

        String onReady = "";
        // error comes from the base handler. A non-empty value becomes a jQuery call that reveals
        // elements with that class once the page is ready.
        if (error.length() > 0) onReady = "$('." + error +"').show();";

        String copyright = "";
        copyright += "<b>NorbeRa</b>, copyright (c) 2014, Example Software LLC. All rights reserved.<br/>";
        copyright += "ZoomView, copyright (c) 2010, Sony Ericsson Mobile Communication AB. All rights reserved.<br/>";
        copyright += "Fonts, Digitized data copyright (c) 2007, Google Corporation. <a href='http://scripts.sil.org/OFL'>SIL Open Font License</a><br/>";
        copyright += href( "https://dev.twitter.com/twitterkit/android/overview", "Twitter Kit for Android" ) + " copyright (c) 2017 Twitter, Inc. " +
                     href( "http://www.apache.org/licenses/LICENSE-2.0", "Apache License, Version 2.0" ) + "<br/>";
        copyright += href( "https://github.com/zxing/zxing", "ZXing" ) + " copyright (c) 2007 ZXing authors. " +
                     "Apache License, Version 2.0<br/>";
        copyright += href( "http://butterknife.example/", "ButterKnife" ) + " copyright (c) 2013 Alex Sample. " +
                     "Apache License, Version 2.0<br/>";
        copyright += href( "http://greenrobot.org/", "greenrobot" ) + " copyright (c) 2012-2016 Chris Example. " +
                     "Apache License, Version 2.0<br/>";
        copyright += href( "https://code.google.com/archive/p/andro7z/", "7zip" ) + " copyright (c) 2011 Apache Commons " +
                     "Apache License, Version 2.0<br/>";
        copyright += href( "https://andun7z.example/AndroidUn7zip/tree/master/AndUn7z", "AndUn7z" ) + " Apache License, Version 2.0<br/>";

        // The PDF viewer notice is added only when that define is exactly "true".
        if (App.data().getDefine( "EP_INT_PDF_VIEWER_ANDROID" ).equals( "true" ))
        {
            copyright += "Radaee, copyright (c) 2011-2012, 2012 GEAR.it - PDFViewer. All rights reserved.<br/>";
        }
        
        html = html.replace( "##COPYRIGHT##", copyright );

        // in debug mode show the currently scheduled alarms
        String debug = "";
        // Scheduled alarms are printed only in debug builds; otherwise ##DEBUG## is replaced with
        // an empty string.
        if (Defines.EP_DEBUG)
        {
            debug += App.data().getBackgroundMgr().getAlertDataManager().printCurrentAlarms();
        }

        html = html.replace( "##DEBUG##", debug );

        // This is appended after any error script so both run in the ready handler, and it must
        // come before the ##ONREADY## replacement.
        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            onReady += "$('.display_acceptpolicy').show();";
        }
        html = html.replace( "##ONREADY##", onReady );

        return html;
	}

    public AboutWebAction( String urn )
    {
        super( urn );
    }

    @Override
    public boolean ActionSubmitDict(JSONObject post, EPWebView epWV)
    {
        // The web view is kept in the shared field because mRunInUI runs later on the UI thread
        // and reads it there.
        epWebView = epWV;
        try
        {
            // If the post has no "urn", mUrn keeps its previous value (initially null), so the
            // runnable acts on the last urn submitted or does nothing.
            mUrn = post.getString( "urn" );
        }
        catch (JSONException e)
        {
            LogUtil.e( TAG, "JSONException: " + e.getLocalizedMessage() );
        }
        // The action is posted to the UI thread rather than run here, and the method returns false
        // right after posting.
        epWebView.activity.runOnUiThread( mRunInUI );
        return false;
    }

    final Runnable mRunInUI = new Runnable() {    
        @Override
        public void run() {
            // Urns other than the two below are ignored.
            if (mUrn != null)
            {
                if (mUrn.equals( "urn:norbera:all:webview:action:ep_email_log" ))
                {
                    EmailLog.EmailLogHiddenClick( epWebView.activity );
                }
                else if (mUrn.equals( "urn:norbera:all:webview:action:ep_log_debug" ))
                {
                    // The warnings flag is the single toggle state; the three debug flags are set
                    // to match it, so they always flip together.
                    if (App.data().defines().bWarningMessagesEnabled)
                    {
                        //-- turn off warnings and debug logging
                        App.data().defines().bWarningMessagesEnabled = false;

                        LogUtil.EP_DEBUG = false;
                        LogUtil.EP_SQL_DEBUG = false;
                        Defines.EP_SQL_DEBUG = false;
                        // The #log_debug element turns red when logging is switched off and green
                        // when it is switched on, so its color shows the current mode.
                        epWebView.RunJavascript( "$('#log_debug').css('color','red')" );
                    }
                    else
                    {
                        //-- turn on warnings and debug logging ("trace mode")
                        App.data().defines().bWarningMessagesEnabled = true;

                        LogUtil.EP_DEBUG = true;
                        LogUtil.EP_SQL_DEBUG = true;
                        Defines.EP_SQL_DEBUG = true;
                        epWebView.RunJavascript( "$('#log_debug').css('color','green')" );
                    }
                }
            }
        }
    };
}
