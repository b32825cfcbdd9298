/*
 * Callbacks a web view handler makes on its owner: replacement pairs go into parallel from/to
 * lists, and the booleans give the owner's answers.
 */
package com.norbera.common;

import java.util.ArrayList;
import java.util.HashMap;

/** Listener of BaseEPWebView2Handler: supplies ##code## replacements and widget choices. */
public interface BaseEPWebView2Interface {
    boolean HashCodeStandardReplace(ArrayList<String> from, ArrayList<String> to);

    boolean HashCodeReplace(HashMap<String, String> hashcodes, ArrayList<String> from, ArrayList<String> to);

    boolean UseWidget(String widget);

    void HeightUpdated(int height);

    boolean Launch(String url);
}
