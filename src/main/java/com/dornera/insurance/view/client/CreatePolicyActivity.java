/*
 * Activity that either creates a new insurance policy for a client or shows and edits an existing
 * one. The mode depends on whether the launching intent carries an action: none means create mode,
 * anything else means view/edit mode. Policy-holder and insured fields are filled in several ways.
 * Wheel popups report back through onWheelsConfirm, routed by an action string. Sub-screens return
 * through onActivityResult, routed by request code. Data can also come from JSON passed in the
 * intent or from a fetched Policy. Each picked contract photo uploads at once and its server path
 * lands in imageUrl1/imageUrl2. The title's right button then validates the form and calls
 * savePolicy, which chains the rider uploads through setupAdditionalPolicy and
 * saveAdditionalPolicy, or calls editPolicy. The plain fields sex/province/city hold the holder's
 * codes and the fields ending in 1 hold the insured's; both feed the request parameters.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.UpdateClientGradeEvent;
import com.dornera.insurance.moder.AdditionalPolicyModel;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.Policy;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.util.VerificationUitls;
import com.dornera.insurance.view.AdditionalPolicyActivity;
import com.dornera.insurance.view.EditAdditionalPolicyActivity;
import com.dornera.insurance.view.ImageActivity;
import com.dornera.insurance.view.SelectPolicyActivity;
import com.dornera.insurance.widght.AreaWheelPopupWindow;
import com.dornera.insurance.widght.MatchListView;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.ThreeWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Implements the wheel listener so onWheelsConfirm receives picker choices; onClick sets an action
 * string on a wheel before showing it, and that string is what onWheelsConfirm switches on.
 */
public class CreatePolicyActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {
    /**
     * Same object as this, kept so the anonymous callbacks and click handlers can pass the
     * activity to ScreenUtils.backgroundAlpha when dimming behind a popup.
     */
    private ActivitySupport activitySupport;

    private ImageView ivImage1;
    private ImageView ivImage2;
    private TextView tvPolicy;
    private TextView tvPolicy1;
    private TextView tvPolicy2;
    private TextView tvPolicy5;
    private TextView tvPolicy6;
    private TextView tvPolicy9;
    TextView tvPolicy12;
    TextView tvPolicy13;
    TextView tvPolicy14;

    private View lnPolicy;
    private View lnPolicy2;
    private View lnPolicy5;
    private View lnPolicy6;
    private View lnPolicy9;

    LinearLayout lnPolicy12;
    LinearLayout lnPolicy13;
    LinearLayout lnPolicy14;

    /**
     * One sex wheel serves both holder and insured, and one date wheel serves birthdays and the
     * effective date; only the action set before showing tells the result apart.
     */
    private OneWheelPopupWindow sexWheel;
    private ThreeWheelPopupWindow birthdayWheel;
    private AreaWheelPopupWindow homeWheel;
    private OneWheelPopupWindow ensureWheel;

    /**
     * Holder's region and sex codes; they start empty and are overwritten by the wheels, syncData
     * or the loaded policy, then sent as the province, city and sex parameters.
     */
    private String province = "";
    private String city = "";
    private String sex = "";

    /**
     * Client id from the intent, replaced by an empty string when absent so the request parameter
     * is never null from this source.
     */
    private String uid;
    /**
     * Policy id: empty in create mode until savePolicy succeeds, taken from the intent in edit
     * mode; a non-empty value with no loaded policy marks a saved policy whose riders still need
     * uploading.
     */
    private String uiid;
    private String url;

    private CheckBox checkBox;


    /**
     * Insured person's region and sex codes, used instead of the holder's when the "same as
     * holder" box is unchecked.
     */
    private String province1 = "";
    private String city1 = "";
    private String sex1 = "";

    /**
     * Local file paths of the two chosen photos, index 0 for the first image view and 1 for the
     * second; imageUrl1/imageUrl2 hold the matching server paths once uploads finish, and
     * imagePosition (1 or 2) records which view opened the picker.
     */
    String[] policyImages;
    String imageUrl1, imageUrl2;
    int imagePosition;
    /**
     * Main policy name and pay years, set from the policy selection screen (request 10) or, when
     * editing with nothing chosen, from the loaded policy.
     */
    private String policyName = "";
    private String payyears;

    /**
     * Starts true; edit mode calls lockEdit once in onCreate, which flips it to false so the form
     * opens read-only.
     */
    private boolean isCanEdit = true;

    private Button btnAdditionalPolicy;
    /**
     * Rider list shared with commonAdapter and the rider screens; every change must be followed by
     * notifyDataSetChanged for the list view to refresh.
     */
    ArrayList<AdditionalPolicyModel> additionalList;
    private MatchListView additionalListView;
    private CommonAdapter<AdditionalPolicyModel> commonAdapter;

    /**
     * Arrow icons and the choose-insured link, shown only while the form is editable.
     */
    private View[] arrowViews;

    /**
     * Optional client JSON from the intent, used in create mode to prefill the holder section.
     */
    private String jsonStr;

    /**
     * Set to "2" and to the chosen client's uid when the insured is picked from the client list.
     */
    private String isnew = "1";
    private String insureuid = "";
    String insurancecode = "";
    /**
     * Null in create mode and non-null once getPolicyDetail succeeds; onClick and the save path
     * test this to tell create from edit.
     */
    private Policy policy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_create_policy);

        // Read before the mode check below, which decides whether syncData runs.
        jsonStr = getIntent().getStringExtra("jsonStr");

        // Collected so lockEdit can hide or show every arrow in one loop.
        arrowViews = new View[]{findViewById(R.id.image_in), findViewById(R.id.image_in1), findViewById(R.id.image_in2), findViewById(R.id.image_in3), findViewById(R.id.image_in4),
                findViewById(R.id.image_in5), findViewById(R.id.image_in6), findViewById(R.id.image_in7), findViewById(R.id.tv_choose_insured)};
        findViewById(R.id.tv_choose_insured).setOnClickListener(this);


        activitySupport = this;
        additionalList = new ArrayList<>();
        additionalListView = (MatchListView) findViewById(R.id.lv_add);
        btnAdditionalPolicy = (Button) findViewById(R.id.btn_add_policy);
        btnAdditionalPolicy.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.check_equals_he);
        // Checked means the insured is the holder: the insured section is hidden, its validation
        // is skipped and savePolicy/editPolicy copy the holder values into the insure parameters.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.ll_equals).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_equals).setVisibility(View.VISIBLE);
                }

            }
        });
        // Cleared here; edit mode overwrites it from the intent further down.
        uiid = "";

        getRightView().setOnClickListener(this);
        uid = getIntent().getStringExtra("uid");
        if (uid == null) {
            uid = "";
        }

        // Two slots, one per contract photo, filled in onActivityResult before each upload reads
        // them.
        policyImages = new String[2];
        sexWheel = new OneWheelPopupWindow(this, true);
        ensureWheel = new OneWheelPopupWindow(this, false);
        // Turned off so the short lists (two sexes, guarantee years) do not wrap around.
        sexWheel.getWheelPicker().setCyclic(false);
        ensureWheel.getWheelPicker().setCyclic(false);

        homeWheel = new AreaWheelPopupWindow(this);
        birthdayWheel = new ThreeWheelPopupWindow(this);

        lnPolicy = findViewById(R.id.ln_policy);
        lnPolicy.setOnClickListener(this);

        lnPolicy2 = findViewById(R.id.ln_policy2);
        lnPolicy2.setOnClickListener(this);
        lnPolicy5 = findViewById(R.id.ln_policy5);
        lnPolicy5.setOnClickListener(this);
        lnPolicy6 = findViewById(R.id.ln_policy6);
        lnPolicy6.setOnClickListener(this);
        lnPolicy9 = findViewById(R.id.ln_policy9);
        lnPolicy9.setOnClickListener(this);

        ivImage1 = (ImageView) findViewById(R.id.iv_image1);
        ivImage1.setOnClickListener(this);
        ivImage2 = (ImageView) findViewById(R.id.iv_image2);
        ivImage2.setOnClickListener(this);

        tvPolicy = (TextView) findViewById(R.id.tv_policy);
        tvPolicy1 = (TextView) findViewById(R.id.tv_policy19);
        tvPolicy2 = (TextView) findViewById(R.id.tv_policy2);

        tvPolicy5 = (TextView) findViewById(R.id.tv_policy5);
        tvPolicy6 = (TextView) findViewById(R.id.tv_policy6);
        tvPolicy9 = (TextView) findViewById(R.id.tv_policy9);

        lnPolicy12 = (LinearLayout) findViewById(R.id.ln_policy12);
        lnPolicy12.setOnClickListener(this);
        tvPolicy12 = (TextView) findViewById(R.id.tv_policy12);

        lnPolicy13 = (LinearLayout) findViewById(R.id.ln_policy13);
        lnPolicy13.setOnClickListener(this);
        tvPolicy13 = (TextView) findViewById(R.id.tv_policy13);

        lnPolicy14 = (LinearLayout) findViewById(R.id.ln_policy14);
        lnPolicy14.setOnClickListener(this);
        tvPolicy14 = (TextView) findViewById(R.id.tv_policy14);

        getEtPolicy18().setOnClickListener(this);
        // Each rider row reads, for example, pay years "20" and name "X" as "[20年] X".
        commonAdapter = new CommonAdapter<AdditionalPolicyModel>(getApplicationContext(), R.layout.item_aditional_policy, additionalList) {
            @Override
            protected void convert(ViewHolder viewHolder, AdditionalPolicyModel item, int position) {
                viewHolder.setText(android.R.id.text1, "[" + item.getPayyears() + "年] " + item.getInsurancename());
            }
        };
        additionalListView.setAdapter(commonAdapter);
        // No intent action selects create mode with the save endpoint; any action selects edit
        // mode with the edit endpoint.
        if (TextUtils.isEmpty(getIntent().getAction())){
            url = "https://api2.policy-service.example/winner/users/save/policy.json";
            setCenterText("添加保单");
            // Prefill happens only when a client JSON was passed; an empty or absent string leaves
            // the form blank.
            if (!TextUtils.isEmpty(jsonStr)){
                syncData();
            }
            setRightText(getString(R.string.save));
        }else {
            // Runs first so the form starts locked, with the right button labelled for entering
            // edit mode.
            lockEdit();
            getRightView().setText("编辑");
            url = "https://api2.policy-service.example/winner/users/edit/policy.json";
            uiid = getIntent().getStringExtra("uiid");
            setCenterText(getIntent().getStringExtra("name"));
            // Tapping a rider opens its edit screen only while editable; the result comes back as
            // request 1 with the same position.
            additionalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isCanEdit){
                        Intent intent = getMyIntent(null,EditAdditionalPolicyActivity.class);
                        intent.putExtra("additional", additionalList.get(position));
                        intent.putExtra("position",position);
                        startActivityForResult(intent,1);
                    }
                }
            });
            // Loads the stored policy asynchronously; the fields stay empty until the response
            // arrives.
            getPolicyDetail();

        }
    }

    /**
     * Fills the holder section from jsonStr; every key read here must exist, because Gson's
     * JsonObject.get returns null for a missing member and getAsString would then throw.
     */
    private void syncData(){
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(jsonStr,JsonObject.class);
        getEtPolicy4().setText(jsonObject.get("name").getAsString());
        sex = jsonObject.get("sex").getAsString();
        tvPolicy5.setText(ClientInfoUtil.getSex(sex));
        tvPolicy6.setText(jsonObject.get("birthday").getAsString());
        province = jsonObject.get("homeprovince").getAsString();
        city = jsonObject.get("homecity").getAsString();

        // The region line is shown only when both province and city are present.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            tvPolicy9.setText(province + "，" + city);
        }
        getEtPolicy7().setText(jsonObject.get("address").getAsString());
        getEtPolicy8().setText(jsonObject.get("mobile").getAsString());

    }

    /**
     * Toggles the form between editable and locked. Each call flips isCanEdit, every control's
     * enabled state and the checkbox's visibility, so calls must pair up. The single call in
     * onCreate relies on every control starting enabled and visible.
     */
    private void lockEdit(){
        isCanEdit = !isCanEdit;
        if (isCanEdit) {
            btnAdditionalPolicy.setText(getString(R.string.policy_add));

        }else {
            btnAdditionalPolicy.setText(getString(R.string.additional_policy));
        }
        for (View view : arrowViews){
            if (isCanEdit){
                // The button colour is set on every loop pass, but each pass gives the same value,
                // so only the isCanEdit state matters.
                btnAdditionalPolicy.setTextColor(getResources().getColor(R.color.enabled_blue));
                view.setVisibility(View.VISIBLE);
            }else {
                btnAdditionalPolicy.setTextColor(getResources().getColor(R.color.text_black));
                view.setVisibility(View.INVISIBLE);
            }
        }
        // Each line inverts the control's current enabled state rather than setting it from
        // isCanEdit, which keeps them in step only while they are all flipped together.
        btnAdditionalPolicy.setEnabled(!btnAdditionalPolicy.isEnabled());
        checkBox.setEnabled(!checkBox.isEnabled());
        lnPolicy.setEnabled(!lnPolicy.isEnabled());
        lnPolicy2.setEnabled(!lnPolicy2.isEnabled());
        lnPolicy5.setEnabled(!lnPolicy5.isEnabled());
        lnPolicy6.setEnabled(!lnPolicy6.isEnabled());
        lnPolicy9.setEnabled(!lnPolicy9.isEnabled());
        lnPolicy12.setEnabled(!lnPolicy12.isEnabled());
        lnPolicy13.setEnabled(!lnPolicy13.isEnabled());
        lnPolicy14.setEnabled(!lnPolicy14.isEnabled());
        getEtPolicy1().setEnabled(!getEtPolicy1().isEnabled());
        getEtPolicy3().setEnabled(!getEtPolicy3().isEnabled());
        getEtPolicy4().setEnabled(!getEtPolicy4().isEnabled());
        getEtPolicy7().setEnabled(!getEtPolicy7().isEnabled());
        getEtPolicy8().setEnabled(!getEtPolicy8().isEnabled());
        getEtPolicy11().setEnabled(!getEtPolicy11().isEnabled());
        getEtPolicy15().setEnabled(!getEtPolicy15().isEnabled());
        getEtPolicy16().setEnabled(!getEtPolicy16().isEnabled());
        getEtPolicy17().setEnabled(!getEtPolicy17().isEnabled());
        getEtPolicy18().setEnabled(!getEtPolicy18().isEnabled());
        // Hiding the checkbox when locked stops the same-as-holder choice from being changed; the
        // insured section's own visibility is left as it was.
        if (checkBox.getVisibility() == View.VISIBLE){
            checkBox.setVisibility(View.GONE);
        }else {
            checkBox.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the session smid and the intent's uiid. On success the response is parsed into policy,
     * its sex and region codes are copied into the holder and insured fields (the text views only
     * show labels), and setPolicyData then fills the form.
     */
    private void getPolicyDetail(){
        OkHttpUtils.post().url("https://api2.policy-service.example/winner/users/get/policy.json").addParams("smid", spu.getUserSMID())
                .addParams("uiid",getIntent().getStringExtra("uiid")).build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                Gson gson = new Gson();
                policy = gson.fromJson(dataJsonObj,Policy.class);
                sex = policy.getPolicysex();
                province = policy.getPolicyprovince();
                city = policy.getPolicycity();
                sex1 = policy.getInsuresex();
                province1 = policy.getInsureprovince();
                city1 = policy.getInsurecity();
                setPolicyData();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    /**
     * size counts riders still to send in the current run; saved counts riders sent successfully
     * and persists across runs, so a retry resumes after them.
     */
    int size;
    int saved;

    /**
     * Blocks the save button while uploading. Example: 3 riders with 1 saved in an earlier run
     * gives size 2, so sending starts at index 1.
     */
    private void setupAdditionalPolicy(String uiid){
        getRightView().setClickable(false);
        size = additionalList.size() - saved;
        saveAdditionalPolicy(uiid);
    }

    // Uploads the additional policies one after another; size counts the ones still pending, saved the ones sent.
    private void saveAdditionalPolicy(final String uiid){
        if (size > 0){
            // The index is list size minus pending count: with 3 riders and size 3 this picks
            // index 0, then 1 and 2 as size falls.
            AdditionalPolicyModel additionalPolicy = additionalList.get(additionalList.size() - size);
            OkHttpUtils.post().url("https://api2.policy-service.example/winner/users/save/extraneous.json")
                    .addParams("uiid", uiid)
                    .addParams("smid",spu.getUserSMID()).addParams("uid",uid)
                    .addParams("insurancecode",additionalPolicy.getInsurancecode())
                    .addParams("insurancename",additionalPolicy.getInsurancename())
                    .addParams("policyyears",additionalPolicy.getPolicyyears())
                    .addParams("effectivedate",additionalPolicy.getEffectivedate())
                    .addParams("coverage",additionalPolicy.getCoverage())
                    .addParams("premium",additionalPolicy.getPremium())
                    .addParams("payyears",additionalPolicy.getPayyears()).build().execute(new CommonCallback(this) {
                @Override
                public void onSuccess(JsonObject dataJsonObj) {
                    // The next rider is sent only from this success callback, so uploads run
                    // strictly one at a time and in list order.
                    size --;
                    saved ++;
                    saveAdditionalPolicy(uiid);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    getRightView().setClickable(true);
                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                    // Zeroing size ends this run without reaching the finish branch. A later tap
                    // sees a non-empty uiid with no loaded policy and resumes here through
                    // setupAdditionalPolicy.
                    size = 0;
                    showShort("添加附加险失败，请重试");
                    getRightView().setClickable(true);
                }
            });
        }else {
            Toast.makeText(getApplicationContext(), "添加保单成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, null);
            finish();
        }
    }

    /**
     * Each getter looks the view up again with findViewById on every call instead of caching it.
     */
    private EditText getEtPolicy1() {
        return (EditText) findViewById(R.id.et_policy1);
    }

    private EditText getEtPolicy3() {
        return (EditText) findViewById(R.id.et_policy3);
    }

    private EditText getEtPolicy4() {
        return (EditText) findViewById(R.id.et_policy4);
    }


    private EditText getEtPolicy7() {
        return (EditText) findViewById(R.id.et_policy7);
    }


    private EditText getEtPolicy8() {
        return (EditText) findViewById(R.id.et_policy8);
    }

    private EditText getEtPolicy11() {
        return (EditText) findViewById(R.id.et_policy11);
    }

    private EditText getEtPolicy15() {
        return (EditText) findViewById(R.id.et_policy15);
    }

    private EditText getEtPolicy16() {
        return (EditText) findViewById(R.id.et_policy16);
    }

    private EditText getEtPolicy17() {
        return (EditText) findViewById(R.id.et_policy17);
    }


    /**
     * A TextView rather than an EditText, because its value comes only from the guarantee-years
     * wheel opened by tapping it.
     */
    private TextView getEtPolicy18() {
        return (TextView) findViewById(R.id.et_policy18);
    }
    @Override
    public void onClick(View v) {
        // Each picker case sets an action, fills data if needed, shows the popup at the bottom of
        // the main view and dims the window to half alpha.
        switch (v.getId()) {
            case R.id.ln_policy:
                // Main policy selection; its result arrives as request 10 with name, code and pay
                // years.
                startActivityForResult(getMyIntent(null, SelectPolicyActivity.class), 10);
                break;
            case R.id.ln_policy2: {
                // The same three-wheel date popup as the birthdays, with setBirthday(false) and a
                // distinct action so the result goes to the effective-date field.
                birthdayWheel.setAction("new_china_action_set_policy_effect_date");
                birthdayWheel.setBirthday(false);
                birthdayWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
            }
            break;
            case R.id.btn_add_policy: {
                // Riders need a main policy chosen first; its insurance code is passed to the
                // rider screen along with the current rider list, uid and uiid.
                if (TextUtils.isEmpty(tvPolicy.getText().toString())){
                    showShort("请先选择主险险种");
                    break;
                }
                Intent intent;
                // When an existing policy is loaded the rider screen is opened with the "yy"
                // action; otherwise no action is set.
                if (policy == null){
                    intent = getMyIntent(null, AdditionalPolicyActivity.class);
                }else {
                    intent = getMyIntent("yy", AdditionalPolicyActivity.class);
                }
                intent.putParcelableArrayListExtra("policy", additionalList);
                intent.putExtra("insurancecode",insurancecode);
                intent.putExtra("uid",uid);
                intent.putExtra("uiid",uiid);
                startActivityForResult(intent,0);
            }
            break;
            case R.id.iv_image1:
                // While locked, with a stored photo, tapping shows the stored image full screen;
                // otherwise it starts picking a replacement, remembering slot 1.
                if (policy != null && !isCanEdit && !TextUtils.isEmpty(policy.getHomecontract())){
                    Intent intent = getMyIntent(null, ImageActivity.class);
                    intent.putExtra("image",policy.getHomecontract());
                    startActivity(intent);
                    break;
                }
                imagePosition = 1;
                // The pick result returns to onActivityResult under
                // ImageSelectorActivity.REQUEST_IMAGE.
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, false);
                break;
            case R.id.iv_image2:
                if (policy != null && !isCanEdit && !TextUtils.isEmpty(policy.getSigncontract())){
                    Intent intent = getMyIntent(null, ImageActivity.class);
                    intent.putExtra("image",policy.getSigncontract());
                    startActivity(intent);
                    break;
                }
                imagePosition = 2;
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, false);
                break;

            case R.id.et_policy18:
                // The list holds "终身" followed by 1 to 80, so 81 entries; the loop bound 81 is
                // exclusive.
                ArrayList<String> list = new ArrayList<>();
                list.add("终身");
                for (int i = 1; i < 81; i++){
                    list.add(String.valueOf(i));
                }
                ensureWheel.setAction("new_china_action_set_ensure_year");
                ensureWheel.getWheelPicker().setData(list);
                ensureWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.ln_policy5:
                sexWheel.setAction("new_china_action_set_sex");
                sexWheel.getWheelPicker().setData(Arrays.asList("男", "女"));
                sexWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.ln_policy6:
                birthdayWheel.setAction("new_china_action_set_birth");
                birthdayWheel.setBirthday(true);
                birthdayWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.ln_policy9:
                homeWheel.setAction("new_china_action_set_home");
                homeWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.ln_policy12:
                sexWheel.setAction("new_china_action_set_sex2");
                sexWheel.getWheelPicker().setData(Arrays.asList("男", "女"));
                sexWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;
            case R.id.tv_choose_insured:
                // Picks an existing client as the insured; the result comes back as request 2
                // carrying a Client.
                startActivityForResult(getMyIntent("new_china_choose_client_to_policy", RelationClientActivity.class), 2);
                break;
            case R.id.ln_policy13:
                birthdayWheel.setAction("new_china_action_set_birth2");
                birthdayWheel.setBirthday(true);
                birthdayWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;

            case R.id.ln_policy14:
                homeWheel.setAction("new_china_action_set_home2");
                homeWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                break;

            case R.id.comm_right:
                // The label "编辑" marks a locked form. Pressing it relabels the button and unlocks
                // through lockEdit. Any other label runs validation and then saves.
                if (!getRightView().getText().equals("编辑")){
                    // Both photos are required only when creating; in edit mode any missing photo
                    // falls back to the stored path further down.
                    if ((TextUtils.isEmpty(imageUrl1) || TextUtils.isEmpty(imageUrl2)) && policy == null) {
                        showShort("保单照片不能为空");
                        break;
                    }

                    // Checks run in a fixed order; the first empty field shows its message and
                    // break leaves the switch without saving.
                    if (TextUtils.isEmpty(tvPolicy.getText().toString())){
                        showShort("保单类型不能为空");
                        break;
                    }
                    if (TextUtils.isEmpty(tvPolicy1.getText().toString())) {
                        showShort("缴费年限不能为空");
                        break;
                    }
                    if (TextUtils.isEmpty(getEtPolicy1().getText().toString())) {
                        showShort("保单号不能为空");
                        break;
                    }
                    if (TextUtils.isEmpty(tvPolicy2.getText().toString())) {
                        showShort("保单生效日期不能为空");
                        break;
                    }
                    if (TextUtils.isEmpty(getEtPolicy3().getText().toString())){
                        showShort("保单金额不能为空");
                        break;
                    }
                    if (TextUtils.isEmpty(getEtPolicy4().getText().toString())) {
                        showShort("投保人不能为空");
                        break;
                    }
                    // The insured name, premium and guarantee years are checked only when the
                    // insured differs from the holder.
                    if (!checkBox.isChecked()){
                        if (TextUtils.isEmpty(getEtPolicy11().getText().toString())) {
                            showShort("被保险人姓名不能为空");
                            break;
                        }
                        if (TextUtils.isEmpty(getEtPolicy17().getText().toString())) {
                            showShort("保费不能为空");
                            break;
                        }
                        if (TextUtils.isEmpty(getEtPolicy18().getText().toString())) {
                            showShort("保障年限不能为空");
                            break;
                        }
                    }

                    // Cancels uploads still in flight. Each upload method clears its URL before
                    // sending, so a cancelled upload leaves an empty URL, and savePolicy then
                    // returns without sending anything.
                    VerificationUitls.cancelOKHttp("uploadPolicyImage");
                    VerificationUitls.cancelOKHttp("uploadPolicyImage1");
                    // Editing keeps the stored contract paths for any photo not replaced in this
                    // session.
                    if (TextUtils.isEmpty(imageUrl1) && policy != null){
                        imageUrl1 = policy.getHomecontract();
                    }
                    if (TextUtils.isEmpty(imageUrl2) && policy != null){
                        imageUrl2 = policy.getSigncontract();
                    }
                    if (policy == null && !TextUtils.isEmpty(uiid)){
                        // the policy was saved before a rider failed: only the riders still to go are sent
                        setupAdditionalPolicy(uiid);
                    }else if (policy == null){
                        savePolicy(imageUrl1, imageUrl2);
                    }else {
                        editPolicy(imageUrl1, imageUrl2);
                    }
                }else {
                    getRightView().setText("保存");
                    lockEdit();
                }

                break;
        }
    }


    /**
     * Uploads the first photo and stores its server path in imageUrl1. The URL is emptied first,
     * so it is non-empty only after a successful response. The part name is the last path segment,
     * for example "/sdcard/a/b.jpg" gives "b.jpg". The tag lets onClick cancel the upload.
     */
    private void uploadPolicyImage() {
        imageUrl1 = "";
        String[] pathParts = policyImages[0].split(File.separator);
        // split drops trailing empty strings, so a path made only of separators yields no parts; a
        // fixed file name is used then.
        if (pathParts.length == 0) {
            pathParts = new String[]{"myFile.jpg"};
        }
        OkHttpUtils.post().url("https://api2.policy-service.example/winner/users/one/image.json")
                .addFile("file", pathParts[pathParts.length - 1], new File(policyImages[0])).tag("uploadPolicyImage").build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                // The server path from the response is what savePolicy or editPolicy later send as
                // the contract parameter.
                imageUrl1 = dataJsonObj.get("image_path").getAsString();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    /**
     * Same as uploadPolicyImage but for the second slot, with its own tag and imageUrl2.
     */
    private void uploadPolicyImage1() {
        imageUrl2 = "";
        String[] pathParts = policyImages[1].split(File.separator);
        if (pathParts.length == 0) {
            pathParts = new String[]{"myFile.jpg"};
        }
        OkHttpUtils.post().url("https://api2.policy-service.example/winner/users/one/image.json")
                .addFile("file", pathParts[pathParts.length - 1], new File(policyImages[1])).tag("uploadPolicyImage1").build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                imageUrl2 = dataJsonObj.get("image_path").getAsString();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: image picker, rider list (0), single rider edit (1),
        // chosen insured client (2) and main policy selection (10); cancelled results are ignored.
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            switch (imagePosition) {
                case 1:
                    // The picker runs in single mode, so only the first path is used; it is
                    // previewed and uploaded at once.
                    policyImages[0] = images.get(0);
                    Glide.with(getApplicationContext()).load(images.get(0)).into(ivImage1);
                    uploadPolicyImage();
                    break;
                case 2:
                    policyImages[1] = images.get(0);
                    Glide.with(getApplicationContext()).load(images.get(0)).into(ivImage2);
                    uploadPolicyImage1();
                    break;
            }
        }else if (resultCode == RESULT_OK && requestCode == 0){
            // The rider screen returns the whole list, so the local list is replaced rather than
            // merged.
            additionalList.clear();
            ArrayList<AdditionalPolicyModel> tempList = data.getParcelableArrayListExtra("policy");
            additionalList.addAll(tempList);
            commonAdapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == 1){
            // The position is the index sent when the edit screen was opened from the list, so the
            // edited rider replaces the same row.
            additionalList.set(data.getIntExtra("position",-1), data.getParcelableExtra("additional"));
            commonAdapter.notifyDataSetChanged();
        }else if (resultCode == RESULT_OK && requestCode == 2){
            // Fills the insured section from the client; region codes and text change only when
            // both province and city are present, otherwise the earlier values stay.
            Client client  = data.getParcelableExtra("client");
            getEtPolicy11().setText(client.getName());
            tvPolicy12.setText(ClientInfoUtil.getSex(client.getSex()));
            sex1 = client.getSex();
            tvPolicy13.setText(client.getBirthday());
            if (!TextUtils.isEmpty(client.getProvince()) && !TextUtils.isEmpty(client.getCity())) {
                province1 = client.getProvince();
                city1 = client.getCity();
                tvPolicy14.setText(province1 + "，" + city1);
            }
            getEtPolicy15().setText(client.getAddress());
            getEtPolicy16().setText(client.getMobile());
            isnew = "2";
            insureuid = client.getUid();
        }else if (resultCode == RESULT_OK && requestCode == 10){
            // Name and pay years are shown; the code is kept for the rider screen and the
            // policycode parameter.
            policyName = data.getStringExtra("name");
            insurancecode = data.getStringExtra("code");
            payyears =  data.getStringExtra("year");
            tvPolicy.setText(policyName);
            tvPolicy1.setText(payyears);
        }

    }

    // Wheel values come as "key<!<!>!>label" pairs.
    @Override
    public void onWheelsConfirm(String action, String... values) {
        // Dates arrive as display text and are shown as is; ClientInfoUtil.getDate converts them
        // only when a request is built.
        switch (action) {
            case "new_china_action_set_policy_effect_date":
                tvPolicy2.setText(values[0]);
                break;
            case "new_china_action_set_sex":
                // The label half is displayed and the key half becomes the sex code sent to the
                // server.
                tvPolicy5.setText(values[0].split("<!<!>!>")[1]);
                sex = values[0].split("<!<!>!>")[0];
                break;
            case "new_china_action_set_birth":
                tvPolicy6.setText(values[0]);
                break;
            case "new_china_action_set_home": {
                // An area value has three parts. Example: "P<!<!>!>C<!<!>!>D" stores province P
                // and city C and shows "P，C，D"; the third part is only displayed.
                String[] region = values[0].split("<!<!>!>");
                province = region[0];
                city = region[1];
                tvPolicy9.setText(province + "，" + city + "，" + region[2]);
            }
            break;

            case "new_china_action_set_sex2":
                tvPolicy12.setText(values[0].split("<!<!>!>")[1]);
                sex1 = values[0].split("<!<!>!>")[0];
                break;
            case "new_china_action_set_birth2":
                tvPolicy13.setText(values[0]);
                break;
            case "new_china_action_set_home2": {
                String[] region = values[0].split("<!<!>!>");
                province1 = region[0];
                city1 = region[1];
                tvPolicy14.setText(province1 + "，" + city1 + "，" + region[2]);
                break;
            }
            case "new_china_action_set_ensure_year":
                // Only the label is shown; savePolicy and editPolicy read this text back, turning
                // "终身" into the number they send.
                getEtPolicy18().setText(values[0].split("<!<!>!>")[1]);
                break;
        }
    }

    /**
     * Creates the policy. It returns silently unless both photo paths are set. The insure
     * parameters come from the holder when the checkbox is checked and from the insured section
     * otherwise. On success the returned policy id drives the rider uploads.
     */
    private void savePolicy(String image1Url, String image2Url) {
        if (TextUtils.isEmpty(image1Url) || TextUtils.isEmpty(image2Url)) return;

        String insurename;
        String insurebirthday;
        String insuresex;
        String insureprovince;
        String insurecity;
        String insureaddress;
        String insuremobile;


        if (checkBox.isChecked()) {
            insuresex = sex;
            insurename = getEtPolicy4().getText().toString();
            insurebirthday = ClientInfoUtil.getDate(tvPolicy6.getText().toString());
            insureprovince = province;
            insurecity = city;
            insureaddress = getEtPolicy7().getText().toString();
            insuremobile = getEtPolicy8().getText().toString();

        } else {
            insuresex = sex1;
            insurename = getEtPolicy11().getText().toString();
            insurebirthday = ClientInfoUtil.getDate(tvPolicy13.getText().toString());
            insureprovince = province1;
            insurecity = city1;
            insureaddress = getEtPolicy15().getText().toString();
            insuremobile = getEtPolicy16().getText().toString();
        }
        // The display date is converted to the request format by ClientInfoUtil.getDate.
        String effectiveDate = ClientInfoUtil.getDate(tvPolicy2.getText().toString());

        if (policy != null){
            insurancecode = policy.getInsurancecode();
        }

        // "终身" (lifetime) is sent as 1000 years
        String year = getEtPolicy18().getText().toString();
        if (year.equals("终身")){
            year = "1000";
        }
        // Cancelling any earlier request with the same tag means a repeated tap leaves only the
        // newest save running.
        OkHttpUtils.getInstance().cancelTag("savePolicy");
        OkHttpUtils.post().url(url).addParams("smid", spu.getUserSMID()).addParams("uid", uid)
                .addParams("policycode", insurancecode)
                .addParams("policyname", policyName)
                .addParams("policyyears", year)
                .addParams("payyears", payyears)
                .addParams("policynumber", getEtPolicy1().getText().toString())
                .addParams("effectivedate", effectiveDate)
                .addParams("coverage", getEtPolicy3().getText().toString())
                .addParams("premium", getEtPolicy17().getText().toString())
                .addParams("name", getEtPolicy4().getText().toString())
                .addParams("birthday", ClientInfoUtil.getDate(tvPolicy6.getText().toString()))
                .addParams("sex", sex)
                .addParams("province", province)
                .addParams("city", city)
                .addParams("address", getEtPolicy7().getText().toString())
                .addParams("mobile", getEtPolicy8().getText().toString())
                .addParams("insurename", insurename)
                .addParams("insurebirthday", insurebirthday)
                .addParams("insuresex", insuresex)
                .addParams("insureprovince", insureprovince)
                .addParams("insurecity", insurecity)
                .addParams("insureaddress", insureaddress)
                .addParams("insuremobile", insuremobile)
                .addParams("home_contract", image1Url)
                .addParams("sign_contract", image2Url)
                .tag("savePolicy")
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {

                        // Posts an UpdateClientGradeEvent with "A" on the default EventBus before
                        // the rider uploads begin.
                        EventBus.getDefault().post(new UpdateClientGradeEvent("A"));

                        // The new policy id is stored in uiid before the riders are sent, so a
                        // later retry after a rider failure takes the resume path instead of
                        // creating the policy again.
                        setupAdditionalPolicy(uiid = dataJsonObj.get("data").getAsString());
                        MobclickAgent.onEvent(mActivitySupport,"CLICK_CLIENT_INFO_CREATE_POLICY_SAVE");

                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    /**
     * Sends the edited policy with its uiid; it requires policy to be loaded. Empty selection
     * fields fall back to the loaded policy's values, so untouched pickers keep what was stored.
     */
    private void editPolicy(String image1Url, String image2Url){
        String effectiveDate = ClientInfoUtil.getDate(tvPolicy2.getText().toString());
        if (TextUtils.isEmpty(insurancecode)) insurancecode = policy.getInsurancecode();
        if (TextUtils.isEmpty(policyName)) policyName = policy.getInsurancename();
        if (TextUtils.isEmpty(payyears)) payyears = policy.getPayyears();
        if (TextUtils.isEmpty(sex)) sex = policy.getPolicysex();
        if (TextUtils.isEmpty(province)) province = policy.getPolicyprovince();
        if (TextUtils.isEmpty(city)) city = policy.getPolicycity();
        String insurename;
        String insurebirthday;
        String insuresex;
        String insureprovince;
        String insurecity;
        String insureaddress;
        String insuremobile;


        if (checkBox.isChecked()) {
            insuresex = sex;
            insurename = getEtPolicy4().getText().toString();
            insurebirthday = ClientInfoUtil.getDate(tvPolicy6.getText().toString());
            insureprovince = province;
            insurecity = city;
            insureaddress = getEtPolicy7().getText().toString();
            insuremobile = getEtPolicy8().getText().toString();
        } else {
            insurename = getEtPolicy11().getText().toString();
            insurebirthday = ClientInfoUtil.getDate(tvPolicy13.getText().toString());
            insuresex = sex1;
            // A literal "null" text from the stored insured sex is sent as an empty string.
            if (!TextUtils.isEmpty(insuresex) && insuresex.equals("null")){
                insuresex = "";
            }
            insureprovince = province1;
            insurecity = city1;
            insureaddress = getEtPolicy15().getText().toString();
            insuremobile = getEtPolicy16().getText().toString();
        }
        // Thousands separators are removed, so "1,000,000" is sent as "1000000"; savePolicy sends
        // these two fields unchanged.
        String coverage = getEtPolicy3().getText().toString().replace(",","");
        String premium = getEtPolicy17().getText().toString().replace(",","");
        String year = getEtPolicy18().getText().toString();
        if (year.equals("终身")){
            year = "1000";
        }
        OkHttpUtils.getInstance().cancelTag("editPolicy");
        OkHttpUtils.post().url(url).addParams("smid", spu.getUserSMID()).addParams("uid", uid).addParams("uiid",uiid)
                .addParams("policycode", insurancecode)
                .addParams("policyname", policyName)
                .addParams("policyyears", year)
                .addParams("payyears", payyears)
                .addParams("policynumber", getEtPolicy1().getText().toString())
                .addParams("effectivedate", effectiveDate)
                .addParams("coverage", coverage)
                .addParams("premium", premium)
                .addParams("name", getEtPolicy4().getText().toString())
                .addParams("birthday", ClientInfoUtil.getDate(tvPolicy6.getText().toString()))
                .addParams("sex", sex)
                .addParams("province", province)
                .addParams("city", city)
                .addParams("address", getEtPolicy7().getText().toString())
                .addParams("mobile", getEtPolicy8().getText().toString())
                .addParams("insurename", insurename)
                .addParams("insurebirthday", insurebirthday)
                .addParams("insuresex", insuresex)
                .addParams("insureprovince", insureprovince)
                .addParams("insurecity", insurecity)
                .addParams("insureaddress", insureaddress)
                .addParams("insuremobile", insuremobile)
                .addParams("home_contract", image1Url)
                .addParams("sign_contract", image2Url)
                .tag("editPolicy")
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {
                        // Success reports RESULT_OK to the caller and closes; riders edited here
                        // are not re-sent by this call.
                        setResult(RESULT_OK,null);
                        showShort("编辑保单成功");
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });

    }

    /**
     * Shows the stored policy. Each contract path is appended to the image host base, with
     * placeholders until the image loads. Region text is set only when both parts exist. A stored
     * policy years value of "1000" is shown as "终身".
     */
    private void setPolicyData(){
        Glide.with(getApplicationContext()).load("https://api.policy-service.example/image" + policy.getHomecontract()).placeholder(R.drawable.photo_policy1).into(ivImage1);
        Glide.with(getApplicationContext()).load("https://api.policy-service.example/image" + policy.getSigncontract()).placeholder(R.drawable.photo_policy2).into(ivImage2);
        tvPolicy.setText(policy.getInsurancename());
        tvPolicy1.setText(policy.getPayyears());
        getEtPolicy1().setText(policy.getPolicynumber());
        tvPolicy2.setText(policy.getEffectivedate());
        getEtPolicy3().setText(policy.getCoverage());
        getEtPolicy4().setText(policy.getPolicyname());
        tvPolicy5.setText(ClientInfoUtil.getSex(policy.getPolicysex()));
        tvPolicy6.setText(policy.getPolicybirthday());
        getEtPolicy7().setText(policy.getPolicyaddress());
        getEtPolicy8().setText(policy.getPolicymobile());
        if (!TextUtils.isEmpty(policy.getPolicyprovince()) && !TextUtils.isEmpty(policy.getPolicycity())) {
            tvPolicy9.setText(policy.getPolicyprovince() + "，" + policy.getPolicycity());
        }
        getEtPolicy11().setText(policy.getInsurename());
        tvPolicy12.setText(ClientInfoUtil.getSex(policy.getInsuresex()));
        tvPolicy13.setText(policy.getInsurebirthday());
        if (!TextUtils.isEmpty(policy.getInsureprovince()) && !TextUtils.isEmpty(policy.getInsurecity())) {
            tvPolicy14.setText(policy.getInsureprovince() + "，" + policy.getInsurecity());
        }

        getEtPolicy15().setText(policy.getInsureaddress());
        getEtPolicy16().setText(policy.getInsuremobile());
        getEtPolicy17().setText(policy.getPremium());
        // The reverse of the send mapping, so a lifetime policy shows the same wheel label it was
        // saved from.
        if (!TextUtils.isEmpty(policy.getPolicyyears()) && policy.getPolicyyears().equals("1000")){
            getEtPolicy18().setText("终身");
        }else {
            getEtPolicy18().setText(policy.getPolicyyears());
        }
        // Stored riders are appended to the list; onCreate loads the detail only once, so the list
        // starts empty here.
        additionalList.addAll(Arrays.asList(policy.getExtraneous()));
        commonAdapter.notifyDataSetChanged();
    }
}
