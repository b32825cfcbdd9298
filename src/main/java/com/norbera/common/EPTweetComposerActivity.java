/*
 * Builds a screen with a multi-line text box, prefilled from the extra, and two buttons, Tweet and
 * Cancel, that onClick tells apart by their tags. Tweet hands the trimmed text to the upload
 * service; Cancel stops the service and closes the screen. The helper's receiver is registered
 * once the views exist and unregistered in onDestroy.
 */
package com.norbera.common;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTwitterHelper;
import com.norbera.common.Utils.EPUtility;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;

/**
 * Composes a tweet (prefilled from EXTRA_TWEET_TEXT) and hands it to the tweet upload service;
 * EPTwitterHelper hears its broadcasts and tells the user how it went.
 */
public class EPTweetComposerActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    private EPTwitterHelper mTwitterHelper = null;
    private EditText mEdit = null;

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        mTwitterHelper = new EPTwitterHelper(this, this);
        mTwitterHelper.registerReceiver();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The helper is still null if BuildActivityAfterViewsCreated never ran, and this check
        // covers that case.
        if (mTwitterHelper != null)
            mTwitterHelper.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesBasicView body = new DefinesBasicView();
        body.SetHandler(this);
        return HeaderOver("Tweet", body);
    }

    public View DefinesBasicViewItemView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 16 dp on every side, converted to pixels by DP.
        int pad = EPUtility.DP(16);
        layout.setPadding(pad, pad, pad, pad);
        mEdit = new EditText(this);
        mEdit.setTag("tweet_text");
        mEdit.setMinLines(3);
        String text = getIntent().getStringExtra("EXTRA_TWEET_TEXT");
        mEdit.setText(text == null ? "" : text);
        layout.addView(mEdit);
        // Each pair is a button's tag and label; the Cancel label comes from the localized string
        // table.
        String[][] buttons = {{"tweet", "Tweet"}, {"cancel", EPLocal.getString(13)}};
        for (String[] b : buttons) {
            Button button = new Button(this);
            button.setTag(b[0]);
            button.setText(b[1]);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        if ("tweet".equals(v.getTag())) {
            // The screen stays open after Tweet; the outcome arrives later through the helper's
            // receiver.
            TweetUploadService.upload(this, mEdit.getText().toString().trim());
        } else if ("cancel".equals(v.getTag())) {
            TweetUploadService.cancel(this);
            finish();
        } else {
            super.onClick(v);
        }
    }
}
