/*
 * Shows one client's full profile, loaded by the "uid" extra, and lets the user edit or delete
 * that client. onResume calls getClientDetail each time the screen comes forward. Its callback
 * parses the response into the shared client field, turns fields holding the text "null" into
 * empty strings, then calls setClientData to fill the views. The edit button does nothing until
 * that first load has set client. A delete, or an edit that returns RESULT_OK, ends this screen
 * with a result code for the caller. A delete also posts an UpdateClientEvent on the default
 * EventBus.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.event.UpdateClientEvent;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.util.ObjFriendUtil;
import com.dornera.insurance.widght.ActionSheetDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class ClientDetailActivity extends ActivitySupport {
    private CircleImageView imageView;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvGrade;
    private TextView tvBirth;
    private TextView tvHome;
    private TextView tvJob;
    private TextView tvIdCard;
    private TextView tvOwn;
    private TextView tvFamilyRelationship;
    private TextView tvWeddingDay;
    private TextView tvRemark;
    private TextView tvPhone;
    private TextView tvLocation;
    private TextView tvAddress;
    private TextView tvDelete;
    private LinearLayout giftLayout;
    private TextView tvGift;
    private LinearLayout giftLayout1;
    private TextView tvGift1;
    /**
     * Set only by getClientDetail's success callback and null until the first load finishes, which
     * is why the edit click returns early.
     */
    private Client client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the standard action bar contents with the shared title_bar_common layout; this
        // is skipped when the window has no action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_client_detail);
        setCenterText("客户详情");
        setRightText("编辑");
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // client is null until the detail request succeeds, so a tap before then does
                // nothing.
                if (client == null) {
                    return;
                }
                // Opens the edit form with request code 11, passing the uid and the loaded Client;
                // onActivityResult checks for that same code.
                Intent it = getMyIntent("new_china_action_create_old_client", CreateClientActivity.class);
                it.putExtra("uid", client.getUid());
                it.putExtra("intent_key_clients", client);
                startActivityForResult(it, 11);
            }
        });
        imageView = (CircleImageView) findViewById(R.id.imageView);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvIdCard = (TextView) findViewById(R.id.tv_id_card);
        tvOwn = (TextView) findViewById(R.id.tv_own);
        tvFamilyRelationship = (TextView) findViewById(R.id.tv_family_relationship);
        tvWeddingDay = (TextView) findViewById(R.id.tv_wedding_day);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(mActivitySupport)
                        .builder();
                ActionSheetDialog.OnSheetItemClickListener itemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Runs only after the user picks the single red sheet item. The uid sent
                        // is the one from this screen's launching intent, not client.getUid().
                        OkHttpUtils.post().url("https://api2.clientapp.example/winner/users/delete/customers.json")
                                .addParams("smid", spu.getUserSMID())
                                .addParams("uid", getIntent().getStringExtra("uid")).build()
                                .execute(new CommonCallback(mActivitySupport) {
                                    @Override
                                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                                        // On success, RESULT_FIRST_USER tells the caller the
                                        // client was removed and the screen closes. The event is
                                        // then posted for any EventBus subscribers.
                                        showShort("删除客户成功");
                                        setResult(RESULT_FIRST_USER);
                                        finish();
                                        EventBus.getDefault().post(new UpdateClientEvent());
                                    }
                                });
                    }
                };
                dialog.addSheetItem("抹除该用户信息", ActionSheetDialog.SheetItemColor.Red, itemClickListener);
                dialog.show();
            }
        });
        giftLayout = (LinearLayout) findViewById(R.id.gift_layout);
        tvGift = (TextView) findViewById(R.id.tv_gift);
        giftLayout1 = (LinearLayout) findViewById(R.id.gift_layout2);
        tvGift1 = (TextView) findViewById(R.id.tv_gift2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, refreshes the profile each time the user comes back,
        // for example from an edit form that did not return RESULT_OK.
        getClientDetail();
    }

    // 获取基本信息
    private void getClientDetail() {
        OkHttpUtils.post().url("https://api2.clientapp.example/winner/users/detail/customer.json")
                .addParams("uid", getIntent().getStringExtra("uid"))
                .addParams("smid", spu.getUserSMID()).build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) {
                Gson gson = new Gson();
                // The response's "users" object becomes the Client. The two gift values come from
                // a separate "gifts" object and are copied onto it.
                client = gson.fromJson(dataJsonObj.get("users").getAsJsonObject(), Client.class);
                client.setGiftbirthday(dataJsonObj.get("gifts").getAsJsonObject().get("giftbirthday").getAsString());
                client.setGiftmemorial(dataJsonObj.get("gifts").getAsJsonObject().get("giftmemorial").getAsString());
                // Walks every field of the Client by reflection and replaces any value whose text
                // is exactly "null" with an empty string, so the TextUtils.isEmpty checks in
                // setClientData treat it as missing. Null values and empty strings are left alone.
                // For example, a remark of "null" becomes "", and tvRemark keeps its earlier text.
                String[] fields = ObjFriendUtil.getFieldNames(client);
                for (String fieldName : fields) {
                    Object value = ObjFriendUtil.getFieldValueByName(fieldName, client);
                    if (value != null) {
                        String str = value.toString();
                        if (!TextUtils.isEmpty(str)) {
                            if (str.equals("null")) {
                                ObjFriendUtil.setFieldValueByName("", fieldName, client);
                            }
                        }
                    }
                }

                setClientData();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    // 给页面填数据
    private void setClientData() {
        // The head image path is appended to a fixed image base address, and the grey placeholder
        // shows while it loads.
        Glide.with(getApplicationContext()).load("https://api.clientapp.example/image" + client.getHeadimg()).placeholder(R.drawable.mine_grey).into(imageView);
        tvName.setText(client.getName());
        // Each optional field is written only when non-empty, so a missing value leaves the view
        // with whatever text it already had, from the layout or from a previous load.
        String sex = ClientInfoUtil.getSex(client.getSex());
        if (!TextUtils.isEmpty(sex)) {
            tvSex.setText(sex);
        }
        if (!TextUtils.isEmpty(client.getGrade())) {
            tvGrade.setText(client.getGrade());
        }
        if (!TextUtils.isEmpty(client.getBirthday())) {
            tvBirth.setText(client.getBirthday());
        }
        // Home is shown only when both province and city are present, joined by one space; for
        // example, province "A" and city "B" give "A B".
        if (!TextUtils.isEmpty(client.getHomeprovince()) && !TextUtils.isEmpty(client.getHomecity())) {
            tvHome.setText(client.getHomeprovince() + " " + client.getHomecity());
        }
        if (!TextUtils.isEmpty(client.getJob())) {
            tvJob.setText(client.getJob());
        }
        if (!TextUtils.isEmpty(client.getIdcard())) {
            tvIdCard.setText(client.getIdcard());
        }
        String income = ClientInfoUtil.getIncome(client.getIncome());
        if (!TextUtils.isEmpty(income)) {
            tvOwn.setText(income);
        }
        // Unlike the neighbouring fields, this one is set even when the value is empty.
        tvWeddingDay.setText(client.getMementodate());
        if (!TextUtils.isEmpty(client.getRemark())) {
            tvRemark.setText(client.getRemark());
        }
        if (!TextUtils.isEmpty(client.getMobile())) {
            tvPhone.setText(client.getMobile());
        }

        if (!TextUtils.isEmpty(client.getArea())) {
            tvLocation.setText(client.getArea());
        }
        if (!TextUtils.isEmpty(client.getAddress())) {
            tvAddress.setText(client.getAddress());
        }
        if (!TextUtils.isEmpty(client.getGiftbirthday())) {
            tvGift.setText(ClientInfoUtil.getClientGiftType(client.getGiftbirthday()));
        }

        // The wedding day row is made visible only when mementodate is present, and only then is
        // the memorial gift type written to tvGift1. Nothing here hides the row again.
        if (!TextUtils.isEmpty(client.getMementodate())) {
            findViewById(R.id.wedding_day_layout).setVisibility(View.VISIBLE);
            tvGift1.setText(ClientInfoUtil.getClientGiftType(client.getGiftmemorial()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the edit form. When it reports RESULT_OK, this screen passes RESULT_OK up
        // and closes instead of reloading.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
