/*
 * Person row used for speakers and members.
 */
package com.norbera.common.Data;

/** A row of speakers (and of members); the title is the full name. */
public class SpeakerData extends TableData {
    public String GetFirstName() { return Get("first"); }
    public String GetLastName() { return Get("last"); }
    /**
     * The trim drops the space when a part is empty: first "Ann", last "" gives "Ann".
     */
    public String GetTitle() { return (GetFirstName() + " " + GetLastName()).trim(); }
    public String GetCompany() { return Get("company"); }
    public String GetPosition() { return Get("position"); }
    public String GetImg() { return Get("img"); }
    /**
     * Same value as GetDesc, the desc column.
     */
    public String GetDescription() { return GetDesc(); }
    public String GetURL() { return Get("url"); }
    public String GetEmail() { return Get("email"); }
    public String GetMedia() { return Get("media"); }
    public String GetUpId() { return Get("upid"); }
}
