package com.norbera.common.DataSources;

/** A list filter; mId is the user-profile type it keeps (like, note, schedule...). */
public class FilterItem {
    public String mId;
}
