// Stand-in for the Baidu map SDK: what can be added to a map (see MarkerOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
