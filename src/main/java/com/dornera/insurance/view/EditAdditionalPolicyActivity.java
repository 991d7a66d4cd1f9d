/*
 * Edits one rider taken from the launching intent and returns it, with its list position, as the
 * activity result. The three picker rows open wheels or a selection screen, and each choice is
 * written straight into the shared rider object: wheels report through onWheelsConfirm, and the
 * product screen reports through onActivityResult with request code 10. On Save, a non-empty
 * intent action returns the local edits at once. Otherwise the rider is validated and posted, and
 * the screen returns only after the server reports success.
 */
package com.dornera.insurance.view;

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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.AdditionalPolicyModel;
import com.dornera.insurance.moder.CalculationModel;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.ThreeWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own click listener for the picker rows and as the confirm listener for the wheels,
 * so every wheel choice reaches onWheelsConfirm keyed by the action string set on that wheel.
 */
public class EditAdditionalPolicyActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {

    private OneWheelPopupWindow ensureWheel;//年限

    /**
     * Product entries parsed from the product list response; onWheelsConfirm looks up a product
     * code here by the index part of a picker value.
     */
    private ArrayList<CalculationModel> policyTypes;
    /**
     * The rider being edited, read from the "additional" extra. All edits go into this same
     * object, which is also what goes back in the result, so it must be present when the screen
     * opens.
     */
    AdditionalPolicyModel rider;

    private List<String> typeList;
    private ThreeWheelPopupWindow effectDateWheel;//生效日期

    LinearLayout lnPolicy;
    LinearLayout lnPolicy2;
    TextView tvPolicy;
    TextView tvPolicy1;
    TextView tvPolicy2;
    /**
     * From the "position" extra, -1 when absent; it is only echoed back in the result intent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // 将ActionBar左边的图标去掉
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);

        }
        setContentView(R.layout.activity_edit_additional_policy);
        setCenterText("编辑附加险");
        // Save first makes itself unclickable so a second tap does nothing while it runs. With an
        // intent action the edits are returned without a request; otherwise saveAdditionalPolicy
        // validates and posts them.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setClickable(false);
                if(!TextUtils.isEmpty(getIntent().getAction())){
                    showShort("编辑保单成功");
                    // Only coverage and premium are read from the edit boxes here; the other
                    // fields were already written into the rider by the pickers.
                    rider.setCoverage(getEtPolicy3().getText().toString());
                    rider.setPremium(getEtPolicy4().getText().toString());
                    Intent intent=new Intent();
                    intent.putExtra("position",position);
                    intent.putExtra("additional",rider);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    saveAdditionalPolicy();
                }

            }
        });
        setRightText("保存");
        ensureWheel = new OneWheelPopupWindow(this, false);
        ensureWheel.getWheelPicker().setCyclic(false);
        rider= getIntent().getParcelableExtra("additional");
        position=getIntent().getIntExtra("position",-1);
        lnPolicy = (LinearLayout) findViewById(R.id.ln_policy);
        lnPolicy.setOnClickListener(this);
        tvPolicy = (TextView) findViewById(R.id.tv_policy);
        tvPolicy1 = (TextView) findViewById(R.id.tv_policy1);
        tvPolicy1.setOnClickListener(this);
        lnPolicy2 = (LinearLayout) findViewById(R.id.ln_policy2);
        lnPolicy2.setOnClickListener(this);
        tvPolicy2 = (TextView) findViewById(R.id.tv_policy2);
        effectDateWheel = new ThreeWheelPopupWindow(this);
        // Starts the asynchronous product list request; its response callback appends to
        // policyTypes, created just below.
        getAdditionalPolicyType();
        policyTypes = new ArrayList<>();
        setAdditionalData();

    }

    /**
     * Fills the views from the rider; the product label joins pay years and name, e.g. pay years
     * "20" and name "A" give "[20年] A".
     */
    private void setAdditionalData() {
        tvPolicy.setText("["+rider.getPayyears()+"年] "+rider.getInsurancename());
        tvPolicy1.setText(rider.getPolicyyears());
        tvPolicy2.setText(rider.getEffectivedate());
        getEtPolicy3().setText(rider.getCoverage());
        getEtPolicy4().setText(rider.getPremium());
    }



    private EditText getEtPolicy3() {
        return (EditText) findViewById(R.id.et_policy3);
    }

    private EditText getEtPolicy4() {
        return (EditText) findViewById(R.id.et_policy4);
    }

    /**
     * Checks product name, pay years, shown start date and coverage in that order and reports only
     * the first empty one. Premium is checked after coverage has already been copied into the
     * rider. When all are present, every rider field is posted and Save stays off until the server
     * answers.
     */
    private void saveAdditionalPolicy() {
        // Save comes back for the next try wherever the rider is refused; it stays off while the request runs
        getRightView().setClickable(true);
        if (TextUtils.isEmpty(rider.getInsurancename())) {
            showShort("险种不能为空");
        } else if (TextUtils.isEmpty(rider.getPayyears())) {
            showShort("缴费年限不能为空");
        } else if (TextUtils.isEmpty(tvPolicy2.getText().toString())) {
            showShort("生效日期不能为空");
        } else if (TextUtils.isEmpty(getEtPolicy3().getText().toString())) {
            showShort("保额不能为空");
        } else {
            rider.setCoverage(getEtPolicy3().getText().toString());

            if (TextUtils.isEmpty(getEtPolicy4().getText().toString())) {
                showShort("保费不能为空");
            } else {
                rider.setPremium(getEtPolicy4().getText().toString());
                getRightView().setClickable(false);
                OkHttpUtils
                        .post()
                        .url("https://api2.policy-service.example/winner/users/edit/extraneous.json")
                        .addParams("ueid", rider.getUeid())
                        .addParams("smid", rider.getSmid())
                        .addParams("insurancecode", rider.getInsurancecode())
                        .addParams("insurancename", rider.getInsurancename())
                        .addParams("policyyears", rider.getPolicyyears())
                        .addParams("effectivedate", rider.getEffectivedate())
                        .addParams("coverage", rider.getCoverage())
                        .addParams("premium", rider.getPremium())
                        .addParams("payyears", rider.getPayyears())
                        .build()
                        .execute(new CommonCallback(this) {
                            // The server accepted the edit, so the rider goes back with its
                            // position exactly as in the local branch of the Save listener.
                            @Override
                            public void onSuccess(JsonObject dataJsonObj) {
                                showShort("编辑保单成功");
                                Intent intent=new Intent();
                                intent.putExtra("position",position);
                                intent.putExtra("additional",rider);
                                setResult(RESULT_OK,intent);
                                finish();
                            }

                            // Save is made clickable again after the base callback has handled the
                            // failure, so the user can retry; the same holds for transport errors
                            // below.
                            @Override
                            public void onFail(JsonObject responseJsonObj) {
                                super.onFail(responseJsonObj);
                                getRightView().setClickable(true);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                super.onError(call, e, id);
                                getRightView().setClickable(true);
                            }
                        });
            }
        }
    }

    /**
     * Parses the product list into CalculationModel entries, appending each to policyTypes and its
     * name to typeList.
     */
    private void getAdditionalPolicyType() {
        OkHttpUtils.get().url("https://static.policy-service.example/app/additional.json").build().execute(new StringCallback() {
            // Failures are ignored, leaving policyTypes empty and typeList null.
            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(String response, int i) {
                typeList = new ArrayList<>();
                Gson gson = new Gson();
                // The first 13 characters are dropped before the rest is parsed as a JSON array; a
                // response shorter than that makes substring throw.
                response = response.substring(13, response.length());
                JsonArray dataJsonArray = gson.fromJson((response), JsonArray.class);
                int size = dataJsonArray.size();
                for (int k = 0; k < size; k++) {
                    policyTypes.add(gson.fromJson((dataJsonArray.get(k).getAsJsonObject()), CalculationModel.class));
                    typeList.add(policyTypes.get(k).getName());
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the product selection opened from the ln_policy row. Its name, code
        // and year extras replace the rider's product and pay years, and the label is rebuilt as
        // in setAdditionalData.
        if (resultCode == RESULT_OK && requestCode == 10) {
            rider.setInsurancename(data.getStringExtra("name"));
            rider.setInsurancecode(data.getStringExtra("code"));
            rider.setPayyears(data.getStringExtra("year"));
            tvPolicy.setText("["+rider.getPayyears()+"年] "+rider.getInsurancename());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ln_policy:
                startActivityForResult(getMyIntent("xx", SelectPolicyActivity.class), 10);
                break;
            case R.id.tv_policy1:
                // Rebuilt on each tap: "终身" followed by "1" to "80", 81 entries in all.
                ArrayList<String> years = new ArrayList<String>();
                years.add("终身");
                for (int x = 1; x < 81; x++) {
                    years.add(String.valueOf(x));
                }
                // This action string routes the confirmed choice to the matching case in
                // onWheelsConfirm.
                ensureWheel.setAction("new_china_action_set_ensure_year");
                ensureWheel.getWheelPicker().setData(years);
                ensureWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;
            case R.id.ln_policy2:
                this.effectDateWheel.setAction("new_china_action_set_policy_effect_date");
                effectDateWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * Pay-year values indexed by the picker value in the grade_2 case of onWheelsConfirm.
     */
    List<String> timeList;

    /**
     * Creates timeList on first use and always leaves it empty; it runs after a new product is
     * picked.
     */
    private void getPolicyTime() {
        if (timeList == null) {
            timeList = new ArrayList<>();
        }
        timeList.clear();
    }

    @Override
    public void onWheelsConfirm(String action, String... args) {

        switch (action) {
            case "new_china_action_set_policy_type":
                rider.setInsurancename(args[0].split("<!<!>!>")[1]);
                // The code comes from policyTypes at the index part, so that list must already
                // hold that many entries.
                rider.setInsurancecode(policyTypes.get(Integer.parseInt(args[0].split("<!<!>!>")[0])).getCode());
                getPolicyTime();
                break;
            case "new_china_action_grade_2":
                // The label shows the text part, while the rider stores the timeList entry at the
                // index part.
                tvPolicy.setText("["+args[0].split("<!<!>!>")[1]+"年] "+rider.getInsurancename());
                rider.setPayyears(timeList.get(Integer.parseInt(args[0].split("<!<!>!>")[0])));
                break;
            case "new_china_action_set_policy_effect_date":
                // The view shows the picker text unchanged; the rider stores
                // ClientInfoUtil.getDate's conversion of it, which is what saveAdditionalPolicy
                // sends.
                tvPolicy2.setText(args[0]);
                rider.setEffectivedate(ClientInfoUtil.getDate(args[0]));
                break;
            case "new_china_action_set_ensure_year":
                tvPolicy1.setText(args[0].split("<!<!>!>")[1]);
                rider.setPolicyyears(args[0].split("<!<!>!>")[1]);
                break;

        }

    }
}
