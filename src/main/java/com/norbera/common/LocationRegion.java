package com.norbera.common;

/** A rectangle of a map image, in map pixels. */
public class LocationRegion {
    public int x, y, xLen, yLen;

    public LocationRegion(int x, int y, int xLen, int yLen) {
        this.x = x;
        this.y = y;
        this.xLen = xLen;
        this.yLen = yLen;
    }
}
