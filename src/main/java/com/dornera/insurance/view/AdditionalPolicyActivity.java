/*
 * Collects rider policies for a main policy and returns the updated list to the calling screen.
 * The incoming list arrives as the "policy" parcelable extra and becomes checkList. add()
 * validates the form and appends each new rider to both checkList and newList. Pickers fill the
 * form through onActivityResult (request 10) and onWheelsConfirm. On save, the intent action "yy"
 * uploads newList one rider at a time before returning checkList; any other action returns
 * checkList at once.
 */
package com.dornera.insurance.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.dornera.insurance.widght.MatchListView;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.ThreeWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the click listener for the form rows and as the confirm listener for the wheel
 * pop-ups, which report back through onWheelsConfirm keyed by the action string set before each
 * one is shown.
 */
public class AdditionalPolicyActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {
    MatchListView listView;
    LinearLayout lnPolicy;
    TextView tvPolicy;
    LinearLayout lnPolicy2;
    TextView tvPolicy1;
    private OneWheelPopupWindow ensureWheel;
    private String mainInsuranceCode = "";
    private String uid = "";
    private OneWheelPopupWindow oneWheelPopupWindow;
    TextView tvPolicy2;
    private ThreeWheelPopupWindow effectDateWheel;
    CommonAdapter<AdditionalPolicyModel> commonAdapter;
    private List<String> typeList;
    private ArrayList<CalculationModel> policyTypes;
    /**
     * Every rider that is displayed and returned, including those passed in. The adapter is bound
     * to this same list, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<AdditionalPolicyModel> checkList;
    private ActivitySupport activitySupport;
    /**
     * policyName, payyears and insurancecode hold the rider type chosen in SelectPolicyActivity;
     * add() refuses to run while insurancecode or payyears is empty.
     */
    private String policyName = "";
    private String payyears = "";
    private String insurancecode = "";
    private String uiid = "";
    /**
     * Riders added on this screen and not yet uploaded; these are the same objects that sit in
     * checkList, so removals and edits in checkList are mirrored here.
     */
    private ArrayList<AdditionalPolicyModel> newList;
    private int selectPolicy = -1;

    /**
     * Looked up on every call rather than cached; its text becomes the rider's coverage.
     */
    private EditText getEtPolicy3() {
        return (EditText) findViewById(R.id.et_policy3);
    }

    /**
     * Its text becomes the rider's premium, the one amount add() requires on every path.
     */
    private EditText getEtPolicy4() {
        return (EditText) findViewById(R.id.et_policy4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_additional_policy);
        activitySupport = this;
        uiid = getIntent().getStringExtra("uiid");
        setCenterText("添加附加险");
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another save; only the upload
                // error paths in saveAdditionalPolicy turn it back on.
                v.setClickable(false);
                if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("yy")) {
                    setupAdditionalPolicy(uiid);
                } else
                    pushAdditionalPolicy();
            }
        });
        setRightText("保存");
        mainInsuranceCode = getIntent().getStringExtra("insurancecode");
        ensureWheel = new OneWheelPopupWindow(this, false);
        // Non-cyclic, so the first entry does not wrap around after 80.
        ensureWheel.getWheelPicker().setCyclic(false);
        uid = getIntent().getStringExtra("uid");
        findViewById(R.id.re_register).setOnClickListener(this);
        listView = (MatchListView) findViewById(R.id.list_view);
        lnPolicy = (LinearLayout) findViewById(R.id.ln_policy);
        lnPolicy.setOnClickListener(this);
        tvPolicy = (TextView) findViewById(R.id.tv_policy);
        tvPolicy1 = (TextView) findViewById(R.id.tv_policy1);
        tvPolicy1.setOnClickListener(this);
        lnPolicy2 = (LinearLayout) findViewById(R.id.ln_policy2);
        lnPolicy2.setOnClickListener(this);
        tvPolicy2 = (TextView) findViewById(R.id.tv_policy2);
        oneWheelPopupWindow = new OneWheelPopupWindow(this, true);
        effectDateWheel = new ThreeWheelPopupWindow(this);
        // With a non-empty action other than "yy", two form rows and the effective-date row are
        // hidden and the premium label changes. add() matches this by checking the date only while
        // its row is visible, and coverage and guarantee years only when the action is empty.
        if (!TextUtils.isEmpty(getIntent().getAction()) && !getIntent().getAction().equals("yy")) {
            findViewById(R.id.ln_policy1).setVisibility(View.GONE);
            findViewById(R.id.ln_policy3).setVisibility(View.GONE);
            lnPolicy2.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.text)).setText("年度保费");
        }
        // The request starts before policyTypes is assigned on the next line; the response
        // callback later appends to it.
        getAdditionalPolicyType();
        policyTypes = new ArrayList<>();
        checkList = getIntent().getParcelableArrayListExtra("policy");
        newList = new ArrayList<>();
        commonAdapter = new CommonAdapter<AdditionalPolicyModel>(getApplicationContext(), R.layout.item_add_policy, checkList) {
            @Override
            protected void convert(ViewHolder viewHolder, AdditionalPolicyModel o, final int position) {
                // Shows each rider as "[N年]name", where N is its payment years.
                viewHolder.setText(android.R.id.text1, "[" + o.getPayyears() + "年]" + o.getInsurancename());
                viewHolder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkList.remove(position) returns the removed rider, which is then
                        // removed from newList as well; for riders that came in with the screen,
                        // that second removal finds nothing.
                        newList.remove(checkList.remove(position));
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes along so the result for request 1 can write the edited rider
                // back into the same slot.
                Intent intent = getMyIntent("xx", EditAdditionalPolicyActivity.class);
                intent.putExtra("additional", checkList.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void pushAdditionalPolicy() {
        Intent intent = new Intent();
        // Returned under the same "policy" key the list arrived in, so the caller receives the
        // whole list and not only the new riders.
        intent.putParcelableArrayListExtra("policy", checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getAdditionalPolicyType() {
        // The error callback is empty: if the request fails, typeList stays null and policyTypes
        // stays empty.
        OkHttpUtils.get().url("https://static.insurer-app.example/app/additional.json").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                typeList = new ArrayList<>();
                Gson gson = new Gson();
                // The first 13 characters of the body are dropped, and the rest is parsed as a
                // JSON array.
                JsonArray dataJsonArray = gson.fromJson(response.substring(13, response.length()), JsonArray.class);
                int size = dataJsonArray.size();
                for (int i = 0; i < size; i++) {
                    policyTypes.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), CalculationModel.class));
                    // typeList is built alongside policyTypes, so entry i of one matches entry i
                    // of the other.
                    typeList.add(policyTypes.get(i).getName());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                policyName = data.getStringExtra("name");
                insurancecode = data.getStringExtra("code");
                payyears = data.getStringExtra("year");
                tvPolicy.setText("[" + data.getStringExtra("year") + "年]" + policyName);
            }
            // checkList.set returns the rider it replaced. If that rider is in newList, its slot
            // there gets the edited copy too, so the upload sends the edited values. Otherwise
            // indexOf gives -1 and only checkList changes.
            if (requestCode == 1) {
                AdditionalPolicyModel edited = data.getParcelableExtra("additional");
                int index = newList.indexOf(checkList.set(data.getIntExtra("position", -1), edited));
                if (index >= 0) newList.set(index, edited);
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_register:
                // The limit counts riders passed in, so a screen opened with five riders cannot
                // add any.
                if (checkList.size() >= 5) {
                    showShort("最多可添加五个附加险");
                } else {
                    add();
                }
                break;
            case R.id.ln_policy:
                startActivityForResult(getMyIntent("xx", SelectPolicyActivity.class), 10);
                break;
            case R.id.tv_policy1:
                // The list holds the "终身" entry followed by 1 to 80, 81 items in all; add() stores
                // "终身" as "1000".
                List<String> years = new ArrayList<>();
                years.add("终身");
                for (int i = 1; i < 81; i++) {
                    years.add(String.valueOf(i));
                }
                ensureWheel.setAction("new_china_action_set_ensure_year");
                ensureWheel.getWheelPicker().setData(years);
                ensureWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the screen to half opacity while the pop-up is shown.
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;
            case R.id.ln_policy2:
                effectDateWheel.setAction("new_china_action_set_policy_effect_date");
                effectDateWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            default:
                break;
        }
    }

    /**
     * 逐个上传新添加的附加险，全部上传后才返回列表；上传过的不再重传
     */
    private void setupAdditionalPolicy(String uiid) {
        getRightView().setClickable(false);
        // With three riders in newList, size starts at 3, and the first upload takes index 3 − 3 =
        // 0.
        size = newList.size();
        saveAdditionalPolicy(uiid);
    }

    int size;

    private void saveAdditionalPolicy(final String uiid) {
        if (size > 0) {
            // Each success removes the sent rider and decrements size, so the index newList.size()
            // − size stays 0: with 3 riders it is 3−3, then 2−2, then 1−1, so the head of newList
            // always goes next.
            final AdditionalPolicyModel rider = newList.get(newList.size() - size);
            // Each request carries one rider's fields together with the uiid and uid from the
            // intent.
            OkHttpUtils.post().url("https://api2.insurer-app.example/winner/users/save/extraneous.json")
                    .addParams("uiid", uiid)
                    .addParams("smid", spu.getUserSMID())
                    .addParams("uid", uid)
                    .addParams("insurancecode", rider.getInsurancecode())
                    .addParams("insurancename", rider.getInsurancename())
                    .addParams("policyyears", rider.getPolicyyears())
                    .addParams("effectivedate", rider.getEffectivedate())
                    .addParams("coverage", rider.getCoverage())
                    .addParams("premium", rider.getPremium())
                    .addParams("payyears", rider.getPayyears())
                    .build().execute(new CommonCallback(this) {
                @Override
                public void onSuccess(JsonObject dataJsonObj) {
                    newList.remove(rider);
                    size--;
                    // Starts the next upload only after this one succeeds, so the requests run one
                    // after another and a failure stops the chain.
                    saveAdditionalPolicy(uiid);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    // size is left unchanged here, which is harmless because the next save tap
                    // recomputes it from newList.
                    getRightView().setClickable(true);
                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                    // Zeroing size ends the pass. Riders already sent are gone from newList, so a
                    // retry starts with the first rider that was not sent.
                    size = 0;
                    showShort("添加附加险失败，请重试");
                    getRightView().setClickable(true);
                }
            });
        } else {
            // Reached when nothing is left to send, including when newList was empty from the
            // start; the full checkList is then returned.
            pushAdditionalPolicy();
        }
    }

    @Override
    public void onWheelsConfirm(String action, String... items) {
        switch (action) {
            // These actions are accepted but change nothing on this screen.
            case "new_china_action_set_policy_type":
            case "new_china_action_grade_2":
                break;
            case "new_china_action_set_policy_effect_date":
                tvPolicy2.setText(items[0]);
                break;
            case "new_china_action_set_ensure_year":
                // The guarantee-years wheel reports a compound value; the second segment after
                // splitting on "<!<!>!>" is the text shown.
                tvPolicy1.setText(items[0].split("<!<!>!>")[1]);
                break;
            default:

                break;
        }
    }

    private void add() {
        // The checks run in order, and the first one that fails shows its message and stops add().
        if (TextUtils.isEmpty(insurancecode)) {
            showShort("险种不能为空");
            return;
        }
        if (TextUtils.isEmpty(payyears)) {
            showShort("缴费年限不能为空");
            return;
        }
        if (lnPolicy2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tvPolicy2.getText().toString())) {
            showShort("生效日期不能为空");
            return;
        }
        if (TextUtils.isEmpty(getIntent().getAction()) && TextUtils.isEmpty(getEtPolicy3().getText().toString())) {
            showShort("保额不能为空");
            return;
        }
        if (TextUtils.isEmpty(getIntent().getAction()) && TextUtils.isEmpty(tvPolicy1.getText().toString())) {
            showShort("保障年限不能为空");
            return;
        }
        if (TextUtils.isEmpty(getEtPolicy4().getText().toString())) {
            showShort("保费不能为空");
            return;
        }
        String date = tvPolicy1.getText().toString();
        // "终身" is stored as "1000" so that policyyears always holds a number string.
        if (date.equals("终身")) {
            date = "1000";
        }
        AdditionalPolicyModel rider = new AdditionalPolicyModel();
        rider.setInsurancecode(insurancecode);
        rider.setInsurancename(policyName);
        rider.setCoverage(getEtPolicy3().getText().toString());
        rider.setPolicyyears(date);
        rider.setPremium(getEtPolicy4().getText().toString());
        rider.setEffectivedate(ClientInfoUtil.getDate(tvPolicy2.getText().toString()));
        rider.setPayyears(payyears);

        checkList.add(rider);
        rider.setUiid(uiid);
        // The same object goes into both lists, so the remove and edit handlers can find it in
        // newList.
        newList.add(rider);
        commonAdapter.notifyDataSetChanged();
        // Clearing the form means add() refuses to run again until a new rider type is picked;
        // tvPolicy1 is cleared twice, which has no extra effect.
        insurancecode = "";
        policyName = "";
        getEtPolicy3().setText("");
        tvPolicy1.setText("");
        getEtPolicy4().setText("");
        tvPolicy.setText("");
        tvPolicy1.setText("");
        tvPolicy2.setText("");
        payyears = "";
    }
}
