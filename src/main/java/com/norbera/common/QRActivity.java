/*
 * Scans QR codes with the camera and acts on the decoded text. BeforeActivityCreated reads the
 * launch extras to pick receive-only or send mode, checks for a camera and asks for permission.
 * DefinesBasicViewItemView then builds the preview layout and the QRActivityHandler. onResume and
 * the surface callbacks open the camera driver and call startReceiveViewer to start preview,
 * autofocus and decoding. Decoded text reaches onDecode, which saves MECard contacts to the user
 * profile, forwards other text in contact mode, or hands URNs and web links to mRunInUI. onPause
 * closes the camera and cancels the pending runnables.
 */
package com.norbera.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbera.common.Activity.PermissionRequestActivity;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.ImageFindView;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class QRActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler, View.OnClickListener, SurfaceHolder.Callback
{
	private static final String TAG = "QRActivity";
	/**
	 * Request code that lets onActivityResult pick out the reply from the permission screen.
	 */
	private static final int RQ_CAMERA_PERM = 123;

	private boolean bContact = false;
	private boolean bHasSurface = false;
	private boolean bCameraAvailable = true;
	/**
	 * With no "url" extra the screen is receive-only and bSendOnly stays true. A "url" extra
	 * clears bSendOnly and sets bReceiveOnly only when its qr type is the single token "receive".
	 */
	private boolean bReceiveOnly = false;
	private boolean bSendOnly = true;

	/**
	 * Target chosen by onDecode and read later by mRunInUI on the UI thread.
	 */
	private String mQrUrl = "";
	
	/**
	 * Replaced on every decode; the note dialog's button encodes whatever card this field holds
	 * when it is pressed.
	 */
	private MECard mMeCard;
	
	private DefinesBasicView definesBasicView = null;

	private ImageFindView qrImageView = null;
	private SurfaceHolder mHolder = null;
	private QRActivityHandler mQrActivityHandler = null;

	/**
	 * Keeps startReceiveViewer from posting a second refocus loop; onPause clears it so the next
	 * resume starts one again.
	 */
	private boolean bUpdateFocus = false;
	Handler updateCameraHandler = new Handler();
	UpdateCameraRunnable updateCameraRunnable = new UpdateCameraRunnable();
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// If there are no extras the exception is caught and logged, and the flags keep their
		// defaults: bSendOnly true, bReceiveOnly false.
		try {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();

			bContact = extras.getBoolean("contact");

			String line = extras.getString("url");
			if (line != null) {
				bSendOnly = false;
				
				ArrayList<String> tokens = new ArrayList<String>();
				// Example: a url whose qr type parses to just "receive" gives receive-only; other
				// tokens leave both flags false.
				if (EPUtility.ParseURN(line, "qr", "type", tokens)) {
					if (tokens.size() == 1 && tokens.get(0).equals("receive"))
						bReceiveOnly = true;
				}
			} else {
				bReceiveOnly = true;
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + ex.getLocalizedMessage());
		}

		bCameraAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// Without a camera, send mode jumps to the send screen before closing. The method still
		// returns true and creates the MECard.
		if (!bCameraAvailable) {
			Toast.makeText(this, EPLocal.getString(296), Toast.LENGTH_SHORT).show();
			if (bSendOnly)
				NorbeRaLaunchFactory.LaunchQRSendActivity(this);
			finish();
		} else {
			// A missing permission is requested through PermissionRequestActivity, and
			// onActivityResult closes the screen if it is refused. Otherwise a hint toast is
			// shown.
			if (!checkCameraPermission()) {
				getCameraPermission();
			} else {
				Toast.makeText(this, EPLocal.getString(266), Toast.LENGTH_LONG).show();
			}
		}

		mMeCard = new MECard();
		return true;
	}

	private boolean checkCameraPermission() {
		boolean permission = true;

		// Below API 23 permissions are granted at install, so the method returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		}
		return permission;
	}

	private void getCameraPermission() {
		Intent i = new Intent(this, PermissionRequestActivity.class);
		i.putExtra("request", Manifest.permission.CAMERA);
		i.putExtra("handling", PermissionRequestActivity.RETURN_RESULT);

		startActivityForResult(i, RQ_CAMERA_PERM);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected boolean HasHandler()
	{
		return true;
	}
	
	/**
	 * Null until DefinesBasicViewItemView has created the handler.
	 */
	public Handler getQrActivityHandler()
	{
		return this.mQrActivityHandler;
	}
	
	/**
	 * Builds a vertical layout. A weight-1 camera area holds the SurfaceView with a transparent
	 * overlay that carries the ImageFindView. An optional weight-0 button row sits at the bottom.
	 */
	public View DefinesBasicViewItemView()
	{
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);

		RelativeLayout cameraLayout = new RelativeLayout(this);
		cameraLayout.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		
		SurfaceView mSurfaceView = new SurfaceView(this); 
		
		mHolder = mSurfaceView.getHolder();

		// Must run before any CameraManager.get() call below and in the camera lifecycle methods.
		CameraManager.init(getApplication());
		android.hardware.camera2.CameraManager manager = (android.hardware.camera2.CameraManager) 
				getSystemService(Context.CAMERA_SERVICE);

		int rotation = 0;
		try {
			// Takes the sensor orientation of the first camera id. If camera access fails,
			// rotation stays 0.
			CameraCharacteristics cameraChar =
					manager.getCameraCharacteristics(manager.getCameraIdList()[0]);

			rotation = cameraChar.get(CameraCharacteristics.SENSOR_ORIENTATION);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

		CameraManager.get().setOrientation (rotation);

		// Created here, so startReceiveViewer and getQrActivityHandler depend on this view having
		// been built first.
		mQrActivityHandler = new QRActivityHandler(this);
		// Transparent view -- add on top of surface
		
		cameraLayout.addView(mSurfaceView);
		mainLayout.addView(cameraLayout);

		LinearLayout barcodeLayout = new LinearLayout(this);
		barcodeLayout.setBackgroundColor(Color.TRANSPARENT);
		barcodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		barcodeLayout.setGravity(Gravity.CENTER);
		
		qrImageView = new ImageFindView(this);
		qrImageView.setBackgroundColor(Color.TRANSPARENT);
		barcodeLayout.addView(qrImageView);
		// Added after the SurfaceView so the overlay draws above the preview.
		cameraLayout.addView(barcodeLayout);

		// Receive-only gets no button row. When both flags are false the row is added with no
		// button in it.
		if (!bReceiveOnly) {
			LinearLayout buttonsLayout = new LinearLayout(this);
			buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
			buttonsLayout.setGravity(Gravity.BOTTOM);
			if (bSendOnly) {
				Button sendButton = new Button(this);
				sendButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
				sendButton.setText(EPLocal.getString(104));
				sendButton.setTag("send");
				sendButton.setOnClickListener(this);
				buttonsLayout.addView(sendButton);
			}
			mainLayout.addView(buttonsLayout);
		}

		return mainLayout;
	}

	/**
	 * Stacks a title header above the scanner view and registers this activity as that view's
	 * handler.
	 */
	protected DefinesView SetHandler(DefinesView view)
	{
		DefinesLinearView mainView = new DefinesLinearView(false);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, true);
		mDefinesTitleButtonHeaderView.SetTitle(EPLocal.getString(258));
		mainView.AddDefinesView(mDefinesTitleButtonHeaderView);

		this.definesBasicView = (DefinesBasicView) view;

		this.definesBasicView.SetHandler(this);
		mainView.AddDefinesView(this.definesBasicView);
		
		return mainView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK from the permission screen closes the scanner. Every
		// request code is still passed to super.
		if (requestCode == RQ_CAMERA_PERM) {
			if (resultCode != RESULT_OK) {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	/**
	 * Open failures are only logged, so the activity stays open without an opened driver.
	 */
	public void initCamera(SurfaceHolder surfaceHolder) 
	{
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			LogUtil.w(TAG, "IOException"+ioe.getLocalizedMessage());
		} catch (RuntimeException e) {
			LogUtil.w(TAG, "Unexpected error initializing camera"+e.getLocalizedMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}

	/**
	 * Called from onResume, surfaceCreated and the "receive" button. The refocus loop is posted
	 * only once, and decoding starts only after a surface exists.
	 */
	public void startReceiveViewer()
	{
		CameraManager.get().requestAutoFocus(this.mQrActivityHandler, 1000);
		CameraManager.get().startPreview();
		LogUtil.i(TAG, "receive");
		
		if (bUpdateFocus==false) {
			bUpdateFocus = true;
			updateCameraHandler.postDelayed(updateCameraRunnable, 5000);
		}

		if (bHasSurface) {
			mQrActivityHandler.StartDecoding();
		}
	}
	
	public void onClick(View v) 
	{
		// Dispatches on the view's tag string; unknown tags go to the base class.
		if (v.getTag().equals("QRHistory")) 
		{
			finish();
		} 
		else if (v.getTag().equals("receive")) 
		{
			startReceiveViewer();
		}
		else if (v.getTag().equals("send")) 
		{
			NorbeRaLaunchFactory.LaunchQRSendActivity(this);
		}
		else 
		{
			super.onClick(v);
		}
	}
	
	/**
	 * The positive button stores the encoded card under "mecard" with the same key and idx as the
	 * raw "scanned" entry, then closes the screen. A failed save shows a toast first.
	 */
	private void createReceiveNoteDialog(String fname, String lname, final String last_first, final String idx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setTitle(fname+" "+lname+" "+EPLocal.getString(221));
	
		builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				UserProfile profile = App.data().getUserProfile();
				boolean success = profile.AddWithPrivate(
						"contact",
						"mecard",
						last_first,
						idx,
						mMeCard.Encode(-1));
				
				if (success == false)
					Toast.makeText(App.getAppContext(), EPLocal.getString(222), Toast.LENGTH_SHORT).show();
				
				finish();
			}});

	    builder.show();
	}

	private void createScanBlockDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
		builder.setTitle(EPLocal.getString(513));
		
		builder.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.show();
	}

	protected boolean canScanContact()
	{
		// Scanning is refused only when both defines are "true" and the user is logged out.
		// Example: block "true", profile "true", logged out gives false.
		boolean canScan = !App.data().getDefine("EP_BLOCK_BADGE_SCAN").equals("true") ||
							!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") ||
							App.data().getUserProfile().IsLoggedIn();

		return canScan;
	}

	/**
	 * Checks run in order: MECard, contact mode, URL with an embedded URN, bare URN, then http. A
	 * blocked scan returns before the decoder restart, and its dialog closes the activity.
	 */
	public void onDecode(final Result result)
	{
		LogUtil.i(TAG, "handleDecode - ***************************************");
		String input = result.getText();
		mMeCard = new MECard();
		
		if (mMeCard.Decode(input)) 
		{
			if (!canScanContact())
			{
				createScanBlockDialog();
				return;
			}

			// Both names are required; otherwise a toast is shown and nothing is stored.
			if (mMeCard.GetLastName().equals("") ||
				mMeCard.GetFirstName().equals("")) {
				Toast.makeText(QRActivity.this, EPLocal.getString(86), Toast.LENGTH_SHORT).show();
			} else {
				// Key is "Last:First" truncated with a limit of 20, e.g. "Doe" and "Jane" give
				// "Doe:Jane".
				String lastname = mMeCard.GetLastName() + ":";
				String last_first = lastname + mMeCard.GetFirstName();
				last_first = EPUtility.truncateWhenUTF8(last_first, 20);
				final UserProfile profile = App.data().getUserProfile();
				boolean exists = profile.ItemExists(
						"contact",
						"mecard",
						last_first);

				// Only contacts not yet stored are saved: the raw text goes under "scanned" keyed
				// by a time idx. The note dialog appears only if that save succeeds.
				if (exists == false) {
					final String idx = UserProfile.GetTime();

					final boolean success = profile.AddWithPrivate(
							"contact",
							"scanned",
							last_first,
							idx,
							input);

					if (success) {
						createReceiveNoteDialog(mMeCard.GetFirstName(), mMeCard.GetLastName(), last_first, idx);
					}
				} else {
					Toast.makeText(QRActivity.this, mMeCard.GetFirstName() + "'s " + EPLocal.getString(15),
							Toast.LENGTH_SHORT).show();
				}
			}
		} 
		else if (bContact)
		{
			if (!canScanContact())
			{
				createScanBlockDialog();
				return;
			}

			// In contact mode, text that is not a MECard is Base64-encoded (default charset bytes)
			// into the qrdata value of a custom data-id URN. That URN is launched and the scanner
			// closes.
			String view = EPUtility.CreateURNValue("view", "qrdecoder");
			String qrdata = EPUtility.CreateURNValue("qrdata", new String(Base64.encodeBase64(input.getBytes())));

			ArrayList<String> params = new ArrayList<String>();
			params.add(view);
			params.add(qrdata);
			String urn = EPUtility.CreateURN("custom", "data-id", params);

			NorbeRaLaunchFactory.LaunchURN(this, urn);

			finish();
		}
	    else if (EPUtility.IsURNEmbbeddedURL(input))
	    {
	    	// The URL's "urn" query parameter becomes the target.
	    	Uri uri = Uri.parse(input);
	    	mQrUrl = uri.getQueryParameter("urn");
			LogUtil.i(TAG, "URN Found: " + input);
	    	runOnUiThread(mRunInUI);
	    } 
		else if (EPUtility.IsURN(input))
	    {
	    	mQrUrl = input;
			LogUtil.i(TAG, "URN Found: " + input);
	    	runOnUiThread(mRunInUI);
	    } 
	    else if (input.toLowerCase().startsWith("http"))
	    {
	    	mQrUrl = input;
	    	runOnUiThread(mRunInUI);
	    } 

		// Every path that reaches here, including unrecognised text, restarts decoding 4 seconds
		// later.
		mHandler.postDelayed(restartDecoderRunnable, 4*1000);
		LogUtil.i(TAG, "Message received: " + input);
	}

	private final Runnable mRunInUI = new Runnable() {
		// A valid URN is recorded in the profile when it has a title, then launched; an invalid
		// one only gets a toast. Web links are recorded and opened in the web activity.
		public void run() 
		{
			if (EPUtility.IsURN(mQrUrl))
			{
				if (EPUtility.isUrnIdValid(mQrUrl)) 
				{
					String[] type = new String[1];
					String[] action = new String[1];
					String[] title = new String[1];
					ArrayList<String> value = new ArrayList<String>();

					// type, action and title are one-element output arrays filled by the helpers.
					EPUtility.ParseURNForTypeAndActivity(mQrUrl, type, action, value);
					if (EPUtility.GeTitleFromURN(mQrUrl, title))
					{
						// An "id" action with exactly one value uses that value as idx; otherwise
						// an empty idx is stored.
						if (action[0].equals("id") && value.size() == 1) {
							String idx = value.get(0);
							App.data().getUserProfile().AddWithPrivate(
									type[0],
									"scanned",
									idx,
									mQrUrl);
						} else {
							App.data().getUserProfile().AddWithPrivate(
									type[0],
									"scanned",
									"",
									mQrUrl);
						}
					}
					
					LogUtil.i(TAG, "Launching URN: " + mQrUrl);
					NorbeRaLaunchFactory.LaunchURN(QRActivity.this, mQrUrl);
				} 
				else
				{
					LogUtil.i(TAG, "QR Code is invalid urn: " + mQrUrl);
					Toast.makeText(QRActivity.this, "Invalid URN.", Toast.LENGTH_SHORT).show();
				}
			} 
			else  if (EPUtility.IsHTTP(mQrUrl))
			{
				// Only an uppercase "HTTP" at the start is rewritten; mixed case such as "Http" is
				// left as is.
				mQrUrl = mQrUrl.replaceFirst("^HTTP", "http");

				boolean urlWithHashCodes = false;

	            // check to see if the url has a hash code in it
                if (mQrUrl.contains("##CONFID##") ||
                    mQrUrl.contains("++CONFID++") ||
                    mQrUrl.contains("##USERNAME##") ||
                    mQrUrl.contains("++USERNAME++")) {

                    // URLs with placeholders are expanded and are not recorded in the scan
                    // history.
                    mQrUrl = EPUtility.ModifyURLWithHashCodes(mQrUrl, false);
                    urlWithHashCodes = true;
                }
                
                if (!urlWithHashCodes) {
		    		UserProfile profile = App.data().getUserProfile();
		    		// Plain web links are stored under "web", keyed by the current UTC time in
		    		// seconds.
		    		String idx = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
		    		profile.AddWithPrivate("web", "scanned", idx, mQrUrl);
                }
                
                NorbeRaLaunchFactory.LaunchWebActivity(QRActivity.this, mQrUrl);
			}
		}
	};

	private Handler mHandler = new Handler();
	
	private Runnable restartDecoderRunnable = new Runnable()
	{	
		@Override
		public void run()
		{
			// Decoding needs a live surface; without one the restart is skipped.
			if (bHasSurface)
				mQrActivityHandler.StartDecoding();
		}
	};
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// The preview is stopped before the driver is closed. The refocus loop and pending restart
		// are then removed so neither touches the closed camera.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();

		bUpdateFocus = false;
		updateCameraHandler.removeCallbacks(updateCameraRunnable);
		
		mHandler.removeCallbacks(restartDecoderRunnable);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// If the surface survived, the camera is reopened now; otherwise the callback registered
		// on mHolder lets surfaceCreated open it. mHolder must already be set by
		// DefinesBasicViewItemView.
		if (bHasSurface) {
			initCamera(mHolder);
			CameraManager.get().startPreview();
		} else {
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		startReceiveViewer();
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Opens the driver only once per surface lifetime.
		if (!bHasSurface) {
			bHasSurface = true;
			initCamera(holder);
		}

		startReceiveViewer();
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Only clears the flag; the camera itself is closed in onPause.
		bHasSurface = false;
	}

	// Re-requests autofocus every five seconds while scanning
	public class UpdateCameraRunnable implements Runnable {
		@Override
		public void run() {
			// Passes 10 to the autofocus request and reposts itself every 5000 ms until onPause
			// removes it.
			CameraManager.get().requestAutoFocus(mQrActivityHandler, 10);
			updateCameraHandler.postDelayed(updateCameraRunnable, 5000);
		}
	}
}
