// Stand-in for zxing's Android camera driver (com.google.zxing.client.android.camera.CameraManager, not in zxing core).
// There is no camera device: the preview is the still image in the file named by the system property
// "qr.camera.image", else by the default SharedPreferences key "qr.camera.image"; openDriver loads it.
// requestPreviewFrame(handler, what) delivers a Message with what, arg1 = width, arg2 = height and
// obj = byte[] luminance (one byte a pixel, row by row), the Y plane of a camera preview frame: decode it with
// new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false).
// requestAutoFocus(handler, what) delivers what with obj Boolean.TRUE 1.5 s later, as the camera's focus callback.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    public static final String IMAGE_SETTING = "qr.camera.image";
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private byte[] frame;
    private int width;
    private int height;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null)
            cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    // The image file is taken as upright whatever the sensor orientation.
    public void setOrientation(int degrees) {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_SETTING);
        if (path == null)
            path = PreferenceManager.getDefaultSharedPreferences(context).getString(IMAGE_SETTING, null);
        if (path == null)
            throw new IOException("No camera image set (" + IMAGE_SETTING + ")");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IOException("Cannot read camera image " + path);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        frame = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((((p >> 16) & 0xff) + 2 * ((p >> 8) & 0xff) + (p & 0xff)) / 4);
        }
    }

    public void closeDriver() {
        frame = null;
        previewing = false;
    }

    public void startPreview() {
        previewing = frame != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing && handler != null)
            handler.obtainMessage(what, width, height, frame).sendToTarget();
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (previewing && handler != null)
            handler.sendMessageDelayed(handler.obtainMessage(what, Boolean.TRUE), AUTOFOCUS_INTERVAL_MS);
    }
}
