package com.norbera.common.Data;

/** A discoverable user of userprofile.db's table user. State "hide" = invisible. */
public class UserData extends TableData {
    public String GetId() { return Get("userid"); }
    public String GetName() { return Get("name"); }
    public String GetTitle() { return GetName(); }
    public String GetFirstName() { return Get("first"); }
    public String GetLastName() { return Get("last"); }
    public String GetImage() { return Get("image"); }
    public String GetState() { return Get("state"); }
}
