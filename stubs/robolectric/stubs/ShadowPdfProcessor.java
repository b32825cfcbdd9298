// Stand-in for the device's PDF engine (pdfium, reached through android.graphics.pdf.PdfProcessor under PdfRenderer),
// which Robolectric does not have: a Robolectric shadow that reads the page count (/Type /Page objects) and the page
// size (the first MediaBox, in points) from the file; a rendered page stays as the caller prepared the bitmap (blank
// paper). Registered in src/test/resources/robolectric.properties.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");
    private int pages;
    private int width;
    private int height;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
            pages++;
        }
        Matcher box = MEDIA_BOX.matcher(pdf);
        if (!pdf.startsWith("%PDF-") || pages == 0 || !box.find()) {
            throw new IOException("file not in PDF format or corrupted");
        }
        width = (int) (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
        height = (int) (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
    }

    @Implementation
    protected int getNumPages() {
        return pages;
    }

    @Implementation
    protected int getPageWidth(int page) {
        return width;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return height;
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean showAnnotations) {
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
