/*
 * Builds the user's own contact card as a MECARD string and shows it as a square black-and-white
 * QR bitmap under a header. SetHandler makes the activity the item-view handler of a
 * DefinesBasicView. DefinesBasicViewItemView then calls MyMECard and, if it is not empty,
 * CreateQRBitmap. A profile without a name gets a text message instead, and an encoding failure is
 * only logged.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.Data.UserData;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

/**
 * Shows my contact (from my user row) as a MECARD QR code for another attendee to scan.
 */
public class QRSendActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
	private static final String TAG = "QRSendActivity";

	// My contact card; "" when the profile has no name.
	public static String MyMECard() {
		UserProfile up = App.data().getUserProfile();
		UserData ud = new UserData();
		// An unknown own id, or both names empty, returns "" so the screen shows the no-name text
		// rather than an empty card.
		if (!up.GetUserDataFromId(up.GetMyId(), ud) || (ud.GetFirstName().equals("") && ud.GetLastName().equals("")))
			return "";
		MECard card = new MECard();
		card.SetName(ud.GetFirstName(), ud.GetLastName());
		return card.Encode(-1);
	}

	public static Bitmap CreateQRBitmap(String text, int size) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// Row-major order: module (x, y) goes to index y*size+x, so with size 240 the module (3,
		// 2) lands at 483.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected DefinesView SetHandler(DefinesView root) {
		// Reuses root when it already is a DefinesBasicView, otherwise starts a fresh one.
		DefinesBasicView body = root instanceof DefinesBasicView ? (DefinesBasicView) root : new DefinesBasicView();
		body.SetHandler(this);
		return HeaderOver(EPLocal.getString(104), body);
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	public View DefinesBasicViewItemView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		String mecard = MyMECard();
		if (mecard.equals("")) {
			TextView tv = new TextView(this);
			tv.setTextColor(Color.BLACK);
			tv.setText(EPLocal.getString(86));
			layout.addView(tv);
			return layout;
		}
		try {
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(CreateQRBitmap(mecard, EPUtility.DP(240)));
			layout.addView(iv);
		} catch (WriterException e) {
			// The layout is still returned, white and without an image.
			LogUtil.e(TAG, "QR encode failed: " + e.getLocalizedMessage());
		}
		return layout;
	}
}
