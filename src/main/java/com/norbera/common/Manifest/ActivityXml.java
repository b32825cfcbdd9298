/*
 * Turns the parsed activity elements into a DefinesActivityList, one entry per element, named by
 * its name attribute and carrying all of its attributes. The list is built on the first call and
 * cached, so later calls return the same object.
 */
package com.norbera.common.Manifest;

import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.util.HashMap;

/**
 * The screens the layout may open: {@code <activities><activity name="" activity="base" url=""/>...</activities>}.
 */
public class ActivityXml extends ManifestItem {
    private DefinesActivityList mList = null;

    public ActivityXml(String path) {
        super(path);
    }

    public DefinesActivityList GetActivityList() {
        if (mList == null) {
            mList = new DefinesActivityList();
            // Every attribute, name included, is copied into the map.
            for (Element e : mItems) {
                HashMap<String, String> attrs = new HashMap<>();
                NamedNodeMap map = e.getAttributes();
                for (int i = 0; i < map.getLength(); i++) {
                    attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
                }
                mList.Add(new DefinesActivity(e.getAttribute("name"), attrs));
            }
        }
        return mList;
    }
}
