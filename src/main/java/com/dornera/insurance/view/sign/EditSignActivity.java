/*
 * Lets the user change the remark of one sign-in record and save it to the server. onCreate fills
 * the text field from the "remark" extra and makes the title bar's right-hand save text the click
 * target. onClick posts the smid, the "usid" extra and the new remark, and on success returns
 * RESULT_OK and closes.
 */
package com.dornera.insurance.view.sign;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.zhy.http.okhttp.OkHttpUtils;

public class EditSignActivity extends ActivitySupport implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_edit_sign);
        getEditText().setText(getIntent().getStringExtra("remark"));
        setCenterText("编辑签到记录");
        setRightText(getString(R.string.save));
        getRightView().setOnClickListener(this);
    }

    /**
     * Looks the field up on every call instead of keeping it in a field; both onCreate and onClick
     * go through it.
     */
    private EditText getEditText() {
        return ((EditText) findViewById(R.id.edit_text));
    }

    @Override
    public void onClick(View v) {
        String remark = getEditText().getText().toString();
        // An empty remark sends no request and gives no feedback, so the screen stays open.
        if (!TextUtils.isEmpty(remark)) {
            OkHttpUtils.post().url("https://api2.signdemo.example/winner/users/editor/historical.json").addParams("smid", spu.getUserSMID())
                    .addParams("usid", getIntent().getStringExtra("usid"))
                    .addParams("remark", remark).build().execute(new CommonCallback(EditSignActivity.this) {
                @Override
                public void onSuccess(JsonObject dataJsonObj) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                }
            });
        }
    }
}
