package com.norbera.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norbera.common.Activity.NorbeRaActivity;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A PDF named by "url" (http), or by "urn" (urn:...:pdf:<activity>:<media id or file>) or "uid" (a media
 * id): a web PDF goes to the device's PDF viewer, a file of the event folder is shown page by page.
 */
public class PdfActivity extends NorbeRaActivity {
    private static final String TAG = "PdfActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = GetSource();
        if (EPUtility.IsHTTP(source)) {
            ShowWebPdf(source);
        } else {
            ShowPages(new File(source));
        }
    }

    /** The http URL or the event-folder path of the PDF. */
    protected String GetSource() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url != null && !url.equals("")) {
            return url;
        }
        String name = intent.getStringExtra("uid");
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        String urn = intent.getStringExtra("urn");
        if (urn != null && EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids)) {
            name = ids.get(0);
        }
        name = name == null ? "" : name;
        MediaData md = new MediaData();
        EPTable media = App.data().getTable("media");
        if (media != null && media.GetTableData(name, md) && !md.GetURL().equals("")) {
            name = md.GetURL();
        }
        return EPUtility.IsHTTP(name) ? name : FilesUtil.getDir() + name;
    }

    protected void ShowWebPdf(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NorbeRaLaunchFactory.LaunchExternalWebIntent(this, url);
        }
        finish();
    }

    /** Renders every page to the screen width, one under the other. */
    protected void ShowPages(File file) {
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            LinearLayout pages = new LinearLayout(this);
            pages.setOrientation(LinearLayout.VERTICAL);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
            fd.close();
            ScrollView scroll = new ScrollView(this);
            scroll.setBackgroundColor(Color.GRAY);
            scroll.addView(pages);
            setContentView(scroll);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "Unable to open " + file + ": " + e.getLocalizedMessage());
            ShowError();
        }
    }

    protected void ShowError() {
        Toast.makeText(this, "Unable to open the document.", Toast.LENGTH_SHORT).show();
        finish();
    }
}
