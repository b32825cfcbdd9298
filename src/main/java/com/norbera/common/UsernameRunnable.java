/*
 * Shows a non-cancelable dialog for editing the username and password stored under a fixed
 * identifier, and reports the outcome to an AppPasswordHandler. run builds the dialog through
 * Create with this object as the click listener, prefilled from App.data(). onClick reads the
 * clicked view's tag. On "user:ok" it saves both fields and sends message 102; on "user:cancel" it
 * notifies the handler.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

// Dialog Runnable for Password Setting
// Runs on main ui thread
public class UsernameRunnable implements Runnable, View.OnClickListener
{
	private static final String TAG = "UsernameRunnable";

	// Shared Data
    private Activity mActivity = null;
	private AppPasswordHandler mAppPasswordHandler = null;
	private AlertDialog.Builder mBuilder = null;
    private AlertDialog mAlertDialog = null;

	private EditText mUserEdit = null;
    private EditText mPassEdit = null;


	/**
	 * Key under which the username and password are read in Create and written in onClick.
	 */
	protected final String mIdentifier = "urn:norbera:udent:app";

	/**
	 * Leaves the activity and handler null, so run and onClick need the two-argument constructor.
	 */
	public UsernameRunnable() {} // default constructor

	public UsernameRunnable(Activity activity, AppPasswordHandler appPasswordHandler) {

		mActivity = activity;
		mAppPasswordHandler = appPasswordHandler;
	}

	private AlertDialog GetAlertDialog() { return mAlertDialog; }
	public boolean isVisible() {

		boolean isVisible = false;
		if(mAlertDialog != null){
			isVisible = mAlertDialog.isShowing();
		}
		return isVisible;
	}

	protected String getUserEdit() {

		// Returns an empty string until Create has made the fields.
		return mUserEdit!=null ? mUserEdit.getText().toString() : "";
	}

	protected String getPassEdit() {

		return mPassEdit!=null ? mPassEdit.getText().toString() : "";
	}

    /**
     * Needs Create to have run first, since mAlertDialog starts null.
     */
    public void Show() { mAlertDialog.show(); }

    public AlertDialog Create(final Activity activity, android.view.View.OnClickListener reusableOnClick)
    {
		String username = App.data().getUsername(mIdentifier);
		String password = App.data().getPassword(mIdentifier);

        mBuilder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());

		mUserEdit = new EditText(activity);
		mUserEdit.setTag("user");
		mUserEdit.setText(username);

		mPassEdit = new EditText(activity);
		mPassEdit.setTag("pass");
		mPassEdit.setText(password);

		// The listener passed here receives the dialog's clicks, which onClick tells apart by the
		// view's tag.
		View view = NorbeRaViewFactory.CreateUsernameDialogView(activity, reusableOnClick,"tab_ideafactory_sta_sel",
				 EPLocal.getString(230), "", null, null, mUserEdit, mPassEdit);

        mBuilder.setView(view);

        mAlertDialog = mBuilder.create();
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setCancelable(false);

        return mAlertDialog;
    }

	@Override
	public void run()
	{
        AlertDialog dialog = Create(mActivity, this);
		dialog.show();
	}

	@Override
	public void onClick(View view)
	{
		// Views without a tag, and tags other than the two below, are ignored.
		if (view.getTag() == null) return;

		if(view.getTag().equals("user:ok"))
		{
			AlertDialog alert = GetAlertDialog();

			// Stores the current field texts, overwriting the values the fields were prefilled
			// with.
			App.data().setUsername(GetIdentifier(), getUserEdit());
			App.data().setPassword(GetIdentifier(), getPassEdit());

			alert.dismiss();

			Toast.makeText(App.getAppContext(), EPLocal.getString(220), Toast.LENGTH_SHORT).show();

			Message msg = new Message();
			// 102 is the code the handler receives after a save; cancel uses a direct method call
			// instead.
			msg.what = 102;
			mAppPasswordHandler.sendMessage(msg);

		}
		else if(view.getTag().equals("user:cancel"))
		{
			LogUtil.d(TAG, "AppAuthentication dialog canceled!");

			GetAlertDialog().dismiss();

			mAppPasswordHandler.usernameRunnableCanceled();
		}
	}

    private String GetIdentifier() { return mIdentifier!=null ? mIdentifier : ""; }
}
