// Stand-in for the Baidu map SDK: the map view. There is no map service here, so it is an empty
// FrameLayout that holds the map model (getMap) and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // nothing is drawn, so nothing to resume
    }

    public void onPause() {
        // nothing is drawn, so nothing to pause
    }

    public void onDestroy() {
        map.clear();
    }
}
