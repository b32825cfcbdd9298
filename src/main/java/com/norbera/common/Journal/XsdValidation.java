/*
 * Walks an issue file's DOM three levels deep (root, categories, items, item children) and reports
 * whether every element has the expected tag and attributes. Each check is combined with &=, so
 * one bad element anywhere fails the file while the walk still visits the rest. A mismatch or a
 * parse error is logged, and false is returned.
 */
package com.norbera.common.Journal;

import com.norbera.common.Utils.LogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Checks an issue file against the issue schema: root Issue(vol, issue) holding category(name)
 * elements, each holding item(title, src) elements whose author/tag children have a name.
 */
public class XsdValidation {
    private static final String TAG = "XsdValidation";

    public static boolean ValidateIssue(String path) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            // vol and issue must be all digits, so a missing attribute (read as "") or a negative
            // number fails.
            boolean ok = root.getTagName().equals("Issue") && IsInt(root.getAttribute("vol")) && IsInt(root.getAttribute("issue"));
            for (Element category : Children(root)) {
                ok &= category.getTagName().equals("category") && category.hasAttribute("name");
                for (Element item : Children(category)) {
                    ok &= item.getTagName().equals("item") && item.hasAttribute("title") && item.hasAttribute("src");
                    for (Element e : Children(item)) {
                        String tag = e.getTagName();
                        // An item child may be a summary with no required attribute, or an author
                        // or tag that needs a name; any other tag fails.
                        ok &= tag.equals("summary") || ((tag.equals("author") || tag.equals("tag")) && e.hasAttribute("name"));
                    }
                }
            }
            if (!ok)
                LogUtil.e(TAG, "Issue does not match the schema: " + path);
            return ok;
        } catch (Exception e) {
            LogUtil.e(TAG, "ValidateIssue " + path + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    private static boolean IsInt(String s) {
        return s.matches("\\d+");
    }

    private static java.util.ArrayList<Element> Children(Element parent) {
        java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
        // Only element nodes are collected, so whitespace text and comments between elements are
        // not treated as children.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }
}
