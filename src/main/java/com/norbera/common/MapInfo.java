/*
 * Holds one map's name, id, image path or URL, width, height and thumbnail, as built by
 * UpdatePathInMapInfoList.
 */
package com.norbera.common;

public class MapInfo {
	public String mapname;
	public String mapid;
	public String path;
	public int width;
	public int height;
	public String thumbnail;
	
	public MapInfo(String mapname, String mapid, String path, int width, int height, String thumbnail){
		this.mapname = mapname;
		this.mapid = mapid;
		this.path = path;
		this.width = width;
		this.height = height;
		this.thumbnail = thumbnail;
	}
	
	/**
	 * Copies each field; the strings are shared with the source object rather than duplicated.
	 */
	public MapInfo(MapInfo mapInfo){
		this.mapname = mapInfo.mapname;
		this.mapid = mapInfo.mapid;
		this.path = mapInfo.path;
		this.width = mapInfo.width;
		this.height = mapInfo.height;
		this.thumbnail = mapInfo.thumbnail;
	}
}
