package com.norbera.common.Manifest;

/**
 * A journal issue: categories as items, each holding item elements.
 */
public class IssueXml extends ManifestItem {

    public IssueXml(String path) {
        super(path);
    }
}
