/*
 * Map image row; GetId and GetTitle alias the id and mapname columns.
 */
package com.norbera.common.Data;

/** A map image of table mapfiles. */
public class MapFilesData extends TableData {
    public String GetMapId() { return Get("id"); }
    public String GetId() { return GetMapId(); }
    public String GetMapName() { return Get("mapname"); }
    public String GetTitle() { return GetMapName(); }
    public String GetMapPath() { return Get("mappath"); }
    public String GetProofVersion() { return Get("proofversion"); }
    public String GetThumbnail() { return Get("thumbnail"); }
    /**
     * Through MapsData.toInt, so a missing or non-numeric size gives -1.
     */
    public int GetWidth() { return MapsData.toInt(Get("width")); }
    public int GetHeight() { return MapsData.toInt(Get("height")); }
}
