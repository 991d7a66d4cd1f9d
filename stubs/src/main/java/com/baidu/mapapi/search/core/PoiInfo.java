// Stand-in for the Baidu map SDK: a place found near a location (see GeoCoder); name is its address text.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String name;
}
