package com.norbera.common.Data;

/** A session of table agenda; "parent" holds the parent session's id ("" for a top-level session). */
public class AgendaData extends TableData {
    public String GetParentId() { return Get("parent"); }
    public String GetCategory() { return Get("category"); }
    public String GetCategoryId() { return Get("categoryid"); }
    public String GetDate() { return Get("date"); }
    public String GetStart() { return Get("start"); }
    public String GetStop() { return Get("stop"); }
    public String GetLocation() { return Get("location"); }
    public String GetSessionNum() { return Get("sessnum"); }
}
