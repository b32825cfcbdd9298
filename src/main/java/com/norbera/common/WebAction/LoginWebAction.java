package com.norbera.common.WebAction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.HttpConnection;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.LogUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The login page's form (action "login"): posts the user name and password to the sign-in service
 * (define EP_USERPROFILE_POWERED_BY), which answers the user's id. The profile is then logged in
 * (system/uplogin/status, the user id, the user name of urn:norbera:udent:userprofile) and the page
 * closes; a refusal is shown on the page.
 */
public class LoginWebAction extends EPWebActionHandler {
    private static final String TAG = "LoginWebAction";

    public LoginWebAction(String name) {
        super(name);
    }

    @Override
    public boolean ActionSubmitDict(JSONObject post, EPWebView webView) {
        epWebView = webView;
        final String username = post.optString("username").trim();
        final String password = post.optString("password");
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HttpConnection.DID_SUCCEED) {
                    UserProfile up = App.data().getUserProfile();
                    up.Add("user", "id", "", "0", "store", msg.obj.toString().trim());
                    up.AddWithPrivate("system", "uplogin", "status", "0", "loggedin");
                    up.AddWithPrivate("system", "uplogin", "kickoff", "0", "loggedin");
                    App.data().setUsername("urn:norbera:udent:userprofile", username);
                    epWebView.activity.finish();
                } else if (msg.what == HttpConnection.DID_ERROR) {
                    LogUtil.w(TAG, "login refused: " + msg.obj);
                    epWebView.RunJavascript("document.getElementById('message').textContent = 'The sign-in was refused: check your user name and password.';");
                }
            }
        };
        // the page's JavaScript calls in on its own thread
        epWebView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HttpConnection(handler).post(App.data().getDefine("EP_USERPROFILE_POWERED_BY"),
                        Arrays.asList("username", "password"), Arrays.asList(username, password));
            }
        });
        return true;
    }
}
