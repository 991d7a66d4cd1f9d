/*
 * Shows and edits one group member's details, identified by the "smid" extra. onCreate wires the
 * views and calls getInfo, whose response fills the name, mobile and sex fields and sets stid.
 * Saving, assigning the member as leader and deleting all refuse to run while stid is still null.
 * The sex picker reports back through onWheelsConfirm, which updates both the shown label and the
 * sex code sent on save. Each successful change sets RESULT_OK with an intent whose action names
 * the change and whose "smid" extra identifies the member, then finishes.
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

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Arrays;

public class MemberInfoActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {
    private EditText tvMobile;
    private TextView tvSex;
    /**
     * smid is the member being shown, taken from the launching intent. stid stays null until
     * getInfo succeeds and gates every write request. sex holds the code sent on save, not the
     * label shown.
     */
    private String smid, stid, sex;
    OneWheelPopupWindow sexWheel;
    ActivitySupport activitySupport;
    private LinearLayout sexLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_member_info);
        activitySupport = this;
        smid = getIntent().getStringExtra("smid");
        // The picker is built once and reused; its action tag and data are set again on every open
        // in onClick.
        sexWheel = new OneWheelPopupWindow(this, true);
        tvMobile = (EditText) findViewById(R.id.et_phone);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(this);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        findViewById(R.id.to_leader).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        setCenterText("成员资料");
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        // When the launching intent carries any action, the screen becomes view-only: the name
        // cannot be edited, the leader and delete buttons are hidden, and the save label is never
        // set.
        if (getIntent().getAction() != null) {
            getEtName().setEnabled(false);
            findViewById(R.id.to_leader).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else setRightText("保存");
        getInfo();
    }

    private EditText getEtName() {
        return ((EditText) (findViewById(R.id.et_name)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sex_layout:
                // The action tag is what onWheelsConfirm switches on, so it must match the case
                // there or the pick is ignored.
                sexWheel.setAction("new_china_action_set_sex");
                sexWheel.getWheelPicker().setCyclic(false);
                sexWheel.getWheelPicker().setData(Arrays.asList("男", "女"));
                sexWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the activity behind the popup to half opacity.
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.to_leader:
                toLeader();
                break;
            case R.id.btn_delete:
                // deleteMember runs only from the positive button; the negative button's handler
                // is empty.
                new IOSAlertDialog(activitySupport).builder().setTitle("提示").setMsg("您确定删除该业务员吗？")
                        .setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMember();
                            }
                        }).setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
        }
    }

    /**
     * Sends the signed-in user's smid, the group's stid and this member's smid as lsmid; on
     * success returns an intent with action "to_leader".
     */
    private void toLeader() {
        if (stid == null) { // the member's details have not come
            showShort("未获取到成员资料");
            return;
        }
        OkHttpUtils.post().url("https://api2.appserver.example/winner/group/group_set_leader.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", stid)
                .addParams("lsmid", smid)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("指定组长成功");
                        Intent intent = new Intent("to_leader");
                        intent.putExtra("smid", smid);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    /**
     * Same request shape as toLeader, but this member's smid goes in as dsmid and the result
     * action is "delete_member".
     */
    private void deleteMember() {
        if (stid == null) { // the member's details have not come
            showShort("未获取到成员资料");
            return;
        }
        OkHttpUtils.post().url("https://api2.appserver.example/winner/group/group_member_del.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", stid)
                .addParams("dsmid", smid)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("删除组员成功");
                        Intent intent = new Intent("delete_member");
                        intent.putExtra("smid", smid);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    /**
     * Fields are read with get(...).getAsString() and stid is assigned last, so if an earlier
     * field is missing and throws, stid stays null and every write stays blocked.
     */
    private void getInfo() {
        OkHttpUtils.post().url("https://api2.appserver.example/winner/group/group_member_detail.json")
                .addParams("smid", smid)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        getEtName().setText(dataJsonObj.get("name").getAsString());
                        tvMobile.setText(dataJsonObj.get("mobile").getAsString());
                        sex = dataJsonObj.get("sex").getAsString();
                        // Only the code "0" maps to the first label; any other code shows the
                        // second.
                        if (sex.equals("0"))
                            tvSex.setText("男");
                        else tvSex.setText("女");
                        stid = dataJsonObj.get("stid").getAsString();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });

    }

    /**
     * Checks the name, then the mobile, then stid, stopping at the first failure. The request
     * sends the edited name and mobile from the fields and the sex code from the field, which
     * comes from getInfo or from the picker.
     */
    private void saveInfo() {
        if (TextUtils.isEmpty(getEtName().getText().toString())) {
            showShort("业务员名字不能未空");
            return;
        }
        if (TextUtils.isEmpty(tvMobile.getText().toString())) {
            showShort("登录手机号不能未空");
            return;
        }
        if (stid == null) { // the member's details have not come
            showShort("未获取到成员资料");
            return;
        }
        OkHttpUtils.post().url("https://api2.appserver.example/winner/group/group_member_edit.json")
                .addParams("stid", stid)
                .addParams("smid", smid)
                .addParams("name", getEtName().getText().toString())
                .addParams("sex", sex)
                .addParams("mobile", tvMobile.getText().toString())
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("编辑资料成功");
                        // The result carries the new name alongside smid, read again from the
                        // field at success time.
                        Intent intent = new Intent("edit");
                        intent.putExtra("smid", smid);
                        intent.putExtra("name", getEtName().getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    @Override
    public void onWheelsConfirm(String action, String... result) {
        switch (action) {
            case "new_china_action_set_sex":
                // Each picked entry holds a code and a label joined by a separator string; part 1
                // is the label shown, and part 0 is the code kept for saving.
                tvSex.setText(result[0].split("<!<!>!>")[1]);
                sex = result[0].split("<!<!>!>")[0];
                break;
        }
    }
}
