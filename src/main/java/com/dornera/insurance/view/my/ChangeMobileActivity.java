/*
 * Changes the signed-in user's mobile number. It shows the current number, sends an SMS code to
 * the new one, and on save posts the old number, new number and code with the session smid. The
 * code button is enabled only while the new number passes VerificationUitls.isMobile, and after a
 * code is sent TimeCount locks it for 60 seconds. A successful change logs out locally, stores a
 * User carrying only the new mobile, returns that mobile as the result, and posts a LogoutEvent
 * before finishing.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.LogoutEvent;
import com.dornera.insurance.moder.User;
import com.dornera.insurance.util.VerificationUitls;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

public class ChangeMobileActivity extends ActivitySupport implements View.OnClickListener {

    private TextView tvCurrentMobile;
    private Button getIdenty;
    /**
     * Countdown for the resend lock; it is replaced on each successful send and stopped in
     * onDestroy.
     */
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_change_mobile);
        setCenterText(getString(R.string.change_mobile));
        getRightView().setText(R.string.save);
        getRightView().setOnClickListener(this);

        tvCurrentMobile = (TextView) findViewById(R.id.tv_current_num);
        // The displayed current number is also what changeMobile sends as oldmobile.
        tvCurrentMobile.setText(spu.getUser().getMobile());
        getIdenty = (Button) findViewById(R.id.re_getIdentifying);
        getIdenty.setOnClickListener(this);
        getLgPhone().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-evaluated on every edit, so deleting a digit from a valid number disables the
                // button again.
                if (TextUtils.isEmpty(charSequence) || !VerificationUitls.isMobile(charSequence.toString())) {
                    getIdenty.setEnabled(false);
                } else {
                    getIdenty.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        getLgCode().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onFinish restores the button and phone field before cancel stops any further ticks.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_getIdentifying:
                // Only emptiness is checked here; the watcher keeps the button disabled for badly
                // formed numbers.
                if (TextUtils.isEmpty(getLgPhone().getText().toString())) {
                    showShort("请填写新手机号");
                    return;
                }
                OkHttpUtils.get().addParams("mobile", getLgPhone().getText().toString())
                        .addParams("type", "2")
                        .url("https://api.commission-app.example/winner/users/sms_code.json").build().execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {
                        showShort("发送验证码成功");
                        //开启计时60秒 才可以再次获取验证码
                        if (time != null) {
                            time.cancel();
                            time = null;
                        }
                        // Runs 60000 ms with a 1000 ms tick; the label shows whole seconds left,
                        // e.g. 59000 ms gives "59 s".
                        time = new TimeCount(1000 * 60, 1000);
                        time.start();
                    }
                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
                break;
            // comm_right triggers the update request.
            case R.id.comm_right:
                changeMobile();
                break;
        }
    }

    private void changeMobile() {
        // Sends whatever code and new number are in the fields, with no local checks on this path.
        OkHttpUtils.post().addParams("smid", spu.getUserSMID()).addParams("smscode", getLgCode().getText().toString())
                .addParams("oldmobile", tvCurrentMobile.getText().toString()).addParams("newmobile", getLgPhone().getText().toString())
                .url("https://api.commission-app.example/winner/users/update/mobile.json").build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                showShort("修改手机号成功，请重新登录");
                //更改shared中的
                spu.logout();
                User user = new User();
                user.setMobile(getLgPhone().getText().toString());
                spu.saveUserInfo(user);
                Intent intent = new Intent();
                intent.putExtra("mobile", getLgPhone().getText().toString());
                setResult(RESULT_OK, intent);
                // Subscribers to LogoutEvent get notified of the forced re-login; the result
                // intent also carries the new mobile.
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            }
        });
    }

    /**
     * While ticking it disables the code button and stops the phone field taking focus; onFinish
     * re-enables both and restores the button text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getIdenty.setText(getString(R.string.re_get_vary));
            getLgPhone().setFocusable(true);
            getLgPhone().setFocusableInTouchMode(true);
            getIdenty.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            getIdenty.setEnabled(false);
            getLgPhone().setFocusable(false);
            getIdenty.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
