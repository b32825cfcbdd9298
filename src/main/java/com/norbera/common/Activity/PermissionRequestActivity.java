/*
 * Asks the user for one runtime permission, named by the REQUEST extra, on Android 6.0 and later,
 * first through an explanatory dialog and then through the system prompt. onCreate reads the
 * extras, maps the permission to CAMERA or LOCATION, and then shows the explanatory dialog, shows
 * a denial dialog or finishes at once. onRequestPermissionsResult records the request, then either
 * finishes or shows the denial dialog. A flag in this activity's preferences, read with the
 * system's rationale answer, decides whether the system prompt is offered again. The HANDLING
 * extra doubles as the request code.
 */
package com.norbera.common.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;

import com.norbera.common.App;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

public class PermissionRequestActivity extends Activity
{
    private static final String TAG = "PermissionReqAct" ;

    /**
     * Intent extra keys: HANDLING carries an int request code and REQUEST a single manifest
     * permission string.
     */
    public static final String INTENT = "intent";
    public static final String HANDLING = "handling";
    public static final String REQUEST = "request";

    // Permission Intent Types
    public static final int CAMERA = 0;
    public static final int LOCATION = 1;

    // Permission Intent Results
    public static final int RETURN_RESULT = 4;  //response flags to indicate if result is returned
    public static final int JUST_REQUEST = 5;   //no response.


    /**
     * Request code read from HANDLING; passed to requestPermissions and handed back as
     * requestCode. A missing extra yields 0.
     */
    private int handling;
    private String requestArray[];
    private AlertDialog niceAlert;
    private int permissionInt;
    /**
     * When true, the denial dialog offers a shortcut to the app's system settings page; it is only
     * set for the camera.
     */
    private boolean showCameraRationale = false;
    /**
     * True when the saved preference shows this permission was already requested from this
     * activity.
     */
    private boolean subsequentRequest;




    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate()");

        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            LogUtil.d(TAG, "extras unbundled..." );
            handling = extras.getInt(HANDLING);
            LogUtil.d(TAG, "   handling: " + handling );


            // ensure request always in String Array (request passed as String)
            requestArray = new String[] { extras.getString(REQUEST) };

            // map the permission string from the Manifest to the app defined permission type
            permissionInt = permissionIntFromString(requestArray[0]);

            LogUtil.d(TAG, "   request: " + requestArray[0] );

        }
        else {

            // shouldn't happen ...
            finish();
            return;
        }

        // getPreferences is private to this activity class, so the flags written by saveRequest
        // are read back here on later launches.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        subsequentRequest = prefs.getBoolean("permission_requested_"+requestArray[0], false);

        // The system returns false both before the first request and after the user chose not to
        // be asked again, which is why it is paired with subsequentRequest below.
        boolean cameraRationale = shouldShowRequestPermissionRationale(requestArray[0]);
        showCameraRationale = ( permissionInt == CAMERA && cameraRationale);

        // Example: a camera request denied earlier with "don't ask again" has the flag true and
        // rationale false, so it skips the system prompt and shows the settings dialog; a location
        // request in the same state finishes silently.
        if(subsequentRequest && !cameraRationale) {
            // camera rationale disallowed second request - this should only occur if user has denied request previously
            // and camera permission has not been granted - possible state:  request camera permission from settings
            // if user has denied permission in the past without the check box "never ask again" checked - user can grant permission
            // otherwise we jump to camera permission dialog from settings
            if(permissionInt == CAMERA){
                showCameraRationale = true;
                // camera denial: direct user to settings; location denial: just finish
                permissionNotGrantedDialog();
            } else {
                finishThis();
            }

    } else {
            ourNiceDialog();
        }

    }

    /**
     * Maps a manifest permission string to CAMERA or LOCATION, treating coarse and fine location
     * alike; any other string gives -1, which makes the title and prompt builders fall to their
     * error texts.
     */
    private int permissionIntFromString(String permission) {

        int result;
        switch(permission) {

            case Manifest.permission.CAMERA:
                result = CAMERA;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                result = LOCATION;
                break;
            default:
                result = -1;
                LogUtil.d(TAG, "ERROR ERROR ERROR - permissionInt not found");
        }

        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still on screen from leaking its window when the activity
        // is destroyed.
        if(niceAlert != null){
            niceAlert.dismiss();
            niceAlert = null;
        }
    }

    // Displays the Nice dialog
    private void ourNiceDialog()
    {
        // Non-cancelable, so the only exit is Continue, which dismisses and starts the system
        // permission prompt; the outcome arrives in onRequestPermissionsResult.
        niceAlert = new AlertDialog.Builder(this, App.data().GetDialogTheme())
                .setTitle( buildNiceTitle( permissionInt ) )
                .setMessage( buildNicePrompt( permissionInt) )
                .setPositiveButton( "Continue"  , new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        promptSystemRequest();
                    }
                })
                .setCancelable(false)
                .create();
        niceAlert.show();
    }

    private String buildNicePrompt(int permissionInt) {

        String promptMessage = null;
        // The app name comes from the app's defines and is prepended to the camera and location
        // texts.
        String appName = App.data().getDefine("EP_APP_NAME");

        switch (permissionInt) {
            case CAMERA:

                promptMessage = appName + " would like to access the camera for reading QR codes and taking feed or profile photos. " +
                        "Select “Continue” then “Allow” to utilize your device’s camera.";
                break;
            case LOCATION:
                promptMessage = appName + " wants to send you alerts based on your location. " + "Select “Continue” then “Allow” to receive location-based alerts.";
                break;
            default:
                promptMessage = "An error has a occurred. Please notify Contoso Labs.";
        }

        return promptMessage;
    }

    private String buildNiceTitle(int permissionInt) {

        String title = null;
        switch (permissionInt) {
            case CAMERA:
                title = "Camera Permission";
                break;
            case LOCATION:
                title = "Location Permission";
                break;
            default:
                title = "ERROR: Permission not Defined!!!";
        }

        return title;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void promptSystemRequest(){

        // requestArray holds one permission, and handling becomes the request code echoed back in
        // onRequestPermissionsResult.
        requestPermissions(requestArray, handling);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        LogUtil.d(TAG, "permission results received...");
        // An interrupted request delivers empty arrays, which counts as a cancellation.
        if (grantResults.length == 0) {
            finishThis();
            return;
        }
        // Records only the first permission, matching the single-element requestArray; saveRequest
        // skips the write when the flag was already set.
        saveRequest(permissions[0]);
        for ( int i : grantResults) {
            LogUtil.d(TAG, "result: " +i);
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // requestCode is the handling value; only RETURN_RESULT sets RESULT_OK, otherwise the
            // activity finishes with whatever result it already had.
            if(requestCode != RETURN_RESULT) {
                //finishing immediately
                finishThis();
            } else {
                setResult(Activity.RESULT_OK);
                finishThis();
            }
        }
        else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            SettingsHelper.setLocationPermissionDenied();
            permissionNotGrantedDialog();
        } else {
            permissionNotGrantedDialog();
        }

    }

    private void permissionNotGrantedDialog(){

        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this, App.data().GetDialogTheme());

        // Set in onCreate for camera requests when a rationale is due or when an earlier denial
        // blocks the system prompt.
        if(showCameraRationale) {

            permissionBuilder.setMessage("You can grant " + App.data().getDefine("EP_APP_NAME") + " permission to utilize the camera by accessing your device settings.")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // RESULT_CANCELED is set before launching settings, so the caller sees
                            // a cancel even if the user grants the permission there.
                            setResult(Activity.RESULT_CANCELED);
                            dialog.dismiss();

                            // launch Settings for user to grant permission
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings, where permissions
                            // can be toggled by hand.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);

                            finishThis();
                        }
                    })
                    .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            dialog.dismiss();
                            finishThis();
                        }
                    });
        } else {
            permissionBuilder.setMessage("Without permission, this feature of the app will not function.")
                    .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            dialog.dismiss();
                            finishThis();
                        }
                    });
        }

        // Non-cancelable, so every path ends through a button that finishes the activity.
        permissionBuilder.setCancelable(false);

        niceAlert = permissionBuilder.create();
        niceAlert.show();

    }

    private void saveRequest(String permission) {

        // Once stored, the flag stays true; nothing here clears it.
        if(subsequentRequest) {
            return;
        }

        // track whether permission has been requested (used to determine, when denied, if rationale dialog needs to be shown)
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean("permission_requested_" + permission, true);
        editor.apply();
    }


    private void finishThis(){
        finish();
        // Called right after finish so the closing transition fades instead of using the default
        // animation.
        overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
    }

}
