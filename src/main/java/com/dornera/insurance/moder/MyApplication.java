/*
 * Initializes the analytics, map and push SDKs once per process and keeps the application context
 * in a static field. It also holds a single static progress dialog that all screens share:
 * showProgress dismisses any existing dialog before creating and showing a new one, and
 * dismissProgress closes it and clears the field.
 */
package com.dornera.insurance.moder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.dornera.insurance.view.client.CreatePolicyActivity;
import com.dornera.insurance.widght.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    public static Context context;


    private static   CustomDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        SDKInitializer.initialize(getApplicationContext());
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        context=this;

    }

    public static Context getMyApplicationContext() {
        return context;
    }

    public static void showProgress(Activity activity, String content) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // For CreatePolicyActivity the content argument is ignored: a fixed text is shown and the
        // dialog cannot be cancelled.
        if (activity instanceof CreatePolicyActivity) {
            progressDialog = new CustomDialog(activity, "照片上传中");
            progressDialog.setCancelable(false);
        } else {
            progressDialog = new CustomDialog(activity, content);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showProgress always builds a
        // fresh dialog.
        progressDialog = null;
    }
}
