package com.norbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start command (README "Start"), not a test: runs the app as Android would, the launcher intent on a fresh
 * install or -Durn=... as the deep link norberasfn18://urn, with the content server up; follows every screen the
 * app starts, then saves the top screen as -Dpng=... (default target/screen.png) and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        stubs.ContentServer.start(stubs.ContentServer.DEFAULT_PORT, new File(stubs.ContentServer.DEFAULT_DIR));
        try {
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
                intent = null;
                // the splash loads the data on its own thread; other screens may load in the background too
                long end = System.currentTimeMillis() + (top instanceof SplashActivity ? 60000 : 2000);
                while (intent == null && System.currentTimeMillis() < end) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // delayed posts come due as time passes
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
