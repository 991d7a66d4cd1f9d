/*
 * After a sign-in, asks whether the visit was with a new client or an existing client, or should
 * be reminded later, for the sign-in id passed as "usId". The first two choices log an analytics
 * event and open the client screens with that id; the third posts a remind-later request and
 * closes the screen on success. The back key is swallowed and the title bar's left view is hidden,
 * so the user leaves through one of these choices.
 */
package com.dornera.insurance.view.sign;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.view.client.ChooseClientActivity;
import com.dornera.insurance.view.client.CreateClientActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

public class SignDoneActivity extends ActivitySupport implements View.OnClickListener {
    private LinearLayout newClient;
    private LinearLayout oldClient;
    private LinearLayout later;

    /**
     * Sign-in record id from the launching intent; passed to both client screens and sent as
     * "usid" to the remind endpoint.
     */
    private String usId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_sign_done);

        usId = getIntent().getStringExtra("usId");
        setCenterText("本次拜访客户");
        getLeftView().setVisibility(View.GONE);
        newClient = (LinearLayout) findViewById(R.id.new_client);
        newClient.setOnClickListener(this);
        oldClient = (LinearLayout) findViewById(R.id.old_client);
        oldClient.setOnClickListener(this);
        later = (LinearLayout) findViewById(R.id.later);
        later.setOnClickListener(this);
    }

    /**
     * Left empty so the back key does nothing and one of the three options must be picked.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_client:
                MobclickAgent.onEvent(mActivitySupport, "CLICK_VISIT_CLIENT_NEW");
                // The intent variable declared here is reused in the old_client case, because all
                // cases of a switch share one scope.
                Intent intent = getMyIntent("new_china_action_create_client", CreateClientActivity.class);
                intent.putExtra("usId", usId);
                startActivity(intent);
                break;
            case R.id.old_client:
                MobclickAgent.onEvent(mActivitySupport, "CLICK_VISIT_CLIENT_OLD");
                intent = getMyIntent(null, ChooseClientActivity.class);
                intent.putExtra("usId", usId);
                startActivity(intent);
                break;
            case R.id.later:
                remindMe();
                break;
        }
    }

    private void remindMe() {
        // The analytics event is logged and the screen finished only on success; on failure
        // CommonCallback's own handling runs and the screen stays open.
        OkHttpUtils.post().url("https://api2.signdemo.example/winner/users/remind/laters.json").addParams("smid", spu.getUserSMID())
                .addParams("usid", usId).build().execute(new CommonCallback(SignDoneActivity.this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                showShort("添加稍后提醒成功");
                MobclickAgent.onEvent(mActivitySupport, "CLICK_VISIT_REMIND");
                finish();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }
}
