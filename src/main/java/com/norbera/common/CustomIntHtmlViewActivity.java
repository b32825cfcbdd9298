/*
 * Loads the custom page through CustomEPWebView2Handler and, acting as its listener, supplies the
 * ##key## values parsed from the "data" extra. The "data" extra is read in BeforeActivityCreated,
 * before the page is loaded.
 */
package com.norbera.common;

import android.os.Bundle;
import android.widget.Toast;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page of the "custom" table (row "uid") filled by CustomEPWebView2Handler. With the "data" extra
 * (urn:...:custom:data-id:view=<id>|key=value|...) each ##key## of the page gets its value.
 */
public class CustomIntHtmlViewActivity extends IntHtmlViewActivity {
    private String data = "";

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        super.BeforeActivityCreated(savedInstanceState);
        // Null when the launcher gave no "data" extra; HashCodeReplace then adds nothing.
        data = getIntent().getStringExtra("data");
        return true;
    }

    @Override
    protected void LoadContent() {
        String[] html = new String[1];
        String[] error = new String[]{""};
        // The one-element arrays are filled by GetHTML; on failure a toast is shown instead of a
        // page.
        if (new CustomEPWebView2Handler(table, uid, "", this).GetHTML(html, error)) {
            webView.loadString(html[0], BASE_URL);
        } else {
            Toast.makeText(this, "Unable to load content", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from, ArrayList<String> to) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> pairs = new ArrayList<String>();
        if (data != null && EPUtility.ParseURNForTypeAndActivity(data, type, activity, pairs)) {
            String[] key = new String[1];
            String[] value = new String[1];
            for (String pair : pairs) {
                // Only codes the page actually contains are replaced, so a pair name=Ann gives
                // ##name## -> Ann only when hashcodes has "name". It returns true even with no
                // data.
                if (EPUtility.ParseURNValue(pair, key, value) && hashcodes.containsKey(key[0])) {
                    from.add("##" + key[0] + "##");
                    to.add(value[0]);
                }
            }
        }
        return true;
    }
}
