// Stand-in for the Umeng analytics SDK: analytics cannot run here, so nothing is sent; the settings and
// events the app reports are written to the Android log (tag "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void openActivityDurationTrack(boolean enable) {
        Log.d(TAG, "activity duration track: " + enable);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "scenario type: " + type);
    }

    public static void enableEncrypt(boolean enable) {
        Log.d(TAG, "encrypt: " + enable);
    }

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "profile sign in: " + id);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event: " + eventId);
    }
}
