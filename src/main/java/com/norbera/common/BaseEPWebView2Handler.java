/*
 * Builds the HTML page for a WebView by taking a template, finding its ##NAME## tokens and
 * replacing them in one StringUtils.replaceEach pass. The replacements come from three places:
 * fixed app values, the listener's own values, and widget fragments loaded from the "widgets"
 * table. GetHTML drives the path: it fetches the template, builds the standard pairs, scans the
 * tokens, lets the listener add pairs, resolves each EP_WIDGET_ token, and then substitutes. Every
 * scan also adds the tokens it finds to the shared hashcodes field, which HasHashCode reads. Most
 * listener hooks pass straight through to the BaseEPWebView2Interface given at construction.
 */
package com.norbera.common;

import android.webkit.WebView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.DefinesTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BaseEPWebView2Handler {
    /**
     * Holds every token name found by any scan on this handler, keyed and valued by the same name.
     * Nothing clears it, so it grows across GetHTML and FetchWidgetHTML calls.
     */
    HashMap<String,String> hashcodes = new HashMap<String,String>();
    String table;
    String tid;
    String template_name;
    BaseEPWebView2Interface listener;

    public BaseEPWebView2Handler(){
    }

    /**
     * The tid is not read here; the subclass uses it to pick its template, while this class uses
     * template_name.
     */
    public BaseEPWebView2Handler(String table,String tid,String template_name,BaseEPWebView2Interface listener){
        this.table = table;
        this.tid = tid;
        this.template_name = template_name;
        this.listener = listener;
    }

    /**
     * Appends matching token/value pairs to the two lists, which must stay the same length because
     * replaceEach pairs them by index. Callers append their own pairs after these.
     */
    void CreateStandardReplacementArrays(ArrayList<String> from,ArrayList<String> to){
        String root_domain = App.data().getDefine("ROOT_DOMAIN");
        // The emulator reaches the host machine's localhost through 10.0.2.2
        if (root_domain.equals("http://localhost:8888/")) {
            root_domain = "http://10.0.2.2:8888/";
        }
        // Snapshot taken when the arrays are built, so ##HAS_INTERNET## reflects connectivity at
        // page build time, not later.
        String online = "true";
        if (!ConnectivityUtil.isOnline()) online = "false";
        String BANNER_COLOR = App.data().getDefine("BANNER_COLOR");

        from.add("##CONFID##");to.add(App.data().getCurrentConfid());
        from.add("##LOGGEDIN##");
        to.add((App.data().getUserProfile().IsLoggedIn()) ? "true" : "false");
        from.add("##DEVICE_WIDTH##");to.add("device-width");
        from.add("##EP_USERPROFILE_POWERED_BY##");to.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
        from.add("##JQUERY_PATH##");to.add("file:///android_asset/jquery/");
        from.add("##JQM_PATH##");to.add("file:///android_asset/jquery/");
        from.add("##IMAGES_PATH##");to.add("file:///android_asset/images/");
        from.add("##WWW_PATH##");to.add("file:///android_asset/html/");
        from.add("##RES_IMG_PATH##");to.add("file:///android_asset/images");
        from.add("##ROOT_DOMAIN##");to.add(root_domain);
        from.add("##MODAL##");to.add("false");
        // Masks off the alpha byte and prints six hex digits, e.g. 0xFF336699 becomes "#336699"
        // and 0x000A0B0C becomes "#0A0B0C".
        from.add("##BANNER_COLOR##");to.add(String.format("#%06X", (0xFFFFFF & App.data().defines().BANNER_COLOR)) );
        // Each CREATEEP token expands to a script include plus an Init call that passes a
        // page-side listener object with a fixed name, so the page must define that object before
        // the token.
        from.add("##CREATEEPCONNECT##");to.add("<script src=\"file:///android_asset/jquery/EPConnectInterface.js\"></script>\n<script>var epConnect = new EPConnectInterface();\nepConnect.Init(epConnectListener);</script>");
        from.add("##CREATEEPFEED##");to.add("<script src=\"file:///android_asset/jquery/EPFeedInterface.js\"></script>\n<script>var epFeed = new EPFeedInterface();\nepFeed.Init(epFeedListener);</script>");
        from.add("##CREATEEPDEFINE##");to.add("<script src=\"file:///android_asset/jquery/EPDefinesInterface.js\"></script>\n<script>var epDefine = new EPDefinesInterface();\nepDefine.Init(epDefinesListener);</script>");
        from.add("##CREATEEPTABLE##");to.add("<script src=\"file:///android_asset/jquery/EPTableInterface.js\"></script>\n<script>var epTable = new EPTableInterface();\nepTable.Init(epTableListener);</script>");
        from.add("##CREATEEPVIEW##");to.add("<script src=\"file:///android_asset/jquery/EPViewInterface.js\"></script>\n<script>var epView = new EPViewInterface();\nepView.Init(epViewListener);</script>");
        from.add("##CREATEEPSYSTEM##");to.add("<script src=\"file:///android_asset/jquery/EPSystemInterface.js\"></script>\n<script>var epSystem = new EPSystemInterface();\nepSystem.Init(epSystemListener);</script>");
        from.add("##HAS_INTERNET##");to.add(online);
        // Unlike ##BANNER_COLOR##, this inserts the raw define string rather than the formatted
        // int field.
        from.add("##PRIMARY_COLOR##");to.add(BANNER_COLOR);
        from.add("##USERNAME##");to.add(App.data().getUsername("urn:norbera:udent:oso"));
    }

    /**
     * Applies the standard pairs plus whatever the listener adds through HashCodeStandardReplace;
     * the do_standard_only flag does not change the result.
     */
    public String DoStringReplacements(String html, boolean do_standard_only) {
        ArrayList<String> from = new ArrayList<String>();
        ArrayList<String> to = new ArrayList<String>();
        CreateStandardReplacementArrays(from, to);
        listener.HashCodeStandardReplace(from, to);
        // replaceEach works in one pass and does not rescan inserted text; a null value makes it
        // skip that pair, so its token stays in the output.
        return StringUtils.replaceEach(html, from.toArray(new String[0]), to.toArray(new String[0]));
    }

    /**
     * Scans filedata[0] for tokens and records each accepted name both in the caller's map and in
     * the handler's field; it returns true in every case.
     */
    boolean GetHashCodesFromHTML(String[] filedata, HashMap<String,String> hashcodes, String prefix) {
        // The non-greedy group stops at the next "##", so "##A## ##B##" yields "##A##" and "##B##"
        // rather than one long match.
        String regstr = "##(.*?)##";
        if( prefix != null) {
            regstr = "##" + prefix + "(.*?)##";
        }
        List<String> output = new ArrayList<String>();
        Pattern regex = Pattern.compile(regstr);
        Matcher m = regex.matcher(filedata[0]);
        while (m.find()) {
            output.add(m.group());
        }
        for (int n = 0; n < output.size(); n++) {
            String match = output.get(n);
            // Length counts both delimiters, so "####" (4) and any match of 50 or more are
            // rejected; "##A##" (5) is accepted as "A".
            if( match.length() >= 50 || match.length() <= 4) {
                match = match.substring(2, match.length()-2);
                LogUtil.i("BaseEPWebView2Handler","Invalid match: " + match);
                LogUtil.i("BaseEPWebView2Handler","Invalid match: " + match);
                continue;
            }
            String hashcode = match.substring(2, match.length()-2);
            hashcodes.put(hashcode, hashcode);
            this.hashcodes.put(hashcode, hashcode);
        }
        return true;
    }


    /**
     * Looks up template_name first in the "custom" table and then in "templates", putting the
     * row's description into template_html[0]. If neither table has it, it fails with an error
     * naming the id.
     */
    boolean FetchTemplateHTML(String[] template_html,String[] error) {
        if (template_name.length() > 0) {
            MediaData gd = new MediaData();
            MediaTable table = (MediaTable)App.data().getTable("custom");
            if (table.GetTableDataMainOnly(template_name, gd)) {
                template_html[0] = gd.GetDesc();
            } else {
                gd = new MediaData();
                table = (MediaTable)App.data().getTable("templates");
                if (table.GetTableDataMainOnly(template_name, gd)) {
                    template_html[0] = gd.GetDesc();
                } else {
                    error[0] = "No views item w/ id ";
                    error[0] += template_name;
                    return false;
                }
            }
        }else{
            // Used when no template name is set; it pulls the record's text in through the
            // ##EP_DATA_DESCRIPTION## token, which the listener must supply.
            String default_template = ""+
                    "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                    "                    <html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                    "                    <head>\n" +
                    "            <meta name=\"viewport\" content=\"width=##DEVICE_WIDTH##, initial-scale=1\">\n" +
                    "                    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                    "                    <meta name='HandheldFriendly' content='TRUE' />\n" +
                    "            <title>Agenda</title>\n" +
                    "            <style>body, html {}</style>\n" +
                    "            <!-- Uncomment and comment below to debug in web browser\n" +
                    "            <script src=\"jquery-1.7.2.min.js\" type=\"text/javascript\"></script>\n" +
                    "                    -->\n" +
                    "            <link rel=\"stylesheet\" href=\"##WWW_PATH##custom_styles.css\" />\n" +
                    "                    <script src=\"##JQUERY_PATH##jquery-1.11.1.min.js\"></script>\n" +
                    "                    </head>\n" +
                    "            <body>\n" +
                    "            <div id='content' style='height:100%;'>\n" +
                    "            ##EP_DATA_DESCRIPTION##\n" +
                    "            <div style='font-size:0.4em;opacity:0.2;'>default</div>\n" +
                    "                </div>\n" +
                    "                </body>\n" +
                    "                </html>";
            template_html[0] = default_template;
        }
        return true;
    }

    /**
     * Picks one widget row from those whose names match the widget, then replaces the widget's own
     * tokens using the listener's values. It fails only when the lookup returns no rows.
     */
    boolean FetchWidgetHTML(String widget,String[] widget_html,String[] error) {
        ArrayList<MediaData> list = new ArrayList<MediaData>();
        MediaTable table = (MediaTable)App.data().getTable("widgets");
        if( table.GetTableDataLikeName(widget,list,error) > 0 ) {
            String high_version_sofar = "0.0.0";
            String widget_html_latest = "";
            // With no row for this app version the widget shows nothing.
            widget_html[0] = "";
            // Ids shaped like name-2_1_0 carry a version, read as "2.1.0". A row is kept only if
            // comparing the event app version to it gives zero or more, and it becomes the pick
            // only if comparing it to the best so far, starting at "0.0.0", gives more than zero.
            for (int i = 0; i < list.size(); ++i) {
                String[] stringarray = list.get(i).GetId().split("-");
                if( stringarray.length > 1 ) {
                    String app_version = stringarray[1].replace('_','.');
                    int[] comparison = new int[1];
                    if( EPUtility.CompareAppVersions(App.data().getEventAppVersion(),app_version,comparison) && comparison[0] >= 0 ) {
                        if( EPUtility.CompareAppVersions(app_version,high_version_sofar,comparison) && comparison[0] > 0 ) {
                            widget_html_latest = list.get(i).GetDesc();
                            high_version_sofar = app_version;
                        }
                    }
                } else {
                    // An id without "-" is the unversioned fallback; if there are several, the
                    // last one in list order wins.
                    widget_html[0] = list.get(i).GetDesc();
                }
            }
            // A chosen versioned row overrides the fallback, unless its description is empty.
            if (! widget_html_latest.isEmpty()) widget_html[0] = widget_html_latest;

            ArrayList<String> from = new ArrayList<String>();
            ArrayList<String> to = new ArrayList<String>();
            HashMap<String, String> hashcodes = new HashMap<String, String>();
            // These tokens also land in the handler's field, so HasHashCode covers widget tokens
            // as well as template tokens.
            if( ! GetHashCodesFromHTML(widget_html, hashcodes, null) ) return false;
            listener.HashCodeReplace(hashcodes, from, to);
            widget_html[0] = StringUtils.replaceEach(widget_html[0], from.toArray(new String[0]), to.toArray(new String[0]));
        } else {
            error[0] = "GetTableDataFromPrimaryTableOnly failed";
            return false;
        }
        return true;
    }

    boolean LoadPage(WebView webview, String[] error) {
        LogUtil.i("BaseEPWebView2Handler","LoadPage");
        String[] html = new String[1];
        if (this.GetHTML(html, error)) {
            webview.loadDataWithBaseURL(null, html[0], "text/html", "UTF-8", null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reports whether any earlier scan on this handler saw the token name.
     */
    boolean HasHashCode(String hashcode) {
        if(hashcodes.get(hashcode) != null)
            return true;
        return false;
    }

    boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from,ArrayList<String> to){
        LogUtil.i("BaseEPWebView2Handler","HashCodeReplace");
        return listener.HashCodeReplace(hashcodes,from,to);
    }

    public void onContentLoadFinished(WebView webview, String html){
    }

    boolean UseWidget(String widget){
        return listener.UseWidget(widget);
    }

    boolean CallToNative(String eptitle,String request){
        return true;
    }

    void HeightUpdated(int height){
        LogUtil.i("BaseEPWebView2Handler","HeightUpdated");
        listener.HeightUpdated(height);
    }

    boolean Launch(String url){
        return listener.Launch(url);
    }

    /**
     * Returns false with error[0] set if any step fails; on success html[0] holds the finished
     * page.
     */
    public boolean GetHTML(String[] html, String[] error) {
        ArrayList<String> from = new ArrayList<String>();
        ArrayList<String> to = new ArrayList<String>();
        if( false == FetchTemplateHTML(html,error) ) return false;
        CreateStandardReplacementArrays(from, to);
        HashMap<String, String> hashcodes = new HashMap<String, String>();
        // The scan never returns false, so the else branch is not reached through it.
        if( GetHashCodesFromHTML(html, hashcodes, null) ) {
            // The listener's pairs come after the standard ones. At a tie, replaceEach prefers the
            // earlier pair, so a standard value wins over a listener value for the same token.
            listener.HashCodeReplace(hashcodes,from,to);
            // Each map entry's value serves both as the define name and as the token name.
            HashMap<String, String> widgets = EPUtility.FindPrefix(hashcodes, "EP_WIDGET_");
            DefinesTable definesTable = (DefinesTable)App.data().getTable("defines");
            if(definesTable != null) {
                Iterator it = widgets.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry widget = (Map.Entry) it.next();
                    boolean useWidget = true;
                    String key = (String) widget.getKey();
                    String value = (String) widget.getValue();
                    if (listener != null) {
                        useWidget = listener.UseWidget(value);
                    }
                    String[] tmp = new String[1];
                    // A widget is inserted only if its define reads exactly "true" and the
                    // listener agrees; otherwise its token is removed.
                    if (definesTable.GetDefine(value, tmp) && tmp[0].equals("true") && useWidget) {
                        String[] tmp_html = new String[1];
                        if (FetchWidgetHTML(value, tmp_html, error)) {
                            // For this one widget, a non-empty asset file replaces the fetched
                            // table HTML, but only after the table fetch succeeded.
                            if (value.equals("EP_WIDGET_SESSION_STATUS")) {
                                String secure_html = EPUtility.GetStringFromAssets("EP_WIDGET_SESSION_STATUS.html");
                                if (secure_html != null && !secure_html.isEmpty()) {
                                    tmp_html[0] = secure_html;
                                }
                            }
                            // The widget text gets its own standard pass first, because the final
                            // single-pass replace will not rescan inserted text.
                            tmp_html[0] = DoStringReplacements(tmp_html[0], true);
                            from.add("##" + value + "##");
                            to.add(tmp_html[0]);
                        } else {
                            error[0] = "FetchWidgetHTML failed: " + error[0];
                            return false;
                        }
                    } else {
                        from.add("##" + value + "##");
                        to.add("");
                    }
                }
                // One pass replaces the standard, listener and widget tokens together; any token
                // without a pair stays in the page.
                html[0] = StringUtils.replaceEach(html[0], from.toArray(new String[0]), to.toArray(new String[0]));
            }else{
                error[0] = "definesTable NULL ";return false;
            }
        }else{
            error[0] = "GetHashCodesFromHTML failed: " + error[0];
            return false;
        }
        return(true);
    }
}
