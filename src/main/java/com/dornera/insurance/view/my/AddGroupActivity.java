/*
 * Lets the user name a new group and send it to the server. Tapping the title bar's right view
 * posts the entered name with the user's smid and agency code from spu. On success it shows a
 * toast and closes the screen. onCreate installs the shared title bar layout before the content
 * view and wires the right view to onClick.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.widght.ByteCountEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

public class AddGroupActivity extends ActivitySupport implements View.OnClickListener{
    private ByteCountEditText etGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_add_group);
        setCenterText("添加小组");
        setRightText("保存");

        getRightView().setOnClickListener(this);
        this.etGroupName = (ByteCountEditText) findViewById(R.id.et_group_name);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.comm_right:
                // An empty name does nothing at all: no request is made and no message is shown,
                // so the screen stays open.
                if (!TextUtils.isEmpty(this.etGroupName.getText().toString())){
                    addGroup();
                }
                break;
        }

    }

    private void addGroup(){

        // Each tap builds a fresh POST, reading the name from the field again, so the text present
        // at tap time is what gets sent; remark always goes as an empty string.
        RequestCall call = OkHttpUtils.post().url("https://api2.app-server.example/winner/group/group_add.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("tname", this.etGroupName.getText().toString())
                .addParams("agencycode", spu.getAgencycode())
                .addParams("remark", "")
                .build();
        call.execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                AddGroupActivity.this.showShort("添加小组成功");
                AddGroupActivity.this.finish();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                // Failure handling is left entirely to CommonCallback, and the activity stays open
                // so the user can try again.
                super.onFail(responseJsonObj);
            }
        });

    }
}
