/*
 * Signs a user in with a mobile number and an SMS code. Requesting a code starts a 60-second
 * countdown that locks the code button and phone field. Logging in posts the number and code, then
 * runs an expiry check on the returned SMID. Only when that check succeeds is the user stored,
 * push registered and the avatar setup or main screen opened. A user already stored on open is
 * redirected straight away, and the agreement box must be ticked before login is sent.
 */
package com.dornera.insurance.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.UserCallback;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.VerificationUitls;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class LoginActivity extends ActivitySupport implements View.OnClickListener {

    private Button getIdenty;
    private Button register;
    /**
     * Countdown for the code button; replaced on each successful code request and stopped in
     * onDestroy.
     */
    private TimeCount time;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a stored SMID the screen redirects: to avatar setup when the stored user has no
        // head image, otherwise to main after the analytics sign-in. finish only marks the
        // activity to close, so the setup below still runs.
        if (!TextUtils.isEmpty(spu.getUserSMID())) {
            finish();
            if(TextUtils.isEmpty(spu.getUser().getHeadimg())){
                startActivity(getMyIntent(null, SetAvatarActivity.class));
            }else {
                MobclickAgent.onProfileSignIn(spu.getUserSMID());
                startActivity(getMyIntent(null, MainActivity.class));

            }
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // 将ActionBar左边的图标去掉
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);

        }
        setContentView(R.layout.activity_login);
        getLeftView().setVisibility(View.GONE);
        setCenterText(getString(R.string.app_name));
        checkBox = (CheckBox) findViewById(R.id.cb_agree);
        findViewById(R.id.ll_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getMyIntent("", WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/ServiceProvision.html");
                intent.putExtra("name", "用户协议");
                startActivity(intent);
            }
        });
        getIdenty = (Button) findViewById(R.id.re_getIdentifying);
        getIdenty.setOnClickListener(this);
        register = (Button) findViewById(R.id.re_register);
        register.setOnClickListener(this);

        // The code button is enabled only while VerificationUitls.isMobile accepts the text; an
        // empty field disables it.
        getLgPhone().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s) || !VerificationUitls.isMobile(s.toString())) {
                    getIdenty.setEnabled(false);
                } else {
                    getIdenty.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getLgCode().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onFinish is called directly to restore the button and phone field, because
        // CountDownTimer.cancel does not call it.
        if (time != null) {
            time.onFinish();
            time.cancel();
        }
    }

    private EditText getLgPhone() {
        return (EditText) findViewById(R.id.lg_phone);
    }

    private EditText getLgCode() {
        return (EditText) findViewById(R.id.lg_code);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.re_register:
                // With the box unticked, the dialog's confirm only ticks it, so the user must tap
                // login again to send.
                if (!checkBox.isChecked()) {
                    new IOSAlertDialog(LoginActivity.this)
                            .builder()
                            .setMsg("您接受《保你赢账户协议》吗？")
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    checkBox.setChecked(true);
                                }
                            })
                            .show();
                } else {

                    // Nothing is sent, and no message is shown, when either field is empty.
                    if (!TextUtils.isEmpty(getLgPhone().getText().toString()) && !TextUtils.isEmpty(getLgCode().getText().toString())) {
                        OkHttpUtils.post()
                                .addParams("mobile", getLgPhone().getText().toString())
                                .addParams("smscode", getLgCode().getText().toString())
                                .url("https://api2.policy-service.example/winner/users/login.json")
                                .build()
                                .execute(new UserCallback(this) {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        showShort("登录失败");

                                    }

                                    @Override
                                    public void onResponse(final User response, int id) {
                                        // With a non-empty SMID the expiry check runs, and the
                                        // user is stored only if it succeeds; otherwise the
                                        // response's name field is shown as the message.
                                        if (!TextUtils.isEmpty(response.getSmid())) {
                                            OkHttpUtils.post()
                                                    .url("https://api2.policy-service.example/winner/users/sales/ifexpired.json")
                                                    .addParams("smid", response.getSmid())
                                                    .build()
                                                    .execute(new CommonCallback(null) {
                                                        @Override
                                                        public void onSuccess(JsonObject dataJsonObj) throws Exception {
                                                            // The user is saved first because the analytics
                                                            // sign-in and registerJPush read the SMID and mobile
                                                            // back from spu.
                                                            spu.saveUserInfo(response);
                                                            MobclickAgent.onProfileSignIn(spu.getUserSMID());
                                                            registerJPush();
                                                            if(TextUtils.isEmpty(response.getHeadimg())){
                                                                startActivity(getMyIntent(null, SetAvatarActivity.class));
                                                            }else{
                                                                startActivity(getMyIntent(null,MainActivity.class));
                                                            }
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onResponse(JsonObject response, int id) {
                                                            super.onResponse(response, id);
                                                        }

                                                        @Override
                                                        public void onError(Call call, Exception e, int id) {
                                                            super.onError(call, e, id);
                                                        }

                                                        @Override
                                                        public void onFail(JsonObject responseJsonObj) {
                                                            super.onFail(responseJsonObj);
                                                            spu.logout();
                                                        }
                                                    });

                                        } else {
                                            showShort(response.getName());
                                        }
                                    }
                                });

                    }
                }
                break;
            case R.id.re_getIdentifying:
                // Sends the phone text with type "1"; the phone watcher keeps this button disabled
                // unless the text passes isMobile.
                OkHttpUtils.get()
                        .addParams("mobile", getLgPhone().getText().toString())
                        .addParams("type", "1")
                        .url("https://api2.policy-service.example/winner/users/sms_code.json")
                        .build()
                        .execute(new CommonCallback(this) {
                            @Override
                            public void onSuccess(JsonObject dataJsonObj) {
                                showShort("发送验证码成功");
                                // Any running countdown is cancelled before a new one of 60 000 ms
                                // ticking every 1 000 ms starts, so only one timer updates the
                                // button.
                                if (time != null) {
                                    time.cancel();
                                    time = null;
                                }
                                time = new TimeCount(60000, 1000);
                                time.start();
                            }

                            @Override
                            public void onFail(JsonObject responseJsonObj) {
                                super.onFail(responseJsonObj);
                            }
                        });

                break;
        }

    }

    /**
     * Needs the user already saved in spu, since SMID and mobile are read from it. The device id
     * from TelephonyManager is sent as the token, and Android requires the phone-state permission
     * for that call. Success records the registration with spu.regPush(true); failures reach only
     * the base callback.
     */
    private void registerJPush() {

        //上传推送注册信息
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String imei=telephonyManager.getDeviceId();
        OkHttpUtils.post()
                .url("https://api2.policy-service.example/winner/push/save/registration.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("mobile", spu.getUser().getMobile())
                .addParams("registrationid", JPushInterface.getRegistrationID(getApplicationContext()))
                .addParams("token", imei)
                .addParams("platform","1")
                .build()
                .execute(new CommonCallback(null) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {
                        spu.regPush(true);
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    /**
     * Both callbacks touch views of this activity, so the timer is stopped in onDestroy.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label from R.string.re_get_vary and makes the phone field focusable and
            // the button usable again.
            getIdenty.setText(getString(R.string.re_get_vary));
            getLgPhone().setFocusable(true);
            getLgPhone().setFocusableInTouchMode(true);
            getIdenty.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The label shows whole seconds left by integer division, e.g. 59 400 ms gives "59 s",
            // and the phone field stays unfocusable while counting.
            getIdenty.setEnabled(false);
            getLgPhone().setFocusable(false);
            getIdenty.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
