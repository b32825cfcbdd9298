package com.norbera.common;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * Shares the item of "urn" ("ShareMedia") or the event itself ("Now", no urn): shows the text
 * CreateTweetWithLink makes and offers it as a tweet or to the system share sheet.
 */
public class ShareActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
    private String mText = "";

    /**
     * "<item title> - <app name> <link>", the link being the app's own deep link to the item
     * (norbera<confid>://<urn>); a share URN (share:<table>:<id>) stands for its item, a message that
     * is no URN (a title) gets the app name and no text gives the app name alone.
     */
    public static String CreateTweetWithLink(String urn) {
        String app = App.data().getDefine("EP_APP_NAME");
        if (urn == null || urn.equals(""))
            return app;
        if (!EPUtility.IsURN(urn))
            return urn + " - " + app;
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> ids = new ArrayList<String>();
        if (EPUtility.ParseURNForTypeAndActivity(urn, type, activity, ids) && type[0].equals("share") && ids.size() == 1)
            urn = "urn:norbera:all:" + activity[0] + ":id:" + ids.get(0);
        String[] title = new String[1];
        String link = "norbera" + App.data().getCurrentConfid().toLowerCase() + "://" + urn;
        if (!EPUtility.GeTitleFromURN(urn, title) || title[0] == null || title[0].equals(""))
            return app + " " + link;
        return title[0] + " - " + app + " " + link;
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    protected DefinesView SetHandler(DefinesView root) {
        mText = CreateTweetWithLink(mUrn);
        DefinesBasicView body = new DefinesBasicView();
        body.SetHandler(this);
        return HeaderOver(mActivityName.equals("Now") ? "Now" : "Share", body);
    }

    public View DefinesBasicViewItemView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = EPUtility.DP(16);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        text.setTag("text");
        text.setTextColor(Color.BLACK);
        text.setText(mText);
        layout.addView(text);
        String[][] buttons = {{"tweet", "Tweet"}, {"share", "Share"}};
        for (String[] b : buttons) {
            Button button = new Button(this);
            button.setTag(b[0]);
            button.setText(b[1]);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        if ("tweet".equals(v.getTag()))
            NorbeRaLaunchFactory.LaunchEPTweetComposerActivity(this, mText);
        else if ("share".equals(v.getTag()))
            NorbeRaLaunchFactory.LaunchShareActivity(this, mUrn);
        else
            super.onClick(v);
    }
}
