/*
 * Builds a single form screen that creates a new client, creates a family client or edits an
 * existing client, depending on the intent action read in onCreate. Choice fields are filled
 * through shared popup wheels: each click tags a wheel with an action string, and onWheelsConfirm
 * uses that tag to write the chosen label to a TextView and the matching code to a field. On save,
 * onClick validates the form, uploads a newly picked avatar first if there is one, then
 * createNewClient posts every field to the mode's URL. On success it broadcasts update events on
 * EventBus, may open the sign history page, and closes the screen.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.SignDoneEvent;
import com.dornera.insurance.event.UpdateClientEvent;
import com.dornera.insurance.event.UpdateClientGradeEvent;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.util.VerificationUitls;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.widght.AreaWheelPopupWindow;
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.ThreeWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * One activity serves all three modes; the mode is fixed in onCreate by the intent action and
 * stored in action, url and isCanA, which later steps read instead of re-checking the intent.
 */
public class CreateClientActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {

    private LinearLayout nameLayout, sexLayout, clientGradeLayout, birthLayout, homeLayout, jobLayout, idCardLayout, ownLayout, frLayout, weedingDayLayout, remarkLayout,
            phoneNumLayout, locationLayout, addressLayout, giftLayout, giftLayout1;
    private TextView tvSex, tvGrade, tvBirth, tvHome, tvJob, tvOwn, tvFR, tvWeedingDay, tvLocation, tvGift, tvGift1;
    /**
     * Holds either a local gallery path from onActivityResult or, in edit mode, the server headimg
     * path from setClientData; on save, whether this path exists as a local file decides between
     * uploading it and reusing the old image.
     */
    private String clientAvatar = "";
    /**
     * Code sent as the sex parameter; it comes from the sex wheel's first part, from a family
     * relationship choice ("0" or "1"), or from the loaded client.
     */
    private String sex = "";
    /**
     * Income code sent as the income parameter, while tvOwn shows the label; it stays empty until
     * a choice is made or an edited client has a known income.
     */
    private String ownStr = "";
    /**
     * Intent action naming the mode; it is compared again at save time for family validation and
     * to pick the analytics event or result.
     */
    private String action;
    private CircleImageView imageView;
    private ActivitySupport mActivitySupport;
    /**
     * shortListWheel is shared by sex, grade, family relationship and both gift pickers, so each
     * click sets a new action and data list before showing it.
     */
    private OneWheelPopupWindow shortListWheel, longListWheel;
    private AreaWheelPopupWindow homeWheel;
    private ThreeWheelPopupWindow birthWheel;
    /**
     * Set only in edit mode; it stays null for both create modes, which the avatar fallback on
     * save relies on.
     */
    private Client client;
    /**
     * Relationship code: the wheel's first part plus 3, or empty until chosen. Codes 3 and 4 need
     * a wedding date.
     */
    String familyShipStr = "";
    /**
     * Defaults to empty strings so createNewClient never adds a null parameter when no region was
     * picked.
     */
    private String homeProvince = "", homeCity = "", province = "", city = "", area = "";
    private String url;
    /**
     * 1 lets the grade wheel offer B and C; 0 blocks grade editing, as for family clients and
     * clients already graded A.
     */
    int isCanA;
    boolean isCreateFamilyClient;
    /**
     * 0 means no gift chosen; a choice stores its first part plus 1, so a first part of "0" gives
     * 1.
     */
    private int gift = 0, gift1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_create_client);
        // Kept as a named reference so the anonymous callbacks and wheel handlers can pass the
        // activity to analytics and background dimming.
        mActivitySupport = this;
        action = getIntent().getAction();
        // A default title; each mode in the switch below replaces it.
        setCenterText("创建客户");
        getRightView().setOnClickListener(this);
        shortListWheel = new OneWheelPopupWindow(this, true);
        longListWheel = new OneWheelPopupWindow(this, false);
        // Only the short-list wheel is made non-cyclic; the long lists keep the wheel's default
        // behaviour.
        shortListWheel.getWheelPicker().setCyclic(false);
        homeWheel = new AreaWheelPopupWindow(this);
        birthWheel = new ThreeWheelPopupWindow(this);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(this);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        clientGradeLayout = (LinearLayout) findViewById(R.id.client_grade_layout);
        clientGradeLayout.setOnClickListener(this);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        birthLayout = (LinearLayout) findViewById(R.id.birth_layout);
        birthLayout.setOnClickListener(this);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        homeLayout = (LinearLayout) findViewById(R.id.home_layout);
        homeLayout.setOnClickListener(this);
        tvHome = (TextView) findViewById(R.id.tv_home);
        jobLayout = (LinearLayout) findViewById(R.id.job_layout);
        jobLayout.setOnClickListener(this);
        tvJob = (TextView) findViewById(R.id.tv_job);
        idCardLayout = (LinearLayout) findViewById(R.id.id_card_layout);
        ownLayout = (LinearLayout) findViewById(R.id.own_layout);
        ownLayout.setOnClickListener(this);
        tvOwn = (TextView) findViewById(R.id.tv_own);
        frLayout = (LinearLayout) findViewById(R.id.family_relationship_layout);
        frLayout.setOnClickListener(this);
        weedingDayLayout = (LinearLayout) findViewById(R.id.wedding_day_layout);
        tvWeedingDay = (TextView) findViewById(R.id.tv_wedding_day);
        weedingDayLayout.setOnClickListener(this);
        tvFR = (TextView) findViewById(R.id.tv_family_relationship);
        remarkLayout = (LinearLayout) findViewById(R.id.remark_layout);
        phoneNumLayout = (LinearLayout) findViewById(R.id.phone_num_layout);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(this);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        giftLayout = (LinearLayout) findViewById(R.id.gift_layout);
        giftLayout.setOnClickListener(this);
        tvGift = (TextView) findViewById(R.id.tv_gift);
        giftLayout1 = (LinearLayout) findViewById(R.id.gift_layout2);
        giftLayout1.setOnClickListener(this);
        tvGift1 = (TextView) findViewById(R.id.tv_gift2);

        // All three modes share the same layout and differ only in title, URL, grade rules and
        // whether the family relationship row is shown.
        switch (action) {
            // 创建新的客户
            case "new_china_action_create_client":
                setCenterText("创建新客户");
                frLayout.setVisibility(View.GONE);
                url = "https://api2.client-service.example/winner/users/add/customers.json";
                // New clients may pick only B or C, because the grade wheel checks isCanA == 1.
                isCanA = 1;
                break;

            case "new_china_action_create_family_client":
                setCenterText("创建家庭客户");
                isCanA = 0;
                isCreateFamilyClient = true;
                // Family clients are preset to the A label and the row is made unclickable;
                // createNewClient later reduces any grade text containing "A" to "A".
                tvGrade.setText("A 关键客户（默认不可编辑）");
                clientGradeLayout.setClickable(false);
                frLayout.setVisibility(View.VISIBLE);
                url = "https://api2.client-service.example/winner/users/add/customers.json";
                break;

            // 修改客户信息
            case "new_china_action_create_old_client":
                setCenterText("修改客户信息");
                frLayout.setVisibility(View.GONE);
                // The edited client arrives as a Parcelable extra and is required here, because
                // its grade is read at once.
                client = getIntent().getParcelableExtra("intent_key_clients");
                // A client already graded A keeps that grade, since isCanA = 0 makes the grade row
                // only show a notice.
                if (client.getGrade().equals("A")) {
                    isCanA = 0;
                    tvGrade.setText("A");
                } else {
                    isCanA = 1;
                }
                url = "https://api2.client-service.example/winner/users/edit/customer.json";
                // Must run after every view above is found, because it writes into those views and
                // into the region, sex, income and gift fields.
                setClientData();
                break;
        }
        setRightText(getString(R.string.save));
    }

    /**
     * These getters look the view up on every call instead of caching it, so each read sees the
     * current widget text.
     */
    private EditText getEtName() {
        return (EditText) findViewById(R.id.et_name);
    }

    private EditText getEtIdCard() {
        return (EditText) findViewById(R.id.et_id_card);
    }

    private EditText getEtRemark() {
        return (EditText) findViewById(R.id.et_remark);
    }

    private EditText getEtPhone() {
        return (EditText) findViewById(R.id.et_phone);
    }

    private EditText getEtAddress() {
        return (EditText) findViewById(R.id.et_address);
    }

    /*
        当前无法选择关键客户的情况：
        1、创建新客户时只能选择 B、C 等级
        2、家庭客户或已是关键客户的客户，等级不可编辑
     */
    @Override
    public void onClick(View v) {
        // The save button (comm_right) runs its checks in order and stops at the first failure
        // with a short message, so nothing is sent until all of them pass.
        switch (v.getId()) {
            case R.id.comm_right:
                if (TextUtils.isEmpty(getEtName().getText().toString())) {
                    showShort("名字不能为空");
                    break;
                }
                if ("new_china_action_create_family_client".equals(action) && TextUtils.isEmpty(familyShipStr)) {
                    showShort("请选择家庭关系");
                    break;
                }
                // A wedding date is needed only for relationship codes 3 and 4; this is the same
                // test that makes the wedding row visible in onWheelsConfirm.
                if ("new_china_action_create_family_client".equals(action) && (familyShipStr.equals("3") || familyShipStr.equals("4")) && TextUtils.isEmpty(tvWeedingDay.getText().toString())) {
                    showShort("请选择结婚纪念日");
                    break;
                }
                // In plain create mode the grade text stays empty until B or C is picked, so this
                // check forces a choice.
                if (TextUtils.isEmpty(tvGrade.getText().toString())) {
                    showShort("客户等级不能为空");
                    break;
                }
                // The phone number is optional, but a non-empty value must pass
                // VerificationUitls.isMobile.
                if (!TextUtils.isEmpty(getEtPhone().getText().toString()) && !VerificationUitls.isMobile(getEtPhone().getText().toString())) {
                    showShort("请输入正确的手机号");
                    break;
                }

                if (!TextUtils.isEmpty(clientAvatar)) {
                    // A path that does not exist locally is taken to be a server path already
                    // stored, as set by setClientData, so the old headimg is reused, or an empty
                    // value is sent when no client is loaded.
                    if (!new File(clientAvatar).exists()) {
                        createNewClient(client == null ? null : client.getHeadimg());
                        break;
                    }
                    // The last path segment becomes the upload file name; for example "/" splits
                    // into an empty array, which falls back to a fixed name.
                    String[] pathParts = clientAvatar.split(File.separator);
                    if (pathParts.length == 0) {
                        pathParts = new String[]{"myFile.jpg"};
                    }
                    // The avatar is uploaded first, and only the image_path returned by the server
                    // is passed to createNewClient, so a failed upload leaves the client unsaved.
                    OkHttpUtils.post()
                            .url("https://api2.client-service.example/winner/users/one/image.json")
                            .addFile("file", pathParts[pathParts.length - 1], new File(clientAvatar))
                            .build()
                            .execute(new CommonCallback(this) {
                                @Override
                                public void onSuccess(JsonObject dataJsonObj) {
                                    createNewClient(dataJsonObj.get("image_path").getAsString());
                                }

                                @Override
                                public void onFail(JsonObject responseJsonObj) {
                                    super.onFail(responseJsonObj);
                                }
                            });
                    break;
                }
                // With no avatar at all, the client is saved with an empty headimg.
                createNewClient(null);
                break;

            case R.id.sex_layout:
                shortListWheel.setAction("new_china_action_set_sex");
                shortListWheel.getWheelPicker().setData(Arrays.asList("男", "女"));
                // Every wheel is shown at the bottom of the main view, and the background is
                // dimmed to 0.5; onWheelsConfirm restores it to 1.
                shortListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.imageView:
                // 打开相册选择照片
                ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, true, true);
                break;

            case R.id.client_grade_layout:
                shortListWheel.setAction("new_china_action_set_grade");
                // When grading is blocked, no wheel is shown, only a message that depends on
                // whether this is a family client.
                if (isCanA == 1) {
                    shortListWheel.getWheelPicker().setData(Arrays.asList("B", "C"));
                    shortListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                } else {
                    if (isCreateFamilyClient) {
                        showShort("A 关键客户（默认不可编辑）");
                    } else {
                        showShort("关键客户不可编辑客户等级");
                    }
                }
                break;

            case R.id.birth_layout:
                birthWheel.setAction("new_china_action_set_birth");
                // birthWheel is also used for the wedding date; setBirthday(true) and
                // setBirthday(false) switch it between the two uses before it is shown.
                birthWheel.setBirthday(true);
                birthWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.home_layout:
                // The same area wheel serves the home and the location fields; only the action tag
                // tells onWheelsConfirm which fields to fill.
                homeWheel.setAction("new_china_action_set_home");
                homeWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.job_layout:
                longListWheel.setAction("new_china_action_set_job");
                longListWheel.getWheelPicker().setData(Arrays.asList("金融业", "农业", "餐旅业", "汽车工程业", "机关事业单位", "建筑工程业", "制造业", "房地产业",
                        "新闻广告业", "互联网", "交通运输业", "制造加工维修业", "个体工商户", "服务业", "自由职业者", "学生", "其他行业"));
                longListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.own_layout:
                longListWheel.setAction("new_china_action_set_own");
                longListWheel.getWheelPicker().setData(Arrays.asList(
                        "10万以下",
                        "10-30万",
                        "30-50万",
                        "50-100万",
                        "100-300万",
                        "300万以上"
                ));
                longListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            // This row is visible only in family mode, as set in onCreate.
            case R.id.family_relationship_layout:

                shortListWheel.setAction("new_china_action_set_family_ship");
                shortListWheel.getWheelPicker().setData(Arrays.asList("丈夫", "妻子", "儿子", "女儿"));
                shortListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            // Both gift rows share one list, and only the action tag (set_gift or set_gift2)
            // decides whether the birthday or the memento gift is set.
            case R.id.gift_layout:
                shortListWheel.setAction("new_china_action_set_gift");
                shortListWheel.getWheelPicker().setData(Arrays.asList("蛋糕", "鲜花"));
                shortListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.gift_layout2:
                shortListWheel.setAction("new_china_action_set_gift2");
                shortListWheel.getWheelPicker().setData(Arrays.asList("蛋糕", "鲜花"));
                shortListWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.wedding_day_layout:
                birthWheel.setAction("new_china_action_set_weeding_day");
                birthWheel.setBirthday(false);
                birthWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;

            case R.id.location_layout:
                homeWheel.setAction("new_china_action_set_location");
                homeWheel.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ScreenUtils.backgroundAlpha(mActivitySupport, 0.5f);
                break;


        }
    }

    /**
     * Builds the same parameter set for both the add and the edit endpoints, and url, chosen in
     * onCreate, decides which one is hit.
     */
    private void createNewClient(String imageUrl) {
        if (imageUrl == null) {
            imageUrl = "";
        }
        // usId, uid and signAddress are optional intent extras, each sent as an empty string when
        // absent; usId is final so the success callback can read it.
        final String usId;
        if (getIntent().getStringExtra("usId") == null) {
            usId = "";
        } else {
            usId = getIntent().getStringExtra("usId");
        }
        String uid = getIntent().getStringExtra("uid");
        if (uid == null) {
            uid = "";
        }
        String signAddress = getIntent().getStringExtra("signAddress");
        if (signAddress == null) {
            signAddress = "";
        }
        // Displayed dates are converted back to the request format by ClientInfoUtil.getDate
        // before sending.
        String birthday = ClientInfoUtil.getDate(tvBirth.getText().toString());
        String mementodate = ClientInfoUtil.getDate(tvWeedingDay.getText().toString());
        String grade = tvGrade.getText().toString();
        // Grade labels such as "A 关键客户（默认不可编辑）" are reduced to the bare code "A"; B and C are sent
        // as they are.
        if (grade.contains("A")) {
            grade = "A";
        }
        OkHttpUtils.post().url(url)
                .addParams("usid", usId)
                .addParams("smid", spu.getUserSMID())
                .addParams("uid", uid)
                .addParams("name", getEtName().getText().toString())
                .addParams("mobile", getEtPhone().getText().toString())
                .addParams("sex", sex)
                .addParams("idcard", getEtIdCard().getText().toString())
                .addParams("headimg", imageUrl)
                .addParams("birthday", birthday)
                .addParams("grade", grade)
                .addParams("homeprovince", homeProvince)
                .addParams("birthday_gift", gift + "")
                .addParams("memento_gift", gift1 + "")
                .addParams("homecity", homeCity)
                .addParams("job", tvJob.getText().toString())
                .addParams("income", ownStr)
                .addParams("province", province)
                .addParams("city", city)
                .addParams("area", area)
                .addParams("signaddress", signAddress)
                .addParams("type", familyShipStr)
                .addParams("mementodate", mementodate)
                .addParams("remark", getEtRemark().getText().toString())
                .addParams("address", getEtAddress().getText().toString())
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {
                        // Other screens are told to refresh the client list and the grade, and the
                        // grade is passed as the displayed text, not as the reduced code.
                        EventBus.getDefault().post(new UpdateClientEvent());
                        EventBus.getDefault().post(new UpdateClientGradeEvent(tvGrade.getText().toString()));
                        Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                        // A non-empty usId means the screen was opened from a sign-in flow, so
                        // completion is announced and the sign history web page is opened before
                        // this screen closes.
                        if (!TextUtils.isEmpty(usId)) {
                            // 通知签到完成
                            EventBus.getDefault().post(new SignDoneEvent(usId));
                            // 跳转到历史签到页面
                            Intent intent = new Intent("new_china_action_url_sign_history");
                            intent.setClass(getApplicationContext(), WebViewActivity.class);
                            intent.putExtra("name", "历史签到");
                            intent.putExtra("url", "https://static.client-service.example/winner2/html/customers/signHistory.html?smid=" + spu.getUserSMID());
                            startActivity(intent);
                        }
                        // The create modes record an analytics event through MobclickAgent, and
                        // edit mode returns RESULT_OK so the caller can reload.
                        switch (action) {
                            // 创建新的客户
                            case "new_china_action_create_client":
                                MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_CREATE_NEW_SAVE");
                                break;

                            case "new_china_action_create_family_client":
                                MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_CREATE_FAMILY_SAVE");
                                break;

                            // 修改客户信息
                            case "new_china_action_create_old_client":
                                setResult(RESULT_OK);
                                break;
                        }
                        // The screen closes only after a successful response; a failure is left to
                        // CommonCallback's default handling and the form stays open.
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful image selector result is used, and only the first path in outputList
        // is kept, matching the single-selection start call.
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            ArrayList<String> imageList = (ArrayList<String>) data.getSerializableExtra("outputList");
            clientAvatar = imageList.get(0);
            //将返回的地址更新到UI中
            Glide.with(getApplicationContext()).load(clientAvatar).into(imageView);
        }
    }

    @Override
    public void onWheelsConfirm(String action, String... values) {
        // Background dimming is undone before any field is updated, whichever wheel fired.
        ScreenUtils.backgroundAlpha(mActivitySupport, 1f);
        switch (action) {
            case "new_china_action_set_sex":
                // Wheel values arrive as one string joined by "<!<!>!>": the first part is the
                // code stored in a field and the second part is the label shown.
                tvSex.setText(values[0].split("<!<!>!>")[1]);
                sex = values[0].split("<!<!>!>")[0];
                break;

            case "new_china_action_set_grade":
                String grade = values[0].split("<!<!>!>")[1];
                if (grade.equals("A") && action.equals("new_china_action_create_client")) {
                    showShort("当前不可选，上传保单及家庭客户时自动升级为A类客户");
                } else {
                    tvGrade.setText(grade);
                }
                break;

            // The birth and wedding wheels return a display date, which is stored only as the
            // TextView text and converted on save.
            case "new_china_action_set_birth":
                tvBirth.setText(values[0]);
                break;

            case "new_china_action_set_home":
                // Three region parts come back; province and city are stored for the request,
                // while the third part is only displayed.
                String[] region = values[0].split("<!<!>!>");
                homeProvince = region[0];
                homeCity = region[1];
                tvHome.setText(homeProvince + ", " + homeCity + ", " + region[2]);
                break;

            case "new_china_action_set_own":
                // Parsing and re-printing normalises the code, so "03" is stored as "3"; a
                // non-numeric first part would throw NumberFormatException.
                ownStr = String.valueOf(Integer.parseInt(values[0].split("<!<!>!>")[0]));
                tvOwn.setText(values[0].split("<!<!>!>")[1]);
                break;

            case "new_china_action_set_job":
                tvJob.setText(values[0].split("<!<!>!>")[1]);
                break;

                case "new_china_action_set_weeding_day":
                tvWeedingDay.setText(values[0]);
                break;

                case "new_china_action_set_location":
                // This reuses the region variable declared in the set_home case, since all cases
                // share one switch scope.
                region = values[0].split("<!<!>!>");
                province = region[0];
                city = region[1];
                area = region[2];
                tvLocation.setText(province + ", " + city + ", " + area);
                break;

                case "new_china_action_set_family_ship":
                tvFR.setText(values[0].split("<!<!>!>")[1]);
                familyShipStr = values[0].split("<!<!>!>")[0];
                // The relationship code is the first part plus 3; for example "0" becomes "3" and
                // "2" becomes "5".
                familyShipStr = String.valueOf(Integer.parseInt(familyShipStr) + 3);
                // Codes 3 and 4 show the wedding date row, and the save check then requires it.
                if (familyShipStr.equals("3") || familyShipStr.equals("4")) {
                    weedingDayLayout.setVisibility(View.VISIBLE);
                } else {
                    weedingDayLayout.setVisibility(View.GONE);
                }
                // The relationship also fixes the sex: codes 3 and 5 set the male label with sex
                // "0", and every other code sets the female label with sex "1".
                if (familyShipStr.equals("3") || familyShipStr.equals("5")) {
                    tvSex.setText("男");
                    sex = "0";
                } else {
                    tvSex.setText("女");
                    sex = "1";
                }
                break;

            case "new_china_action_set_gift":
                tvGift.setText(values[0].split("<!<!>!>")[1]);
                // Stored as the first part plus 1, so that 0 can keep meaning that no gift was
                // chosen.
                gift = Integer.parseInt(values[0].split("<!<!>!>")[0]) + 1;
                break;

            case "new_china_action_set_gift2":
                tvGift1.setText(values[0].split("<!<!>!>")[1]);
                gift1 = Integer.parseInt(values[0].split("<!<!>!>")[0]) + 1;
                break;
        }
    }

    private void setClientData() {
        // Edit mode shows the server image, with a placeholder while it loads or when headimg is
        // empty.
        Glide.with(getApplicationContext()).load("https://api.client-service.example/image" + client.getHeadimg()).placeholder(R.drawable.mine_grey).into(imageView);
        // Storing the server path here means that, unless a new photo is picked, the file check on
        // save fails and the existing headimg is sent again.
        clientAvatar = client.getHeadimg();
        getEtName().setText(client.getName());
        // sex is copied only when ClientInfoUtil.getSex knows the code, so an unrecognised code
        // leaves both the label and the field empty.
        String str = ClientInfoUtil.getSex(client.getSex());

        if (!TextUtils.isEmpty(str)) {
            tvSex.setText(str);
            sex = client.getSex();
        }

        tvGrade.setText(client.getGrade());
        tvBirth.setText(client.getBirthday());

        // Empty or null region values from the client are replaced with empty strings, so later
        // concatenations and request parameters never contain "null".
        homeProvince = client.getHomeprovince();
        if (TextUtils.isEmpty(homeProvince)) {
            homeProvince = "";
        }
        homeCity = client.getHomecity();
        if (TextUtils.isEmpty(homeCity)) {
            homeCity = "";
        }

        province = client.getProvince();
        if (TextUtils.isEmpty(province)) {
            province = "";
        }

        city = client.getCity();
        if (TextUtils.isEmpty(city)) {
            city = "";
        }

        area = client.getArea();
        if (TextUtils.isEmpty(area)) {
            area = "";
        }
        // The home row shows only province and city, joined by a space, and only when at least one
        // of them is set.
        if (!TextUtils.isEmpty(client.getHomeprovince()) || !TextUtils.isEmpty(client.getHomecity())) {
            tvHome.setText(client.getHomeprovince() + " " + client.getHomecity());
        }
        tvJob.setText(client.getJob());

        getEtIdCard().setText(client.getIdcard());
        // Income follows the sex pattern: the code is kept only when it maps to a known label.
        str = ClientInfoUtil.getIncome(client.getIncome());
        if (!TextUtils.isEmpty(str)) {
            tvOwn.setText(str);
            ownStr = client.getIncome();
        }

        tvWeedingDay.setText(client.getMementodate());
        getEtRemark().setText(client.getRemark());
        getEtPhone().setText(client.getMobile());

        // trim removes the extra spaces left when some of the region parts are empty.
        tvLocation.setText((province + " " + city + " " + area).trim());
        getEtAddress().setText(client.getAddress());

        // The gift codes must be integer strings; they are loaded in the same scheme that
        // onWheelsConfirm writes, with 0 for none.
        gift = Integer.parseInt(client.getGiftbirthday());
        gift1 = Integer.parseInt(client.getGiftmemorial());

        tvGift.setText(ClientInfoUtil.getClientGiftType(client.getGiftbirthday()));
        // The wedding row and the memento gift label appear only when the client has a wedding
        // date, as the family relationship choice does in create mode.
        if (!TextUtils.isEmpty(client.getMementodate())) {
            weedingDayLayout.setVisibility(View.VISIBLE);
            tvGift1.setText(ClientInfoUtil.getClientGiftType(client.getGiftmemorial()));
        }
    }
}
