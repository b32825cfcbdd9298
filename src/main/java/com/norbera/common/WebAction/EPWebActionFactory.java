package com.norbera.common.WebAction;

import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

/**
 * Picks the handler of an EPWebView URN: "about" (about.html and its ep_* actions), "index" (the map
 * index: ep_map_index.html, mapview:: and mapview:venue:id), "map" (the map view: ep_map_view.html,
 * its map_* actions and the other mapview URNs) and "login" (the login page's form). Other pages have no handler.
 */
public class EPWebActionFactory {
    public static String GetEPWebActionNameFromURN(String urn, String err, String opt) {
        String[] type = new String[1];
        String[] activity = new String[1];
        ArrayList<String> params = new ArrayList<String>();
        if (urn == null || !EPUtility.ParseURNForTypeAndActivity(urn, type, activity, params)) {
            return null;
        }
        String param = params.get(0);
        if (type[0].equals("webview")) {
            if (activity[0].equals("link")) {
                if (param.equals("about.html")) return "about";
                if (param.equals("ep_map_index.html")) return "index";
                if (param.equals("ep_map_view.html")) return "map";
            } else if (activity[0].equals("action")) {
                if (param.equals("ep_about") || param.equals("ep_email_log") || param.equals("ep_log_debug")) return "about";
                if (param.equals("map_resize") || param.equals("map_click") || param.equals("map_pindrop")) return "map";
                if (param.equals("login")) return "login";
            }
        } else if (type[0].equals("mapview")) {
            return activity[0].equals("") || activity[0].equals("venue") ? "index" : "map";
        }
        return null;
    }

    public static EPWebActionHandler CreateEPWebActionHandlerByURN(String urn, String err, String opt) {
        String name = GetEPWebActionNameFromURN(urn, err, opt);
        EPWebActionHandler handler = null;
        if ("about".equals(name)) {
            handler = new AboutWebAction(urn);
        } else if ("index".equals(name)) {
            handler = new MapIndexWebAction(name, urn);
        } else if ("map".equals(name)) {
            handler = new MapEPWebAction(name, urn);
        } else if ("login".equals(name)) {
            handler = new LoginWebAction(name);
        }
        if (handler != null) {
            handler.SetError(err);
            handler.SetOpt(opt);
        }
        return handler;
    }
}
