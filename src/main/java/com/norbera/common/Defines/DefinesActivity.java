package com.norbera.common.Defines;

import java.util.HashMap;
import java.util.Map;

/** One activity of the manifest's activity list: its name and its attributes ("activity", "url", ...). */
public class DefinesActivity {
    private final String mName;
    private final HashMap<String, String> mAttrs = new HashMap<String, String>();

    public DefinesActivity(String name, Map<String, String> attrs) {
        mName = name;
        if (attrs != null) mAttrs.putAll(attrs);
    }

    public String GetName() {
        return mName;
    }

    /** "" when the attribute is not set. */
    public String GetAttr(String name) {
        String value = mAttrs.get(name);
        return value == null ? "" : value;
    }
}
