package com.norbera.common.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.AppPasswordHandler;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.LayoutData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.EPWebView2;
import com.norbera.common.LaunchInterface;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.UsernameRunnable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: a tab bar with one button per row of the "layout" table over the event's
 * content area; a tab opens its screen through NorbeRaLaunchFactory.CreateLayoutIntent. Before
 * the event data is loaded it runs the start-up (through SplashActivity when nothing else waits).
 * An event that asks for app credentials shows their dialog; one that needs a login opens the login page.
 * Over the content, the page html/ep_home.html shows the system status and the event's alerts.
 */
public class MainTabsActivity extends NorbeRaActivity implements View.OnClickListener, LaunchInterface,
        BaseEPWebView2Interface {
    private EPWebView2 statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!SplashActivity.IsStarted()) {
            // a plain launch shows the splash while the data loads; a deep link needs the data now
            if (intent.getExtras() == null && intent.getData() == null) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            }
            SplashActivity.Startup(getApplicationContext());
        }

        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        DefinesLayout layout = App.data().GetDefinesLayout();
        LayoutData row;
        for (int i = 0; (row = layout.GetItem(i)) != null; i++) {
            Button tab = new Button(this);
            tab.setText(row.Get("label"));
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabBar.addView(tab);
        }
        HorizontalScrollView tabScroll = new HorizontalScrollView(this);
        tabScroll.addView(tabBar);

        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setTextSize(22);
        name.setText(App.data().getDefine("EP_APP_NAME"));
        FrameLayout content = new FrameLayout(this);
        content.addView(name, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(tabScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        statusView = new EPWebView2(this, null, null, null, this);
        statusView.activity = this;
        LoadStatusPage();
        main.addView(statusView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        main.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(main);

        // The app's launcher subclass handles its own url/urn; this class launches the one it is given.
        String urn = intent.getStringExtra("urn");
        if (getClass() == MainTabsActivity.class && urn != null) {
            NorbeRaLaunchFactory.LaunchURN(this, urn);
        }

        // an event that asks for the app's credentials or a login gets them first
        if (App.data().defines().userMustAuthenticate()) {
            new UsernameRunnable(this, new AppPasswordHandler(this)).run();
        } else if (App.data().defines().userMustLogin()) {
            NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:login::");
        }
    }

    /** A notification pressed while the app runs (AgendaAlarmReceiver) opens its URN. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorbeRaLaunchFactory.NotificationLaunch(this, intent, true);
    }

    @Override
    public void onClick(View v) {
        Intent intent = NorbeRaLaunchFactory.CreateLayoutIntent(this, (Integer) v.getTag());
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void LoadStatusPage() {
        String html = EPUtility.GetStringFromAssets("html/ep_home.html");
        statusView.loadString(new BaseEPWebView2Handler("", "", "", this).DoStringReplacements(html, true), "file:///android_asset/");
    }

    @Override
    public boolean HashCodeStandardReplace(ArrayList<String> from, ArrayList<String> to) {
        from.add("##ALERT_BANNERS##");
        to.add(App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData()
                .GetAlertBannersAsHtmlFragment(App.data().getDownloadLibraryManager().getImageLibrary()));
        return true;
    }

    @Override
    public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from, ArrayList<String> to) {
        return true;
    }

    @Override
    public boolean UseWidget(String widget) {
        return true;
    }

    @Override
    public void HeightUpdated(int height) {
    }

    @Override
    public boolean Launch(String urn) {
        return NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    @Override
    public void Close() {
        finish();
    }

    @Override
    public void Redraw(String urn) {
        LoadStatusPage();
    }

    @Override
    public void executeOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void onContentLoadFinished(WebView view, String url) {
    }
}
