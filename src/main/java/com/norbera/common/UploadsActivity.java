/*
 * Builds a form inside a white scroll view: a title, a text, an upload button and a result line. A
 * click posts the text through HttpConnection with mHandler, which receives the start, success and
 * error messages on the main looper and writes them into the result line. The view must be built
 * before any click or message arrives, because onClick and the handler use the fields it sets.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPUtility;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Uploads a text to the content server (ROOT_DOMAIN + "uploads/"): a multipart post through
 * HttpConnection with confid, userid and title as fields and the text as the attachment "file";
 * the server's answer (or the error) is shown below.
 */
public class UploadsActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    private EditText mTitle = null;
    private EditText mText = null;
    private TextView mResult = null;

    /**
     * Bound to the main looper so HttpConnection's messages can update mResult whatever thread
     * sends them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == HttpConnection.DID_START) {
                mResult.setText("Uploading...");
            } else if (msg.what == HttpConnection.DID_SUCCEED) {
                // On success msg.obj is read as a map of string lists whose "connData" entry holds
                // the answer. A missing or empty entry shows just "Uploaded. ".
                List<String> body = ((Map<String, List<String>>) msg.obj).get("connData");
                mResult.setText("Uploaded. " + (body == null || body.isEmpty() ? "" : body.get(0)));
            } else if (msg.what == HttpConnection.DID_ERROR) {
                mResult.setText("Upload failed: " + msg.obj);
            }
        }
    };

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        DefinesBasicView body = new DefinesBasicView();
        body.SetHandler(this);
        return HeaderOver("Uploads", body);
    }

    public View DefinesBasicViewItemView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = EPUtility.DP(16);
        layout.setPadding(pad, pad, pad, pad);
        mTitle = new EditText(this);
        mTitle.setTag("title");
        mTitle.setHint("Title");
        layout.addView(mTitle);
        mText = new EditText(this);
        mText.setTag("text");
        mText.setHint("Text");
        mText.setMinLines(4);
        layout.addView(mText);
        Button upload = new Button(this);
        // The tag routes clicks: onClick acts on "upload" and passes every other view to the
        // superclass.
        upload.setTag("upload");
        upload.setText("Upload");
        upload.setOnClickListener(this);
        layout.addView(upload);
        mResult = new TextView(this);
        mResult.setTag("result");
        mResult.setTextColor(Color.BLACK);
        layout.addView(mResult);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(layout);
        return scroll;
    }

    @Override
    public void onClick(View v) {
        if ("upload".equals(v.getTag())) {
            String text = mText.getText().toString();
            // Blank or whitespace-only text sends nothing and leaves the result line as it was.
            if (text.trim().equals(""))
                return;
            // Field names and values are paired by position, so the two lists must keep the same
            // order. The title may be empty, and the text itself goes as the attachment "file".
            new HttpConnection(mHandler).post(App.data().defines().getDomain() + "uploads/",
                    Arrays.asList("confid", "userid", "title"),
                    Arrays.asList(App.data().getCurrentConfid(), App.data().getUserProfile().GetMyId(), mTitle.getText().toString()),
                    text, "file");
        } else {
            super.onClick(v);
        }
    }
}
