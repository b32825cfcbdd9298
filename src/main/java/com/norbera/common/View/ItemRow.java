/*
 * Builds the shared list row in code: a horizontal layout of a fixed-size icon, a title and
 * subtitle column that takes the spare width, and a marks text at the end. Subclasses create one
 * holder per row and tag the root with it, so adapters can find it on recycling, then fill it with
 * Set, SetIcon and SetMarks. Images arrive through ImageReceiver, and the callback applies them on
 * the main thread and tells the handler which row changed.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ImageDisplayer;
import com.norbera.common.ImageReceiver;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPUtility;

/**
 * The common list row: icon, title, subtitle and the user's marks (liked, noted, scheduled). The
 * row's tag is its holder, so a recycled row of the same kind is refilled, not rebuilt.
 */
class ItemRow implements ImageReceiver.ImageReceivedCallback {
    /**
     * This is either the given layout or a new LinearLayout, and it is the view handed back to the
     * list either way.
     */
    final LinearLayout root;
    final ImageView icon;
    final TextView title;
    final TextView subtitle;
    final TextView marks;
    /**
     * May be null; it is package-visible so CreateView methods can swap it on a recycled row.
     */
    EPListItemHandler mHandler;
    /**
     * Holds the id from the last SetIcon call; the image callback reads it.
     */
    private String mId = "";

    ItemRow(Context context, LinearLayout layout, EPListItemHandler handler) {
        root = layout != null ? layout : new LinearLayout(context);
        mHandler = handler;
        int pad = EPUtility.DP(10);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumHeight(EPUtility.DP(56));

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(icon, new LinearLayout.LayoutParams(EPUtility.DP(44), EPUtility.DP(44)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        subtitle = new TextView(context);
        subtitle.setTextSize(13);
        subtitle.setTextColor(Color.DKGRAY);
        texts.addView(subtitle);
        // Width 0 with weight 1 gives the text column all the width the icon and marks leave.
        root.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        marks = new TextView(context);
        marks.setTextSize(16);
        marks.setTextColor(Color.parseColor("#D08000"));
        root.addView(marks);
        // CreateView methods use this tag to recognise and reuse the holder.
        root.setTag(this);
    }

    void Set(String t, String sub) {
        title.setText(t == null ? "" : t);
        subtitle.setText(sub == null ? "" : sub);
        // A null or empty subtitle is hidden rather than left as a blank line.
        subtitle.setVisibility(sub == null || sub.equals("") ? View.GONE : View.VISIBLE);
    }

    /** Star = liked, pencil = noted, tick = in the schedule. */
    void SetMarks(boolean liked, boolean noted, boolean scheduled) {
        // The order is tick, star, pencil; liked and scheduled gives "✓★", and nothing set gives
        // an empty string, which clears marks on a recycled row.
        marks.setText((scheduled ? "\u2713" : "") + (liked ? "\u2605" : "") + (noted ? "\u270E" : ""));
    }

    void SetMarks(String table, String id) {
        // A note counts when noteGet returns non-empty text; the schedule is looked up only for
        // the agenda table.
        SetMarks(UserProfileHelper.itemExists(table, "like", id), !UserProfileHelper.noteGet(table, id).equals(""),
                table.equals("agenda") && UserProfileHelper.itemExists(table, "schedule", id));
    }

    /** Shows an image path (event file or http) when it names an image, else the default drawable. */
    void SetIcon(String path, String defaultDrawable, String id) {
        // The row's id is stored first, so the image callback reports this row.
        mId = id;
        icon.setVisibility(View.VISIBLE);
        // The path is lower-cased first, so "Logo.JPG?v=2" matches; "page.html" or null passes
        // null, and the loader falls back to the default drawable.
        boolean isImage = path != null && path.toLowerCase().matches(".*\\.(png|jpe?g|gif)(\\?.*)?$");
        ImageReceiver.Load(isImage ? path : null, icon, defaultDrawable, this, true);
    }

    @Override
    public void onImageReceived(final ImageDisplayer image) {
        // The id is read when the callback fires and is carried into the posted task.
        final String id = mId;
        // Applying the image and calling the handler are posted to the main looper, since the
        // image may arrive on another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                image.run();
                if (mHandler != null) mHandler.onListItemImageUpdate(id);
            }
        });
    }
}
