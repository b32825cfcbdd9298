package com.norbera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbera.common.Activity.SplashActivity;
import com.norbera.sfn18.NorbeRaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start command (README "Start"), not a test: runs the app as Android would, the launcher intent on a fresh
 * install or -Durn=... as the deep link norberasfn18://urn, with the content server up; follows every screen the
 * app starts, then saves the top screen as -Dpng=... (default target/screen.png) and prints its visible text.
 * -Dtap=<text> presses what shows that text once the screens have settled (a button, or a list row), as a user would,
 * and follows on. The device has a camera (permission granted) whose preview is the image -Dqr.camera.image=<file>.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        stubs.ContentServer.start(stubs.ContentServer.DEFAULT_PORT, new File(stubs.ContentServer.DEFAULT_DIR));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
            String tap = System.getProperty("tap", "");
            String urn = System.getProperty("urn", "");
            Intent intent = urn.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("norberasfn18://" + urn));
            intent.setClass(RuntimeEnvironment.getApplication(), NorbeRaMain.class);
            ArrayList<Activity> shown = new ArrayList<Activity>();
            while (intent != null) {
                System.out.println("start: " + intent);
                if (intent.getComponent() == null) break; // an outside app (browser, mail, ...)
                Activity top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                shown.add(top);
                surfaceCreated(top.getWindow().getDecorView());
                // the splash loads the data on its own thread; other screens may load in the background too
                intent = nextStarted(top instanceof SplashActivity ? 60000 : 2000);
                View pressed = null;
                for (int i = shown.size() - 1; i >= 0 && pressed == null && intent == null && !tap.isEmpty(); i--) // the top screen first, then those an overlay shows
                    pressed = shown.get(i).isFinishing() ? null : find(shown.get(i).getWindow().getDecorView(), tap);
                if (pressed != null) {
                    System.out.println("tap: " + tap);
                    tap = "";
                    press(pressed);
                    intent = nextStarted(5000);
                }
            }
            // -Dwait=<seconds>: the app runs on that long (its update check comes 15 s after the start)
            for (int s = 0; s < Integer.getInteger("wait", 0); s++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            // the screen: the top live activity, over the ones beneath while it is translucent (an overlay)
            Activity last = shown.get(shown.size() - 1);
            shown.removeIf(a -> a.isFinishing() && a != last);
            int from = shown.size() - 1;
            while (from > 0 && shown.get(from).obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false)) from--;
            for (Activity a : shown) pageFinished(a.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
            View bottom = shown.get(from).getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (Activity a : shown.subList(from, shown.size())) {
                System.out.println("screen: " + a.getClass().getName());
                a.getWindow().getDecorView().draw(canvas);
                print(a.getWindow().getDecorView());
            }
            File png = new File(System.getProperty("png", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            stubs.ContentServer.stop();
        }
    }

    /** Runs the main looper as time passes, until the app starts a screen or ms have passed. */
    private static Intent nextStarted(long ms) throws InterruptedException {
        Intent intent = null;
        long end = System.currentTimeMillis() + ms;
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delayed posts come due as time passes
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Android creates a SurfaceView's surface once its window shows: tell the holder's callbacks. */
    private static void surfaceCreated(View v) {
        if (v instanceof SurfaceView) {
            for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
                c.surfaceCreated(((SurfaceView) v).getHolder());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceCreated(((ViewGroup) v).getChildAt(i));
        }
    }

    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A press on v: the row of the list that holds it, else the first clickable view from v up. */
    private static void press(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
    }

    /** Robolectric loads no page: tell each WebView's client that its page has finished, as Android would. */
    private static void pageFinished(View v) {
        if (v instanceof WebView && shadowOf((WebView) v).getWebViewClient() != null) {
            shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, ((WebView) v).getUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pageFinished(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            System.out.println("  WebView: " + (d == null ? shadowOf((WebView) v).getLastLoadedUrl() : (d.baseUrl == null ? "" : d.baseUrl + " ") + "data:"
                    + d.data.replaceAll("(?s)<!--.*?-->|<(script|style|title).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ")));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
