/*
 * Reads the image name after "image=" in the "urn" extra, looks it up first as a drawable resource
 * and otherwise as a bitmap through FilesUtil, and shows it stretched over a transparent window
 * until a tap finishes the activity.
 */
package com.norbera.common.Activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norbera.common.Utils.FilesUtil;

/** Shows the image of "urn:norbera:all:overlay:transparent:image=<name>" over the screen; a tap closes it. */
public class OverlayActivity extends NorbeRaActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String urn = getIntent().getStringExtra("urn");
        // A missing URN, or one without "image=", gives an empty name;
        // "urn:norbera:all:overlay:transparent:image=banner" gives "banner".
        int at = urn == null ? -1 : urn.indexOf("image=");
        String name = at < 0 ? "" : urn.substring(at + "image=".length());

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // A result of 0 means no drawable matched, so the same name is loaded as a bitmap instead.
        int res = FilesUtil.getDrawableResourceWithOptions(name, true);
        if (res != 0) {
            image.setImageResource(res);
        } else {
            image.setImageBitmap(FilesUtil.getBitmap(name));
        }
        image.setOnClickListener(this);
        setContentView(image);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
