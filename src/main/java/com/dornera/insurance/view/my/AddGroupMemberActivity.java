/*
 * Collects a new member's name, sex and phone for the group whose stid arrives in the launching
 * intent, and posts them to the server. Sex is picked from a one-wheel popup: onClick loads the
 * two choices and shows it, and the popup reports back through onWheelsConfirm, which fills tvSex
 * and the sex field. Saving checks the fields in order and sends the request. On success it
 * returns the server's record as a GroupItem in the activity result before finishing, so the
 * caller must start this screen for a result to receive it.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.GroupItem;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Arrays;

public class AddGroupMemberActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {
    /**
     * Looks the view up on every call instead of caching it; both getters are used during
     * validation and again when building the request.
     */
    private EditText getEtName() {
        return (EditText) findViewById(R.id.et_name);
    }

    private EditText getEtPhone() {
        return (EditText) findViewById(R.id.et_phone);
    }

    private LinearLayout sexLayout;
    OneWheelPopupWindow sexWheel;
    private TextView tvSex;

    /**
     * Holds the code part of the confirmed wheel choice. It stays null until the user confirms
     * one, which is what blocks saving at the sex check.
     */
    String sex;

    String stid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_add_group_member);
        // Read once here; if the extra is absent, stid stays null and is still handed to addParams
        // when saving.
        stid = getIntent().getStringExtra("stid");

        sexLayout = (LinearLayout) this.findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(this);

        sexWheel = new OneWheelPopupWindow(this,true);

        tvSex = (TextView) this.findViewById(R.id.tv_sex);

        setCenterText("添加组成员");

        setRightText("保存");

        getRightView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sex_layout:
                // onWheelsConfirm matches on this action string, so it must equal the case label
                // there.
                sexWheel.setAction("new_china_action_set_sex");
                sexWheel.getWheelPicker().setCyclic(false);
                sexWheel.getWheelPicker().setData(Arrays.asList("男","女"));
                sexWheel.showAtLocation(this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.comm_right:
                // Checks run name, then sex, then phone; the first empty one shows its toast and
                // stops, so each tap shows at most one message.
                if (TextUtils.isEmpty(getEtName().getText().toString())){
                    this.showShort("名字不能为空");
                    return;
                }

                if (TextUtils.isEmpty(sex)){
                    this.showShort("性别不能为空");
                    return;
                }

                if (TextUtils.isEmpty(getEtPhone().getText().toString())){
                    this.showShort("手机不能为空");
                    return;
                }

                saveMember();
                break;
        }
    }

    private void saveMember(){

        RequestCall call = OkHttpUtils.post().url("https://api2.app-server.example/winner/group/group_member_add.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", this.stid)
                .addParams("agencycode", spu.getUser().getAgencycode())
                .addParams("name", getEtName().getText().toString())
                .addParams("sex", sex)
                .addParams("mobile", getEtPhone().getText().toString())
                .build();
        call.execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                AddGroupMemberActivity.this.showShort("添加组成员成功");
                Gson gson = new Gson();
                GroupItem item = gson.fromJson(dataJsonObj, GroupItem.class);
                // The returned record gets role "3" before being handed back, while
                // BatchMemberActivity shows the leader icon only for role "2".
                item.setRole("3");
                Intent intent = new Intent("add_member");
                intent.putExtra("member", item);
                // The result must be set before finish() for the caller to receive this intent.
                AddGroupMemberActivity.this.setResult(RESULT_OK, intent);
                AddGroupMemberActivity.this.finish();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });

    }

    @Override
    public void onWheelsConfirm(String action, String... args) {
        switch (action){
            case "new_china_action_set_sex":
                // selected value holds the code and the label, split by "<!<!>!>"
                tvSex.setText(args[0].split("<!<!>!>")[1]);
                sex = args[0].split("<!<!>!>")[0];
                break;
        }
    }
}
