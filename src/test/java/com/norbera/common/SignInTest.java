/*
 * Covers signing in on the login web page, the kickoff page that a like can bring up, the
 * credentials dialog at startup, and editing the profile. Before each test the app data is
 * restarted and the content server is started on its default port and directory; it is stopped
 * after the test. Screens are opened by building an Intent from a URN with CreateIntent and
 * constructing that activity, and Intents started later are read from the application's shadow
 * through next. Web pages are driven through their shadow WebView: the JSListener interface
 * receives form data, and the WebViewClient receives link presses.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Data.UserData;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Signing in on the login page, the kickoff choice, the app-credentials dialog and the profile. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Its shadow records activities started from any screen, which is why next reads from the
     * application rather than from a particular activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private UserProfile up;

    @Before
    public void setUp() throws Exception {
        QRScanTest.startApp();
        up = App.data().getUserProfile();
        // Sign-in requests go to this server. tearDown stops it so the port is free for the next
        // test.
        stubs.ContentServer.start(stubs.ContentServer.DEFAULT_PORT, new File(stubs.ContentServer.DEFAULT_DIR));
    }

    @After
    public void tearDown() {
        stubs.ContentServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity type comes from the Intent's component name; the caller's variable type
        // fixes T.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T open(String urn) throws Exception {
        return start(NorbeRaLaunchFactory.CreateIntent(app, urn, null));
    }

    /**
     * Returns the oldest unread started Intent, or null when none remain. Tests use the null to
     * assert that a press started nothing.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v))
            return (V) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A button of a detail screen's handout bar (its first row), or null. */
    private static View handout(Activity detail, String button) {
        ListView lv = find(detail.getWindow().getDecorView(), ListView.class);
        return lv.getAdapter().getView(0, null, lv).findViewWithTag(button);
    }

    private static void press(Activity detail, String button) {
        handout(detail, button).performClick();
    }

    /** Sends the login page's form, then waits for the page to close or to say the sign-in was refused. */
    private static void signIn(EPWebActivity login, String username, String password) throws Exception {
        ((EPWebView.ExternalJSListener) shadowOf(login.epWebView).getJavascriptInterface("JSListener")).RetrieveData(
                "{\"urn\":\"urn:norbera:all:webview:action:login\",\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        // Sign-in finishes asynchronously, so this polls up to 200 times at 50 ms, about 10
        // seconds, idling the looper. It stops early once the page is finishing or its last URL
        // contains "refused". String.valueOf handles a null URL before anything has loaded.
        for (int i = 0; i < 200 && !login.isFinishing() && !String.valueOf(shadowOf(login.epWebView).getLastLoadedUrl()).contains("refused"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Presses a link of the kickoff page; the action URN is also handed on to a screen that closes at once. */
    private void choose(EPWebActivity kickoff, String action) throws Exception {
        String urn = "urn:norbera:all:webview:action:" + action;
        // The link is fed to the WebViewClient the same way a tap on it would be. The page must
        // close, and the next web screen receives the same URN and closes as well.
        shadowOf(kickoff.epWebView).getWebViewClient().shouldOverrideUrlLoading(kickoff.epWebView, urn);
        assertTrue(kickoff.isFinishing());
        EPWebActivity handedOn = start(next());
        assertEquals(urn, handedOn.url);
        assertTrue(handedOn.isFinishing());
    }

    private static void define(String name, String value) throws Exception {
        // Appends a define to the cached defines file by inserting it before the closing defines
        // tag, then reopens the defines XML so the new value is read. This relies on the file
        // containing that closing tag.
        File file = new File(FilesUtil.getDir(), "defines_0.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), xml.replace("</defines>", "<define name=\"" + name + "\">" + value + "</define></defines>").getBytes("UTF-8"));
        App.getManifest().getDefinesXml().Open();
    }

    @Test
    public void signingInOnTheLoginPageLetsTheSpeakerBeMessaged() throws Exception {
        // With no one signed in, speaker 2001's message button leads to the login page. After
        // sign-in, the same button opens messaging with u2.
        SpeakerDetailActivity speaker = open("urn:norbera:all:speakers:id:2001");
        press(speaker, "message");
        EPWebActivity login = start(next());
        assertTrue(shadowOf(login.epWebView).getLastLoadDataWithBaseURL().data.contains("id=\"password\""));
        signIn(login, "u1", "secret");
        assertTrue(login.isFinishing());
        assertTrue(up.IsLoggedIn());
        assertEquals("u1", up.GetMyId());
        // Sign-in also stores the username under the userprofile udent key.
        assertEquals("u1", App.data().getUsername("urn:norbera:udent:userprofile"));

        press(speaker, "message");
        EPMessagingActivity chat = start(next());
        assertEquals("u2", chat.mUserId);
        find(chat.getWindow().getDecorView(), EditText.class).setText("Lunch at noon?");
        chat.getWindow().getDecorView().findViewWithTag("send").performClick();
        assertEquals("1", UserProfile.db().GetValue("SELECT COUNT(*) FROM messaging WHERE userid='u1' AND tid='u2' AND val=?", "Lunch at noon?"));
    }

    @Test
    public void anExhibitorsContactIsMessagedOnceSignedIn() throws Exception {
        // Exhibitor 3002 shows no message button. Exhibitor 3001 has one, and its messaging target
        // is u5.
        assertNull(handout(open("urn:norbera:all:exhibitors:id:3002"), "message"));
        ExhibitorDetailActivity exhibitor = open("urn:norbera:all:exhibitors:id:3001");
        press(exhibitor, "message");
        EPWebActivity login = start(next());
        assertEquals("urn:norbera:all:webview:link:login_login.html", login.url);
        signIn(login, "u2", "secret");
        // Signing in from here closes the login page without starting anything else. Only the next
        // press opens the chat.
        assertNull(next());

        press(exhibitor, "message");
        EPMessagingActivity chat = start(next());
        assertEquals("u5", chat.mUserId);
        find(chat.getWindow().getDecorView(), EditText.class).setText("Do you ship to Europe?");
        chat.getWindow().getDecorView().findViewWithTag("send").performClick();
        // The new thread holds only the message just sent.
        assertEquals(1, find(chat.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
        assertEquals("1", UserProfile.db().GetValue("SELECT COUNT(*) FROM messaging WHERE userid='u2' AND tid='u5' AND val=?", "Do you ship to Europe?"));
    }

    @Test
    public void theSignInServiceRefusesAnEmptyFieldAndAnUnknownUser() throws Exception {
        EPWebActivity login = open("urn:norbera:all:login::");
        // An empty password, an empty username and an unknown user are each refused. Loading a
        // blank page after each attempt clears the refused URL, so the next wait does not stop at
        // once.
        for (String[] c : new String[][]{{"u1", ""}, {"", "secret"}, {"nobody", "secret"}}) {
            signIn(login, c[0], c[1]);
            assertTrue(c[0], shadowOf(login.epWebView).getLastLoadedUrl().contains("The sign-in was refused"));
            login.epWebView.loadUrl("about:blank");
        }
        // A refused page stays open and leaves no id or login state behind.
        assertFalse(login.isFinishing());
        assertFalse(up.IsLoggedIn());
        assertEquals("", up.GetMyId());
    }

    @Test
    public void theKickoffChoiceHoldsOnTheNextLikes() throws Exception {
        ExhibitorDetailActivity exhibitor = open("urn:norbera:all:exhibitors:id:3002");
        // Liking while signed out opens the kickoff page. tour_later holds it off for the next
        // five likes, and it returns on the sixth. tour_no_thanks stores nothanks in the uplogin
        // kickoff item, after which none of six likes opens it.
        press(exhibitor, "like");
        EPWebActivity kickoff = start(next());
        assertEquals("urn:norbera:all:webview:link:login_kickoff.html", kickoff.url);
        choose(kickoff, "tour_later");
        for (int i = 0; i < 5; i++) {
            press(exhibitor, "like");
            assertNull(next());
        }
        press(exhibitor, "like");
        kickoff = start(next());
        choose(kickoff, "tour_no_thanks");
        assertEquals("nothanks", up.GetItem("system", "uplogin", "kickoff").GetVal());
        for (int i = 0; i < 6; i++) {
            press(exhibitor, "like");
            assertNull(next());
        }
    }

    @Test
    public void theCredentialsDialogAtTheStartSavesThemThenTheLoginPageOpens() throws Exception {
        // With both defines enabled, MainTabsActivity shows a credentials dialog at start, and
        // nothing is started until OK is pressed.
        define("EP_CONNECT_EXTERNAL_AUTH_ENABLED", "true");
        define("EP_ONE_SIGN_ON_ENABLED", "true");
        Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup();
        View body = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) body.findViewWithTag("user")).setText("eva@example.org");
        ((EditText) body.findViewWithTag("pass")).setText("secret");
        assertNull(next());
        // OK saves the username and password under the app udent key, shows localized string 220
        // and opens the login page.
        body.findViewWithTag("user:ok").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("eva@example.org", App.data().getUsername("urn:norbera:udent:app"));
        assertEquals("secret", App.data().getPassword("urn:norbera:udent:app"));
        assertEquals(EPLocal.getString(220), ShadowToast.getTextOfLatestToast());
        assertEquals("urn:norbera:all:webview:link:login_login.html", next().getStringExtra("url"));

        // With the username cleared, the dialog appears again, and cancelling it closes the home
        // screen.
        App.data().setUsername("urn:norbera:udent:app", "");
        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("user:cancel").performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theProfileEditsMyNameAndVisibilityAndKeepsThemOverADataUpdate() throws Exception {
        // Signs in as u1 by writing the profile rows directly. On the profile screen, row 1 edits
        // the first name through a dialog and row 3 switches visibility to Hidden.
        up.Add("user", "id", "", "0", "store", "u1");
        up.AddWithPrivate("system", "uplogin", "status", "0", "loggedin");
        EPWebActivity settings = open("urn:norbera:all:settings::");
        assertTrue(shadowOf(settings.epWebView).getLastLoadDataWithBaseURL().data.contains("href=\"urn:norbera:all:userprofile::\">My profile<"));
        shadowOf(settings.epWebView).getWebViewClient().shouldOverrideUrlLoading(settings.epWebView, "urn:norbera:all:userprofile::");
        UserProfileActivity profile = start(next());
        profile.DefinesListViewOnItemClick(null, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Evelyn");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        profile.DefinesListViewOnItemClick(null, 3);
        assertEquals("Evelyn Novak Evelyn Hidden", profile.mTitles.get(0) + " " + profile.mTitles.get(1) + " " + profile.mTitles.get(3));

        // a newer event package's users replace the others, not mine
        SQLiteDatabase course = SQLiteDatabase.openDatabase(FilesUtil.getDir() + "course_" + App.getManifest().getManifestVersion() + ".jet", null, SQLiteDatabase.OPEN_READWRITE);
        // Edits the event package on disk. A larger DISCOVERABLE_DATA_LAST_UPDATED makes
        // UpdateDiscoverableData load the package's user table again. My edited row must survive,
        // with state hide and no duplicate, while u2's row takes the new name.
        course.execSQL("UPDATE defines SET value='1999999999' WHERE name='DISCOVERABLE_DATA_LAST_UPDATED'");
        course.execSQL("UPDATE user SET name='Ada M. Morgan' WHERE userid='u2'");
        course.close();
        App.getApp().UpdateDiscoverableData(app);
        UserData me = new UserData();
        up.GetUserDataFromId("u1", me);
        assertEquals("Evelyn Novak hide", me.GetName() + " " + me.GetState());
        assertEquals("1", UserProfile.db().GetValue("SELECT COUNT(*) FROM user WHERE userid='u1'"));
        assertEquals("Ada M. Morgan", UserProfile.db().GetValue("SELECT name FROM user WHERE userid='u2'"));
    }
}
