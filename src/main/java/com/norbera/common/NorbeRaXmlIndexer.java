package com.norbera.common;

import com.norbera.common.Manifest.ManifestItem;
import com.norbera.common.Manifest.NorbeRaElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Indexes the item elements under the root of an XML file (in the current event folder) by a
 * uid, which the handler makes from the item's key attribute.
 */
public class NorbeRaXmlIndexer {

    public interface NorbeRaXmlIndexerHandler {
        String CreateUID(String xml, ArrayList<String> tagNames, ArrayList<String> tagValues, int index);
    }

    private final String mFileName;
    private final String mRootTag;
    private final String mItemTag;
    private final String mKeyAttribute;
    private final NorbeRaXmlIndexerHandler mHandler;
    private final ArrayList<NorbeRaElement> mElements = new ArrayList<>();
    private final HashMap<String, Integer> mIndex = new HashMap<>();

    // keyAttribute "" means "id".
    public NorbeRaXmlIndexer(String fileName, String rootTag, String itemTag, String keyAttribute,
                             NorbeRaXmlIndexerHandler handler) {
        mFileName = fileName;
        mRootTag = rootTag;
        mItemTag = itemTag;
        mKeyAttribute = keyAttribute.equals("") ? "id" : keyAttribute;
        mHandler = handler;
    }

    public boolean Index() {
        mElements.clear();
        mIndex.clear();
        ManifestItem xml = new ManifestItem(mFileName);
        if (!xml.OpenFile() || !xml.GetRootTag().equals(mRootTag)) {
            return false;
        }
        for (int i = 0; i < xml.GetNumItems(); i++) {
            NorbeRaElement e = xml.GetElement(i);
            if (!e.GetTagName().equals(mItemTag)) {
                continue;
            }
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            names.add(mKeyAttribute);
            values.add(e.GetAttribute(mKeyAttribute));
            String uid = mHandler != null ? mHandler.CreateUID(mFileName, names, values, mElements.size()) : values.get(0);
            mIndex.put(uid, mElements.size());
            mElements.add(e);
        }
        return true;
    }

    public int GetNumIndices() {
        return mElements.size();
    }

    public NorbeRaElement GetElement(int i) {
        return mElements.get(i);
    }

    public NorbeRaElement GetElement(String id) {
        Integer i = mIndex.get(id);
        return i == null ? null : mElements.get(i);
    }
}
