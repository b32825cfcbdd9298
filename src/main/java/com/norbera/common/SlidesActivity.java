/*
 * Downloads an xpub slide set named by the "url" extra and shows its images stacked in a scroll
 * view. The view is built first with a loading placeholder. Once the views exist, the xpub is
 * added to the image download library and a handler is registered on it. The slides are drawn as
 * soon as the files are local, either at once or when the download finishes, and a failed download
 * shows a message and closes the screen.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;

/**
 * The slides of an .xpub ("url", media "uid"): the xpub and the slide images it names are
 * downloaded through the image DownloadLibrary, then shown one under the other.
 */
public class SlidesActivity extends NorbeRaDefinesActivity {
    private String url = "";
    private DownloadLibraryXpub xpub = null;
    private LinearLayout slides = null;

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        // Without a url there is nothing to fetch, so a null or empty extra returns false.
        return url != null && !url.equals("");
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        return HeaderOver(App.data().defines().getActivityTitle("Slides"), new DefinesView() {
            @Override
            protected boolean FillsHeight() {
                return true;
            }

            @Override
            public View BuildView(Context context) {
                // Kept in a field so that ShowSlides can replace the placeholder later.
                slides = new LinearLayout(context);
                slides.setOrientation(LinearLayout.VERTICAL);
                TextView loading = new TextView(context);
                loading.setText("Loading ...");
                slides.addView(loading);
                ScrollView scroll = new ScrollView(context);
                scroll.addView(slides);
                return ApplyStyle(scroll);
            }
        });
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        // This runs after the views are built, so slides is already set before ShowSlides can
        // touch it.
        xpub = App.data().getDownloadLibraryManager().getImageLibrary().AddXpubLibrary(url);
        xpub.Register(new UrlDownloadHandler(url) {
            @Override
            protected void Loaded() {
                ShowSlides();
            }

            @Override
            protected void Failed() {
                Toast.makeText(SlidesActivity.this, EPLocal.getString(41), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // When the files are already local, the slides are shown at once rather than waiting on
        // the handler.
        if (xpub.GetLocal()) {
            ShowSlides();
        }
        return true;
    }

    private void ShowSlides() {
        // Clearing removes the placeholder and any earlier images, so a second call rebuilds the
        // list instead of doubling it.
        slides.removeAllViews();
        for (int i = 0; i < xpub.GetNumItems(); i++) {
            ImageView image = new ImageView(this);
            // Lets each image keep its aspect ratio as it is sized to fit.
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(xpub.GetItem(i).GetFilePath()));
            slides.addView(image);
        }
    }
}
