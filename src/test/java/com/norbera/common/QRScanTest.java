/*
 * Tests the QR scanning flow and MECARD parsing under Robolectric. startApp, which the other test
 * classes also call, clears SplashActivity's static started flag by reflection and reruns Startup
 * on reset data. The @Before method then enables the camera feature, grants the CAMERA permission
 * and registers a shadow camera so QRActivity can open one. Decoding is driven either by a PNG
 * whose path is set in the qr.camera.image property before surfaceCreated is called, or by calling
 * onDecode directly with a ZXing Result.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.PermissionRequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QRScanTest {

    /**
     * The static bStarted flag outlives a single test in the same JVM. It is cleared before
     * resetData and Startup so every test begins from freshly loaded data.
     */
    public static void startApp() throws Exception {
        java.lang.reflect.Field started = com.norbera.common.Activity.SplashActivity.class.getDeclaredField("bStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        App.resetData();
        com.norbera.common.Activity.SplashActivity.Startup(App.getAppContext());
    }

    @Before
    public void camera() throws Exception {
        startApp();
        // Camera feature, permission, and camera id 0 with a sensor orientation of 90 degrees.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        android.hardware.camera2.CameraManager cm = (android.hardware.camera2.CameraManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", cc);
    }

    /**
     * Starts the scanner directly, with the receive-mode QR URN in its url extra.
     */
    private QRActivity scanner() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QRActivity.class);
        i.putExtra("url", "urn:norbera:all:qr:type:receive");
        return Robolectric.buildActivity(QRActivity.class, i).setup().get();
    }

    @Test
    public void scannedUrnImageOpensTheScreenAndIsInTheHistory() throws Exception {
        String urn = "urn:norbera:all:event:find:cancel";
        // Renders the URN as a 200 by 200 QR matrix, with set modules black (0) and the rest
        // white, and saves it as a PNG.
        BitMatrix m = new QRCodeWriter().encode(urn, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        System.setProperty("qr.camera.image", f.getPath());

        MainTabsActivity home = Robolectric.buildActivity(MainTabsActivity.class, new Intent()).setup().get();
        // The qr URN opens the history screen, and its receive button starts the scanner.
        // surfaceCreated plus a looper idle lets the decode run and start EventFindActivity.
        assertTrue(NorbeRaLaunchFactory.LaunchURN(home, "urn:norbera:all:qr::"));
        Intent historyIntent = shadowOf(home).getNextStartedActivity();
        QRHistoryActivity history = Robolectric.buildActivity(QRHistoryActivity.class, historyIntent).setup().get();
        history.getWindow().getDecorView().findViewWithTag("receive").performClick();
        QRActivity act = Robolectric.buildActivity(QRActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        act.surfaceCreated(new SurfaceView(act).getHolder());
        ShadowLooper.idleMainLooper();

        assertEquals("com.norbera.common.Activity.EventFindActivity",
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // A new history screen built from the same Intent reloads its entries. Group 1 now holds
        // the single scanned URN, whose text is the row's second child.
        history = Robolectric.buildActivity(QRHistoryActivity.class, historyIntent).setup().get();
        assertEquals(1, history.NumDefinesExpListViewItems(1));
        View row = history.GetExpListViewAdapter().getChildView(1, 0, true, null, null);
        assertEquals(urn, ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
    }

    @Test
    public void mecardAddsAContactAndAnInvalidUrnIsRefused() {
        QRActivity act = scanner();
        act.onDecode(new Result("MECARD:N:Doe,Jane;EMAIL:jane@example.org;;", null, null, BarcodeFormat.QR_CODE));
        // button1 is the dialog's positive button; accepting it stores the card under last:first.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(App.data().getUserProfile().ItemExists("contact", "mecard", "Doe:Jane"));

        act = scanner();
        // An agenda URN with an empty id is refused with a toast.
        act.onDecode(new Result("urn:norbera:all:agenda:id:", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        assertEquals("Invalid URN.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpCodeOpensTheWebScreenAndIsRecorded() {
        QRActivity act = scanner();
        // An http code opens an ACTION_VIEW Intent and is saved as a scanned profile item. The
        // first item returned must be this one.
        act.onDecode(new Result("http://example.org/poster", null, null, BarcodeFormat.QR_CODE));
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.org/poster", web.getDataString());
        java.util.ArrayList<com.norbera.common.Data.UserProfileItem> scanned = new java.util.ArrayList<>();
        App.data().getUserProfile().GetItemsOfType("scanned", scanned);
        assertEquals("http://example.org/poster", scanned.get(0).GetVal());
    }

    @Test
    public void interruptedCameraPermissionRequestCountsAsCancelled() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.REQUEST, Manifest.permission.CAMERA)
                .putExtra(PermissionRequestActivity.HANDLING, PermissionRequestActivity.RETURN_RESULT);
        PermissionRequestActivity act = Robolectric.buildActivity(PermissionRequestActivity.class, i).setup().get();
        // Empty permission and result arrays, as delivered when a request is interrupted, must
        // finish the screen with RESULT_CANCELED.
        act.onRequestPermissionsResult(PermissionRequestActivity.RETURN_RESULT, new String[0], new int[0]);
        assertTrue(act.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }

    @Test
    public void mecardKeepsEscapedSeparatorsAndWritesOnlyAskedFields() {
        MECard card = new MECard();
        // Backslash escapes keep a semicolon or comma inside a value, and the first part of N is
        // the last name. Encode with argument 1 writes N and TEL but not ORG, and escapes the
        // semicolon again.
        assertTrue(card.Decode("MECARD:N:O\\;Brien,Pat;ORG:A\\, B;TEL:123;;"));
        assertEquals("O;Brien", card.GetLastName());
        assertEquals("A, B", card.Get("ORG"));
        assertEquals("MECARD:N:O\\;Brien,Pat;TEL:123;;", card.Encode(1));
        // Text without the MECARD prefix fails to decode, and an empty card's getters return empty
        // strings rather than null.
        assertFalse(new MECard().Decode("http://example.org"));
        assertEquals("", new MECard().GetFirstName());
    }
}
