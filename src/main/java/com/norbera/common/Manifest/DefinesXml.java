package com.norbera.common.Manifest;

import org.w3c.dom.Element;

import java.util.HashMap;

/**
 * The event's defines file: {@code <defines><define name="N">value</define>...</defines>}.
 */
public class DefinesXml extends ManifestItem {
    private final String mRootTag;
    private final HashMap<String, String> mDefines = new HashMap<>();

    public DefinesXml(String path, String root) {
        super(path);
        mRootTag = root;
    }

    public boolean Open() {
        mDefines.clear();
        if (!OpenFile() || !mRoot.getTagName().equals(mRootTag)) {
            return false;
        }
        for (Element e : mItems) {
            mDefines.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        return true;
    }

    // Never null: "" when the define is not set.
    public String getDefine(String name) {
        String value = mDefines.get(name);
        return value == null ? "" : value;
    }
}
