package com.norbera.common.Data;

/** A tab of table layout: activity, label, url, icon. */
public class LayoutData extends TableData {
    public String GetTitle() { return Get("label"); }
}
