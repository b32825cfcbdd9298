package com.norbera.common.Manifest;

import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An XML file of the event package read as root -> items -> sub-items. A relative path is taken in
 * the current event folder.
 */
public class ManifestItem {
    private static final String TAG = "ManifestItem";

    protected String mPath;
    protected Element mRoot = null;
    protected ArrayList<Element> mItems = new ArrayList<>();

    public ManifestItem(String path) {
        mPath = path;
    }

    public boolean OpenFile() {
        return OpenFile(mPath);
    }

    public boolean OpenFile(String path) {
        File f = new File(path);
        if (!f.isAbsolute()) {
            f = new File(FilesUtil.getDir(), path);
        }
        try (InputStream in = new FileInputStream(f)) {
            return Open(in);
        } catch (IOException e) {
            LogUtil.w(TAG, "Unable to open " + f + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    public boolean Open(InputStream in) {
        Element root = parse(in);
        if (root == null) {
            return false;
        }
        mRoot = root;
        mItems = children(root, null);
        return true;
    }

    static Element parse(InputStream in) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            LogUtil.e(TAG, "XML parse failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    // Child elements of parent, all of them when tag is null.
    static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public String GetRootTag() {
        return mRoot == null ? "" : mRoot.getTagName();
    }

    public int GetNumItems() {
        return mItems.size();
    }

    public int getNumSubItems(int i) {
        return i < mItems.size() ? children(mItems.get(i), null).size() : 0;
    }

    public Element getElem(int i) {
        return i < mItems.size() ? mItems.get(i) : null;
    }

    public NorbeRaElement GetElement(int i) {
        return i < mItems.size() ? new NorbeRaElement(mItems.get(i)) : null;
    }

    public NorbeRaElement GetSubElement(String tag, int i, int j) {
        if (i >= mItems.size()) {
            return null;
        }
        ArrayList<Element> list = children(mItems.get(i), tag);
        return j < list.size() ? new NorbeRaElement(list.get(j)) : null;
    }

    // Attribute of sub-item j of item i, "" when absent.
    protected String GetSubAttribute(int i, int j, String name) {
        NorbeRaElement e = GetSubElement(null, i, j);
        return e == null ? "" : e.GetAttribute(name);
    }
}
