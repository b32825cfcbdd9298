/*
 * Drives the people and sharing screens under Robolectric against the sample event data. setUp
 * reruns the app's startup on fresh data and builds a MainTabsActivity that acts as the launcher.
 * Each test runs a URN through NorbeRaLaunchFactory, takes the Intent it started from the
 * launcher's shadow and builds that activity. The view helpers walk the decor view tree to find
 * widgets by class and tag, and flatten TextView texts so assertions can search whole screens and
 * list rows. Login state is written straight into the shared UserProfile, so tests that need a
 * signed-in user call login before launching.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Utils.EPLocal;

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

/** The people and sharing screens, opened by their URNs over the sample event. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    /**
     * Launcher that every URN is run from. Its shadow queues the Intents that NorbeRaLaunchFactory
     * starts, and getNextStartedActivity takes them one at a time.
     */
    private MainTabsActivity home;
    /**
     * Fetched after startApp, so it refers to the freshly reset store rather than one left behind
     * by an earlier test.
     */
    private UserProfile up;

    @Before
    public void setUp() throws Exception {
        // The restart has to come first, because MainTabsActivity is built afterwards from
        // whatever App.data() holds.
        QRScanTest.startApp();
        up = App.data().getUserProfile();
        home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
    }

    /**
     * Marks a user as signed in by writing two profile rows: the user id row and the system
     * uplogin status set to loggedin through AddWithPerm. No sign-in service is involved.
     */
    private void login(String id) {
        up.Add("user", "id", "", "0", "store", id);
        up.AddWithPerm("priv", "system", "uplogin", "status", "0", "store", "loggedin");
    }

    /** Runs the URN and opens the screen it started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String urn) {
        // The URN is the assertion message, so a refused launch names the URN that failed.
        assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(home, urn));
        // Only the next started Intent is taken. If the URN started nothing, it is null and the
        // overload below fails on getComponent.
        return open(shadowOf(home).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // The class is resolved from the Intent's component name and cast to the caller's type
            // parameter. A mismatch surfaces as a ClassCastException where the caller assigns the
            // result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, so helpers need no throws clause and an unknown class still
            // fails the test.
            throw new AssertionError(e);
        }
    }

    private static ListView list(Activity act) {
        // Finds the first ListView in a depth-first walk with no tag filter. On a screen with
        // several lists it returns the earliest in child order.
        return find(act.getWindow().getDecorView(), ListView.class, null);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View v, Class<V> cls, Object tag) {
        // Pre-order search: a view matching the class, and the tag when one is given, is returned
        // before its children are visited. Passing View.class with a tag therefore finds the first
        // view of any type carrying that tag.
        if (cls.isInstance(v) && (tag == null || tag.equals(v.getTag())))
            return (V) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls, tag);
                // Stops at the first match in child order; null means nothing below v matched.
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String texts(View v) {
        // A TextView, which includes EditText and Button, yields its text plus a newline. Other
        // groups concatenate their children's texts in order, so a row holding a name then a badge
        // reads name, newline, badge, newline.
        if (v instanceof TextView)
            return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Each adapter row is built afresh with getView and a null convertView, so row text comes from
     * the adapter rather than from laid-out children. The texts are joined in adapter order.
     */
    private static String rows(Activity act) {
        ListView lv = list(act);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        return sb.toString();
    }

    private static void click(Activity act, String tag) {
        // Finds the first view of any class tagged with the string; a missing tag throws a
        // NullPointerException. Idling the main looper afterwards runs whatever the click posted,
        // such as list refreshes or dialogs, before the test asserts.
        find(act.getWindow().getDecorView(), View.class, tag).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        // Returns an empty string when no dialog has been shown, so the callers' contains checks
        // fail instead of throwing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    @Test
    public void messagingOpensTheThreadAndStoresASentMessage() {
        login("u1");
        // The sample data holds an unread message from u2 to u1. Opening the thread must clear
        // that flag, which is checked after the screen opens.
        assertTrue(UserProfileHelper.newMessagesFromUser(up, "u2"));
        EPMessagingActivity act = open("urn:norbera:all:messaging:id:u2");
        assertTrue(texts(act.getWindow().getDecorView()).contains("Ada Morgan"));
        // The thread starts with one message. Sending adds a second row and exactly one stored
        // messaging row for sender u1, table user and target u2.
        assertEquals(1, list(act).getAdapter().getCount());
        assertTrue(rows(act).contains("See you at the keynote."));
        assertFalse(UserProfileHelper.newMessagesFromUser(up, "u2"));

        find(act.getWindow().getDecorView(), EditText.class, null).setText("Lunch at noon?");
        click(act, "send");
        assertEquals(2, list(act).getAdapter().getCount());
        // COUNT(*) is read back as a string, hence the expected "1".
        assertEquals("1", UserProfile.db().GetValue("SELECT COUNT(*) FROM messaging WHERE userid='u1' AND eptable='user' AND tid='u2' AND val=?", "Lunch at noon?"));
    }

    @Test
    public void messagingIsRefusedWithTheCodesToast() {
        // Before login, the launch is refused with this toast, and the final assertion confirms it
        // started no activity.
        NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:messaging:id:u2");
        assertEquals("You must login to access messaging", ShadowToast.getTextOfLatestToast());
        login("u1");
        // Two ids are refused with localized string 283, and an id with no user record gets a
        // fixed text. Each case's id is used as the assertion message.
        String[][] cases = {{"u4", EPLocal.getString(283)}, {"u5", EPLocal.getString(283)}, {"nobody", "Invalid user id"}};
        for (String[] c : cases) {
            NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:messaging:id:" + c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the four refused launches may have queued an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void commentingShowsAndAddsTheCommentsOfARow() {
        login("u1");
        // Launched directly rather than by URN, for agenda row 1002 under my id. The screen shows
        // that session's title and its two stored comments, and sending one makes three.
        NorbeRaLaunchFactory.LaunchEPCommentingActivity(home, up.GetMyId(), "agenda", "1002");
        EPCommentingActivity act = open(shadowOf(home).getNextStartedActivity());
        assertTrue(texts(act.getWindow().getDecorView()).contains("Neural Plasticity Symposium"));
        assertEquals(2, list(act).getAdapter().getCount());
        find(act.getWindow().getDecorView(), EditText.class, null).setText("Count me in");
        click(act, "send");
        assertEquals(3, list(act).getAdapter().getCount());
        assertTrue(rows(act).contains("Count me in"));
    }

    @Test
    public void networkListsVisibleAttendeesAndOpensMessaging() {
        login("u1");
        // Two visible attendees are listed. The flattened rows must begin with the first
        // attendee's name, the new-messages badge, then the second attendee's name, which pins
        // both the row order and where the badge sits.
        NetworkActivity act = open("urn:norbera:all:network::");
        assertEquals(2, list(act).getAdapter().getCount());
        String rows = rows(act);
        assertTrue(rows, rows.startsWith("Ada Morgan\nNew messages\nBen Okafor\n"));
        // Calls the item handler directly with a null view. Position 0 must start messaging with
        // u2, passing userid u2 and table user as extras.
        act.DefinesListViewOnItemClick(null, 0);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(EPMessagingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra("userid"));
        assertEquals("user", next.getStringExtra("table"));
    }

    @Test
    public void userProfileAndShareContactShowMyUser() throws Exception {
        login("u1");
        UserProfileActivity profile = open("urn:norbera:all:userprofile::");
        String rows = rows(profile);
        // The profile list must show my name and a logged-in status row.
        assertTrue(rows, rows.contains("Eva Novak") && rows.contains("Logged in"));

        Activity share = open("urn:norbera:all:sharecontact::");
        assertEquals(ShareContactActivity.class, share.getClass());
        // Reads the QR bitmap back from the first ImageView and decodes it with ZXing. The
        // expected MECARD carries only the N field: last name, a comma, then first name.
        Bitmap qr = ((BitmapDrawable) find(share.getWindow().getDecorView(), ImageView.class, null).getDrawable()).getBitmap();
        // Row-major ARGB pixels, the layout that RGBLuminanceSource takes.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("MECARD:N:Novak,Eva;;", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
    }

    @Test
    public void contactShowsTheScannedCardAndDialsItsPhone() {
        // Stores a scanned card as a private contact keyed last:first, the same form the contact
        // URN's id carries.
        up.AddWithPrivate("contact", "mecard", "Novak:Eva", "1", "MECARD:N:Novak,Eva;TEL:5550101;EMAIL:eva@example.org;;");
        ContactActivity act = open("urn:norbera:all:contact:id:Novak:Eva");
        assertTrue(texts(act.getWindow().getDecorView()).contains("Eva Novak"));
        // The card gives two rows. Clicking row 0 must start ACTION_DIAL with the card's number as
        // a tel: URI, so the user confirms the call.
        assertEquals(2, list(act).getAdapter().getCount());
        act.DefinesListViewOnItemClick(null, 0);
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550101", dial.getDataString());
    }

    @Test
    public void emailNotesSendsMyNotes() {
        // Adds a note on agenda row 1002. The emailed body must carry both that session's title
        // and the note text.
        up.Add("agenda", "note", "1002", "0", "store", "Ask about spines");
        EmailNotesActivity act = open("urn:norbera:all:emailnotes::");
        assertEquals(2, list(act).getAdapter().getCount());
        act.DefinesListViewOnItemClick(null, 0);
        // The started Intent wraps the send Intent in EXTRA_INTENT, so the body is read from the
        // inner one.
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Neural Plasticity Symposium") && body.contains("Ask about spines"));
    }

    @Test
    public void tweetNeedsAConnectionThenReportsTheUpload() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tweet URN shows a not-connected dialog and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:tweet::");
        assertTrue(dialogText().contains("Not connected"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // The composer is built directly with its text extra. The first send fails while still
        // offline; then a connected Wi-Fi NetworkInfo lets the second send report success.
        Intent intent = new Intent(home, EPTweetComposerActivity.class).putExtra("EXTRA_TWEET_TEXT", "Hello");
        EPTweetComposerActivity act = Robolectric.buildActivity(EPTweetComposerActivity.class, intent).setup().get();
        click(act, "tweet");
        assertTrue(dialogText().contains("Cannot send tweet"));
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        click(act, "tweet");
        assertTrue(dialogText().contains("Sent"));
    }

    @Test
    public void shareTextLinksTheItem() {
        // A share URN yields the item's title, a separator and a deep link rebuilt as an agenda id
        // URN under the app's scheme. Plain text that is not a URN becomes the title and is
        // followed by the EP_APP_NAME define.
        String text = ShareActivity.CreateTweetWithLink("urn:norbera:all:share:agenda:1002");
        assertTrue(text, text.startsWith("Neural Plasticity Symposium - ") && text.endsWith(" norberasfn18://urn:norbera:all:agenda:id:1002"));
        // the session screen shares its title
        assertEquals("Neural Plasticity Symposium - " + App.data().getDefine("EP_APP_NAME"), ShareActivity.CreateTweetWithLink("Neural Plasticity Symposium"));
    }

    @Test
    public void addMeetingIsPrefilledFromTheExhibitorAndSaved() {
        // CreateIntent builds the add-meeting Intent without starting it. The exhibitor id
        // pre-fills the title and location fields from that exhibitor's record.
        Intent intent = NorbeRaLaunchFactory.CreateIntent(home, "urn:norbera:all:add_meeting:exhibitor_id:3001", null);
        DateTimeActivity act = open(intent);
        View root = act.getWindow().getDecorView();
        assertEquals("Brightlab Imaging", ((EditText) find(root, EditText.class, "meetingtitle")).getText().toString());
        assertEquals("Booth 1", ((EditText) find(root, EditText.class, "location")).getText().toString());
        Spinner days = find(root, Spinner.class, "date");
        // The date spinner offers five entries, and index 4 holds the last event day.
        assertEquals(5, days.getAdapter().getCount());
        assertEquals("11/07/2018", days.getAdapter().getItem(4));

        ((EditText) find(root, EditText.class, "start")).setText("11:00");
        ((EditText) find(root, EditText.class, "stop")).setText("10:30");
        // A stop time earlier than the start time must keep the screen open. After the stop time
        // is corrected and spinner index 1 is chosen, save finishes with RESULT_OK, returns that
        // date and stores a meeting reservation keyed by date and start time.
        click(act, "save");
        assertFalse(act.isFinishing());
        ((EditText) find(root, EditText.class, "stop")).setText("11:30");
        days.setSelection(1);
        click(act, "save");
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("11/04/2018", shadowOf(act).getResultIntent().getStringExtra("date"));
        assertTrue(up.GetItem("meeting", "reservation", "11/04/2018 11:00").GetVal().contains("Brightlab Imaging"));
    }

    @Test
    public void uploadsPostsTheTextToTheContentServer() throws Exception {
        File dir = Files.createTempDirectory("server").toFile();
        // Serves uploads on the port taken from the ROOT_DOMAIN define and writes them into the
        // temp directory. It is stopped in finally so a failure does not leave the port bound for
        // later tests.
        stubs.ContentServer.start(new java.net.URL(App.data().getDefine("ROOT_DOMAIN")).getPort(), dir);
        try {
            UploadsActivity act = open("urn:norbera:all:uploads::");
            View root = act.getWindow().getDecorView();
            ((EditText) find(root, EditText.class, "text")).setText("My poster abstract");
            click(act, "upload");
            TextView result = find(root, TextView.class, "result");
            // The upload completes off the main thread. The loop polls up to 200 times at 50 ms,
            // about 10 seconds, idling the looper so the posted result text can appear.
            for (int i = 0; i < 200 && !result.getText().toString().startsWith("Uploaded"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(result.getText().toString(), result.getText().toString().startsWith("Uploaded. upload_"));
            // Exactly one file must land in the server's uploads folder, holding the posted text.
            File[] uploads = new File(dir, "uploads").listFiles();
            assertEquals(1, uploads.length);
            assertTrue(new String(Files.readAllBytes(uploads[0].toPath()), "UTF-8").contains("My poster abstract"));
        } finally {
            stubs.ContentServer.stop();
        }
    }
}
