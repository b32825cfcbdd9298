package com.norbera.common.Data;

/** One entry of the user profile. */
public class UserProfileItem {
    private final String mIdx, mVal;

    public UserProfileItem(String idx, String val) {
        mIdx = idx;
        mVal = val;
    }

    public String GetIdx() { return mIdx; }
    public String GetVal() { return mVal; }
}
