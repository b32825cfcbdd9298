package com.norbera.common;

/** One comment or message: who (userid, name, image) wrote val about tid at ts. */
public class MessageInfo {
    public String userid, name, image, tid, ts, val;

    public MessageInfo(String userid, String name, String image, String tid, String ts, String val) {
        this.userid = userid;
        this.name = name;
        this.image = image;
        this.tid = tid;
        this.ts = ts;
        this.val = val;
    }
}
