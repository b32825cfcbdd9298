package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbera.common.Utils.LogUtil;

/**
 * Drives QRActivity's scan: asks the camera for a preview frame, decodes it with zxing core and
 * hands a found code to QRActivity.onDecode. Frames arrive as msg.obj = luminance (YUV) bytes,
 * arg1 = width, arg2 = height.
 */
public class QRActivityHandler extends Handler {
	private static final String TAG = "QRActivityHandler";
	public static final int DECODE = 1;
	// Autofocus replies to QRActivity's requestAutoFocus calls (first focus, periodic refocus).
	public static final int AUTO_FOCUS_START = 1000;
	public static final int AUTO_FOCUS_REFRESH = 10;
	private static final int RETRY_DELAY_MS = 100;

	private final QRActivity activity;
	private final QRCodeReader reader = new QRCodeReader();
	private boolean bDecoding = false;

	public QRActivityHandler(QRActivity activity) {
		this.activity = activity;
	}

	// Starts (or restarts after a found code) asking for frames until one decodes.
	public void StartDecoding() {
		bDecoding = true;
		removeMessages(DECODE);
		CameraManager.get().requestPreviewFrame(this, DECODE);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE:
			if (!bDecoding)
				return;
			Result result = msg.obj instanceof byte[] ? decode((byte[]) msg.obj, msg.arg1, msg.arg2) : null;
			if (result != null) {
				bDecoding = false;
				activity.onDecode(result);
			} else {
				postDelayed(new Runnable() {
					public void run() {
						if (bDecoding)
							CameraManager.get().requestPreviewFrame(QRActivityHandler.this, DECODE);
					}
				}, RETRY_DELAY_MS);
			}
			break;
		case AUTO_FOCUS_START:
		case AUTO_FOCUS_REFRESH:
			LogUtil.d(TAG, "autofocus done: " + msg.obj);
			break;
		}
	}

	private Result decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
