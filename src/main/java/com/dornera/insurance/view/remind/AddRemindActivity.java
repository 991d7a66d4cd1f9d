/*
 * Form for creating one reminder from free text and a month-day-hour-minute time. Choosing a time
 * opens a picker dialog, and onDateSet writes the result into the time label with a year added.
 * Saving checks both fields, turns the label text into the request value with
 * ClientInfoUtil.getDate and posts it. On success it returns RESULT_OK to the caller and closes.
 */
package com.dornera.insurance.view.remind;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.widght.ByteCountEditText;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddRemindActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis, OnDateSetListener {
    private TextView tvRemindTime;
    private ByteCountEditText etContent;
    private TextView tvTextCount;
    /**
     * Set to this activity in onCreate.
     */
    private ActivitySupport activitySupport;
    /**
     * Built once in onCreate and shown again each time the time label is tapped; its callback is
     * this activity's onDateSet.
     */
    private TimePickerDialog mDialogMonthDayHourMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_add_remind);
        activitySupport = this;
        setCenterText("添加事件提醒");
        setRightText("保存");
        // The save button gets its own listener here, which calls commitMatter directly.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitMatter();
            }
        });
        etContent = (ByteCountEditText) findViewById(R.id.et_content);
        tvTextCount = (TextView) findViewById(R.id.tv_text_count);
        tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
        tvRemindTime.setOnClickListener(this);
        mDialogMonthDayHourMinute = new TimePickerDialog.Builder()
                .setType(Type.MONTH_DAY_HOUR_MIN)
                .setCallBack(this)
                .build();
    }

    /**
     * Content is checked first, then the time. A label still holding its fixed prompt text means
     * no time has been picked yet.
     */
    private void commitMatter() {
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            showShort("事件提醒不能为空");
        } else if (tvRemindTime.getText().toString().equals("选择需要提醒的时间")) {
            showShort("事件提醒时间不能为空");
        } else {
            // The request value is derived from the displayed label text, so changing the label
            // format in onDateSet changes what ClientInfoUtil.getDate receives.
            String time = ClientInfoUtil.getDate(tvRemindTime.getText().toString());
            OkHttpUtils.post()
                    .url("https://api2.service.example/winner/users/save/bevents.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("remark", etContent.getText().toString())
                    .addParams("remindtime", time)
                    .build()
                    .execute(new CommonCallback(this) {
                        @Override
                        public void onSuccess(JsonObject dataJsonObj) throws Exception {
                            AddRemindActivity.this.showShort("添加事件成功");
                            // RESULT_OK tells the calling screen a reminder was stored before this
                            // one closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remind_time:
                // The tag "matterRemind" names the dialog fragment in the support fragment
                // manager.
                mDialogMonthDayHourMinute.show(getSupportFragmentManager(), "matterRemind");
                break;
            case R.id.comm_right:
                commitMatter();
                break;
        }
    }

    @Override
    public void onWheelsConfirm(String action, String... values) {

    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        SimpleDateFormat sf1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        tvRemindTime.setText(sf.format(new Date(millseconds)));
        // The 60000 ms margin keeps a time picked for the current minute in the present year.
        if (millseconds > new Date().getTime() - 60000) {
            tvRemindTime.setText(sf.format(new Date(millseconds)));
        } else {
            // a time already past is moved to the same date next year
            int nextYear = Integer.parseInt(yearFormat.format(new Date(millseconds))) + 1;
            tvRemindTime.setText(nextYear + "年" + sf1.format(new Date(millseconds)));
        }
    }
}
