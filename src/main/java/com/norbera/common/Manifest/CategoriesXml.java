/*
 * Looks up a session category's colour among the parsed category elements.
 */
package com.norbera.common.Manifest;

import org.w3c.dom.Element;

/**
 * Session category colours: {@code <categories><category name="" color="#rrggbb"/>...</categories>}.
 */
public class CategoriesXml extends ManifestItem {

    public CategoriesXml(String path) {
        super(path);
    }

    public String GetCategoryColor(String category) {
        for (Element e : mItems) {
            if (e.getAttribute("name").equals(category) && !e.getAttribute("color").equals("")) {
                return e.getAttribute("color");
            }
        }
        // The first element with a matching name and a non-empty colour wins; an unknown category
        // gets grey.
        return "#888888";
    }
}
