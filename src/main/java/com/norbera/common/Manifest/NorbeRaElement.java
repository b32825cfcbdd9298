package com.norbera.common.Manifest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/**
 * One element of a parsed XML file; a missing attribute reads as "".
 */
public class NorbeRaElement {
    private final Element mElement;

    public NorbeRaElement(Element element) {
        mElement = element;
    }

    public String GetTagName() {
        return mElement.getTagName();
    }

    public String GetAttribute(String name) {
        return mElement.getAttribute(name);
    }

    public String GetText() {
        return mElement.getTextContent();
    }

    // First element below this one with the tag, at any depth.
    public NorbeRaElement GetSubElement(String tag) {
        Node n = mElement.getElementsByTagName(tag).item(0);
        return n == null ? null : new NorbeRaElement((Element) n);
    }

    public void GetSubElementsNonRecursive(String tag, ArrayList<NorbeRaElement> out) {
        for (Element e : ManifestItem.children(mElement, tag)) {
            out.add(new NorbeRaElement(e));
        }
    }
}
