/*
 * Typed getters over an alert row's columns; its title is the name column.
 */
package com.norbera.common.Data;

/** A row of table alert. */
public class AlertData extends TableData {
    public String GetName() { return Get("name"); }
    public String GetTitle() { return GetName(); }
    public String GetType() { return Get("type"); }
    public String GetURL() { return Get("url"); }
}
