package com.dornera.insurance.util;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Dims (below 1) or restores (1) the whole window behind a popup.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
