/*
 * Splash screen that first asks the server for the newest version, then either installs an update
 * or checks the stored login, then opens the guide or login screen. checkUpdate leads to downFile
 * for a compulsory newer version, to a dialog offering download or skip for an optional one, and
 * to checkVIP otherwise or on any error. checkVIP goes on to toMain unless the server reports
 * failure for the stored smid, which logs out and opens LoginActivity. downFile saves the package
 * in the cache dir and hands it to the installer only if its signature matches the installed app.
 */
package com.dornera.insurance.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.fragment.MyFragment;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.util.SharePreferenceUtil;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class WelcomeActivity extends ActivitySupport {
    private String versionName;
    /**
     * Shared by the download callbacks and install, which cancel it.
     */
    ProgressDialog m_progressDlg;
    /**
     * Built on the first optional update and reused if checkUpdate runs again.
     */
    private IOSAlertDialog iOSAlertDialog;
    private ActivitySupport activitySupport;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        //加密友盟上传的数据
        MobclickAgent.enableEncrypt(true);
        activitySupport = this;
        try {
            // Used in toMain as the preference key recording that this version has run, so a new
            // version name shows the guide again.
            versionName = MyApplication.context.getPackageManager().getPackageInfo("com.dornera.insurance", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checkUpdate();
    }

    private void checkVIP() {
        // Without a stored smid there is nothing to check and the server call is skipped.
        if (TextUtils.isEmpty(spu.getUserSMID())) {
            toMain();
        } else {
            OkHttpUtils
                    .post()
                    .url("https://api2.appvendor.example/winner/users/sales/ifexpired.json")
                    .addParams("smid", spu.getUserSMID())
                    .build()
                    .execute(new CommonCallback(null) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) throws Exception {
                            toMain();
                        }

                        @Override
                        public void onResponse(JsonObject response, int id) {
                            super.onResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            super.onError(call, e, id);
                            toMain();
                        }

                        @Override
                        public void onFail(JsonObject responseJsonObj) {
                            super.onFail(responseJsonObj);
                            spu.logout();
                            startActivity(getMyIntent(null, LoginActivity.class));
                            finish();
                        }
                    });
        }
    }

    private void checkUpdate() {
        OkHttpUtils
                .get()
                .url("https://api2.appvendor.example/winner/app/get/version.json")
                .addParams("platform", 1 + "")
                .build()
                .execute(new CommonCallback(null) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        checkVIP();
                    }

                    @Override
                    public void onResponse(JsonObject response, int id) {
                        super.onResponse(response, id);
                    }

                    @Override
                    public void onSuccess(final JsonObject dataJsonObj) {
                        try {
                            // The server "version" is compared as an int with the local
                            // versionCode: server 12 with local 12 means no update, 13 means
                            // update. A missing or non-numeric field lands in the catch, which
                            // goes on to checkVIP.
                            int serverCode=Integer.parseInt(dataJsonObj.get("version").getAsString());
                            if(serverCode<= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode){
                                checkVIP();
                            }else{
                                // "compulsion" equal to "1" downloads at once without asking.
                                if(dataJsonObj.get("compulsion").getAsString().equals("1")){
                                    downFile(dataJsonObj.get("url").getAsString());
                                }else{
                                    if(iOSAlertDialog == null){
                                        iOSAlertDialog = new IOSAlertDialog(activitySupport).builder();
                                        iOSAlertDialog.setTitle("发现新版本")
                                                .setCancelable(false)
                                                .setMsg(dataJsonObj.get("info").getAsString())
                                                .setPositiveButton("", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Download and skip both start from this dialog,
                                                        // which cannot be cancelled, so the user must pick
                                                        // one.
                                                        downFile(dataJsonObj.get("url").getAsString());
                                                    }
                                                })
                                                .setNegativeButton("", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        checkVIP();
                                                    }
                                                });
                                    }
                                    iOSAlertDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            checkVIP();
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                        checkVIP();
                    }
                });
    }

    /**
     * 切换到主页面
     */
    private void toMain() {
        // A one-second delay keeps the splash visible before the next screen.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The guide shows on the first run of each version name; the flag is stored just
                // before leaving, so the next start of the same version goes to login.
                if (SharePreferenceUtil.getPreference(versionName).equals("true")) {
                    // 当前版本已运行过
                    // 去登录页面
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                } else {
                    // 当前版本第一次运行
                    // 去引导页面
                    startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                    SharePreferenceUtil.keepPreference(versionName, "true");
                    finish();
                }
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1000);

    }

    private void downFile(String urlStr) {
        m_progressDlg = new ProgressDialog(this);
        m_progressDlg.setCancelable(false);
        m_progressDlg.setCanceledOnTouchOutside(false);
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_progressDlg.setTitle("正在下载");
        m_progressDlg.setMessage("请稍后");
        m_progressDlg.show();

        OkHttpUtils
                .get()
                .url(urlStr)
                .build()
                .execute(new FileCallBack(getCacheDir().getAbsolutePath(), "new_china.jar") {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // Progress arrives as 0..1 and the dialog takes a percent: 0.37 becomes
                        // 37.
                        m_progressDlg.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        m_progressDlg.cancel();
                        Toast.makeText(MyApplication.context, "更新失败", Toast.LENGTH_SHORT).show();
                        checkVIP();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // Only a file passing MyFragment.matchesInstalledSignature goes to the
                        // installer; otherwise it is deleted and the flow goes on as after a
                        // failed download.
                        if (MyFragment.matchesInstalledSignature(WelcomeActivity.this, response)) {
                            install(response);
                        } else {
                            m_progressDlg.cancel();
                            response.delete();
                            Toast.makeText(MyApplication.context, "更新失败", Toast.LENGTH_SHORT).show();
                            checkVIP();
                        }
                    }
                });
    }

    private void install(File file) {
        m_progressDlg.cancel();
        // the package stays in the app's own storage, where no other app can write; the installer may read it
        file.setReadable(true, false);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file: URI with the package-archive MIME type opens the system installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        // Closes the splash so it does not remain behind the installer.
        finish();
    }
}
