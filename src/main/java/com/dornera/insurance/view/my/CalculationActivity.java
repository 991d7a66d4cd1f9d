/*
 * Lets the user pick a main policy with its pay years, optional additional policies and a rank,
 * enter an annual premium, and then posts all of these to the commission service to show the
 * total. The main and additional policies come back from other screens through onActivityResult,
 * using request codes 10 and 0. The rank list is fetched once in onCreate, shown in a one-wheel
 * popup, and onWheelsConfirm maps the user's choice to rankcode. calculateCommission sends a
 * request only when insurancecode, the premium field and rankcode are all filled. Its success
 * callback fills tvMoney and commDetailList, which a tap on tvMoney hands to
 * CommissionDetailActivity.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.AdditionalPolicyModel;
import com.dornera.insurance.moder.UserRankModel;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.view.AdditionalPolicyActivity;
import com.dornera.insurance.view.SelectPolicyActivity;
import com.dornera.insurance.widght.MatchListView;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class CalculationActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis{
    ActivitySupport activitySupport;
    private LinearLayout ll1, ll4;
    private TextView tv1, tv4;
    private Button btnAdditionalPolicy;
    private MatchListView additionalListView;
    //附加险数据集合
    ArrayList<AdditionalPolicyModel> additionalList;
    //主险上送险种代码
    private String insurancecode = "", payyears = "";
    //用户职级
    private String rankcode = "";
    /**
     * Renders additionalList; onActivityResult calls notifyDataSetChanged after it replaces that
     * list's contents.
     */
    private CommonAdapter<AdditionalPolicyModel> commonAdapter;
    /**
     * Separator between label and amount in each commDetailList entry; CommissionDetailActivity
     * splits entries on it.
     */
    public static final String SPILIT = "_";
    /**
     * Holds five "label_amount" entries from the last successful calculation. It stays empty until
     * then, so a tap on tvMoney does nothing before the first result.
     */
    ArrayList<String> commDetailList;
    private TextView tvMoney;
    //主险名称
    private String policyName = "";
    OneWheelPopupWindow oneWheelPopupWindow;
    /**
     * Rank names for the wheel, in the same order as userRankModels, so a wheel position indexes
     * straight into userRankModels.
     */
    List<String> rankList;
    List<UserRankModel> userRankModels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_calculation);
        activitySupport = this;
        getRightView().setText("开始试算");
        getRightView().setTextColor(getResources().getColor(R.color.enabled_blue));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateCommission();
            }
        });
        setCenterText("佣金计算器");
        commDetailList = new ArrayList();
        additionalList = new ArrayList();
        userRankModels =new ArrayList<UserRankModel>();

        // Created once here; each ll_4 click sets its data and action again before showing it.
        oneWheelPopupWindow  = new OneWheelPopupWindow(this, true);
        oneWheelPopupWindow.getWheelPicker().setCyclic(false);
        oneWheelPopupWindow.getWheelPicker().setVisibleItemCount(4);

        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commDetailList.size() > 0) {
                    Intent intent = getMyIntent(null, CommissionDetailActivity.class);
                    intent.putStringArrayListExtra("comm", commDetailList);
                    startActivity(intent);
                }

            }
        });
        ll1 = (LinearLayout) findViewById(R.id.ll_1);
        ll1.setOnClickListener(this);
        tv1 = (TextView) findViewById(R.id.tv_1);

        ll4 = (LinearLayout) findViewById(R.id.ll_4);
        ll4.setOnClickListener(this);
        tv4 = (TextView) findViewById(R.id.tv_4);

        btnAdditionalPolicy = (Button) findViewById(R.id.btn_add_policy);
        btnAdditionalPolicy.setOnClickListener(this);
        additionalListView = (MatchListView) findViewById(R.id.lv_add);
        // A row whose model has no insurance code hides its text; otherwise it shows "[years年]
        // name", e.g. payyears 5 gives "[5年] " followed by the name.
        commonAdapter = new CommonAdapter<AdditionalPolicyModel>(getApplicationContext(), R.layout.item_add_policy, additionalList) {
            @Override
            protected void convert(ViewHolder holder, final AdditionalPolicyModel item, int position) {
                if (TextUtils.isEmpty(item.getInsurancecode())) {
                    holder.getView(android.R.id.text1).setVisibility(View.GONE);
                } else {
                    holder.getView(android.R.id.text1).setVisibility(View.VISIBLE);
                    holder.setText(android.R.id.text1, "[" + item.getPayyears() + "年] " + item.getInsurancename());
                }
            }
        };
        additionalListView.setAdapter(commonAdapter);

        // Fetch ranks up front so the rank wheel has data when ll_4 is tapped.
        getUserRank();
    }

    private EditText getEtPolicy10() {
        return (EditText) findViewById(R.id.et_policy10);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                // Request code 10 brings the chosen main policy back to the second branch of
                // onActivityResult.
                startActivityForResult(getMyIntent(null, SelectPolicyActivity.class), 10);
                break;
            case R.id.btn_add_policy:
                // Additional policies need a main policy first. The current additionalList and
                // insurancecode are passed along, and request code 0 returns the edited list.
                if (TextUtils.isEmpty(tv1.getText().toString())) {
                    showShort("请先选择主险险种");

                } else {
                    Intent intent = getMyIntent("xx", AdditionalPolicyActivity.class);
                    intent.putParcelableArrayListExtra("policy", additionalList);
                    intent.putExtra("insurancecode", insurancecode);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.ll_4:
                // The action string identifies this wheel in onWheelsConfirm. Picker data is reset
                // to rankList on every show, and the background is dimmed to 0.5 alpha.
                oneWheelPopupWindow.setAction("new_china_action_grade_3");
                oneWheelPopupWindow.getWheelPicker().setData(rankList);
                oneWheelPopupWindow.getWheelPicker().setCyclic(false);
                oneWheelPopupWindow.getWheelPicker().setVisibleItemCount(4);
                oneWheelPopupWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 replaces the contents of additionalList in place and then refreshes
        // commonAdapter, which was constructed with this same list instance.
        if (resultCode == RESULT_OK && requestCode == 0) {
            additionalList.clear();
            ArrayList<AdditionalPolicyModel> tempList = data.getParcelableArrayListExtra("policy");
            additionalList.addAll(tempList);

            commonAdapter.notifyDataSetChanged();
        }else if(resultCode == RESULT_OK && requestCode == 10){
            // Request 10 stores the main policy's name, code and pay years; insurancecode and
            // payyears are later joined into the "main" parameter.
            policyName = data.getStringExtra("name");
            insurancecode = data.getStringExtra("code");
            payyears = data.getStringExtra("year");
            tv1.setText("[" + payyears + "年] " + policyName);
        }

    }

    private void getUserRank() {
        OkHttpUtils.post().url("https://api.commission-app.example/winner/comm/rank_list.json")
                .addParams("smid", spu.getUserSMID()).build().execute(new CommonJsonArrayCallback(null) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) {
                // rankList is rebuilt while userRankModels is appended to, so index i in both
                // lists refers to the same rank when this runs once, as it does from onCreate.
                int size = dataJsonArray.size();
                rankList = new ArrayList<String>();
                Gson gson = new Gson();
                for (int i = 0;i<size; i++) {
                    userRankModels.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(),UserRankModel.class));
                    rankList.add(userRankModels.get(i).getRankname());
                }
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    /**
     * 获取用户佣金计算
     */
    private void calculateCommission() {
        // Checks run in order, so only the first missing input is reported.
        if (TextUtils.isEmpty(insurancecode)) {
            showShort("请选择主险险种及年限");
        } else if (TextUtils.isEmpty(getEtPolicy10().getText().toString())) {

            showShort("请填写年度保费");
        } else if (TextUtils.isEmpty(rankcode)) {
            showShort("请选择职级");
        }
        else {
            String[] attachArray = new String[5];
            //因为要穿5个附加险 所有必须凑满5个
            List<AdditionalPolicyModel> tempList = new ArrayList<AdditionalPolicyModel>(additionalList);
            int size = tempList.size();
            // Pads to five slots. With 2 chosen policies, 3 empty models are added. With more than
            // five, 5 - size is negative, nothing is added, and only the first five are sent.
            for (int i = 0; i < 5 - size; i++) {
                tempList.add(new AdditionalPolicyModel());
            }
            for (int i = 0; i < 5; i++) {
                AdditionalPolicyModel additionalPolicyModel = tempList.get(i);
                // Empty slots become an empty string; filled ones become "code,years,premium".
                if(TextUtils.isEmpty(tempList.get(i).getInsurancecode())){
                                  attachArray[i] ="";
                }else {
                    attachArray[i] = additionalPolicyModel.getInsurancecode() + "," + additionalPolicyModel.getPayyears() + "," + additionalPolicyModel.getPremium();
                }
            }

            // The "main" parameter is "code,years,premium,rankcode", with the premium taken as
            // typed in et_policy10.
            OkHttpUtils.post().url("https://api.commission-app.example/winner/comm/cal_comm.json").addParams("smid", spu.getUserSMID())
                    .addParams("main", insurancecode + "," + payyears + "," + getEtPolicy10().getText().toString() + "," + rankcode)
                    .addParams("attach1", attachArray[0]).addParams("attach2", attachArray[1]).addParams("attach3", attachArray[2])
                    .addParams("attach4", attachArray[3]).addParams("attach5", attachArray[4])
                    .build().execute(new CommonCallback(this) {
                @Override
                public void onSuccess(JsonObject dataJsonObj) {
                    // comm_total goes to tvMoney. The five yearly amounts are stored as
                    // "label_amount" entries and replace any from an earlier calculation.
                    tvMoney.setText(dataJsonObj.get("comm_total").getAsString());
                    commDetailList.clear();
                    commDetailList.add("首年佣金" + SPILIT + dataJsonObj.get("comm_first").getAsString());
                    commDetailList.add("第二年佣金" + SPILIT + dataJsonObj.get("comm_second").getAsString());
                    commDetailList.add("第三年佣金" + SPILIT + dataJsonObj.get("comm_third").getAsString());
                    commDetailList.add("第四年佣金" + SPILIT + dataJsonObj.get("comm_fourth").getAsString());
                    commDetailList.add("第五年佣金" + SPILIT + dataJsonObj.get("comm_five").getAsString());


                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                }
            });
        }
    }

    @Override
    public void onWheelsConfirm(String action, String... values) {
        switch (action) {
            case "new_china_action_grade_3":
                // values[0] carries an index before the separator and the rank name after it. The
                // name is shown, and the parsed index picks the UserRankModel whose rankcode is
                // sent.
                tv4.setText(values[0].split("<!<!>!>")[1]);
                rankcode = userRankModels.get(Integer.parseInt(values[0].split("<!<!>!>")[0])).getRankcode();
                break;
        }
    }
}
