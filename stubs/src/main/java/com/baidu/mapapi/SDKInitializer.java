// Stand-in for the Baidu map SDK: initialize stores the application context (see BMapManager) for the
// stand-in map and search classes; there is no map service to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        BMapManager.init(context);
    }
}
