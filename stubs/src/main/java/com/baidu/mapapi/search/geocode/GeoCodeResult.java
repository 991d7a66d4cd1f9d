// Stand-in for the Baidu map SDK: the answer to an address-to-location search, which the app never makes.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
