/*
 * Offers two ways to add clients: one button opens the client creation screen and closes this one,
 * the other reads the phone's contacts and uploads them. On creation the screen asks the server
 * how many contact imports the logged-in user has made. Only a count of zero attaches the click
 * listener to the import button; any other count shows the import marker instead. An import
 * gathers local address-book and SIM contacts into one list and posts them as a JSON body. It then
 * records the import locally and shows a dialog with the two counts the server returns.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ContactUtil;
import com.dornera.insurance.widght.ContactTipDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

/**
 * 客户--添加客户
 */

public class AddMyClientActivity extends ActivitySupport implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous network callback, whose own this is the callback
     * object, can pass the activity as the click listener.
     */
    AddMyClientActivity activitySupport;
    List<Client> clientList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_add_my_client);
        activitySupport = this;
        setCenterText("添加客户");

        findViewById(R.id.tv_add_1).setOnClickListener(this);


        //当前登录用户是否已经导入 这次所有通讯录
        getContactNum();
    }

    //当前登录用户是否已经导入 这次所有通讯录
    private void getContactNum() {
        OkHttpUtils.post()
                .url("https://api2.insurer-app.example/winner/users/get/imports.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        // The response's data field is read as an integer. Zero means the user has
                        // not imported contacts yet, and only then is the import button wired to
                        // onClick.
                        int num=dataJsonObj.get("data").getAsInt();
                        if(num==0){
                            findViewById(R.id.tv_add_2).setOnClickListener(activitySupport);
                        }else {
                            findViewById(R.id.iv_import).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_1://点击创建客户
                Intent intent1 = new Intent("new_china_action_create_client");
                intent1.setClass(getApplicationContext(), CreateClientActivity.class);
                startActivity(intent1);
                finish();
                break;

            case R.id.tv_add_2://点击导入通讯录
                //获取通讯录
                clientList = new ArrayList<>();
                ContactUtil.getLocalContactsInfos(clientList, getApplicationContext());
                ContactUtil.getSIMContactsInfos(clientList, getApplicationContext());

                // Body shape: {"smid": ..., "importuserparam": [{"name": ..., "mobile": ...},
                // ...]}. With three collected contacts the array holds three objects, in list
                // order.
                JsonObject postJsons = new JsonObject();
                JsonArray jsonArray = new JsonArray();
                postJsons.addProperty("smid", spu.getUserSMID());

                for (Client client : clientList) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("name", client.getName());
                    jsonObject.addProperty("mobile", client.getMobile());
                    jsonArray.add(jsonObject);
                }
                postJsons.add("importuserparam", jsonArray);

                // The body is sent as a raw JSON string with a UTF-8 JSON media type rather than
                // as form parameters, because the contact array is nested.
                OkHttpUtils.postString()
                        .url("https://api2.insurer-app.example/winner/users/import/book.json")
                        .content(postJsons.toString())
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new CommonCallback(this) {
                            @Override
                            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                                // The import flag is saved before the response fields are read, so
                                // it stays set even if reading numbers or merge throws. The two
                                // values reach the dialog as a two-element array, numbers first
                                // and merge second.
                                spu.setImportContact(true);
                                String numbers = dataJsonObj.get("numbers").getAsString();
                                String merge = dataJsonObj.get("merge").getAsString();
                                String[] data = {numbers, merge};
                                ContactTipDialog dialog = new ContactTipDialog();
                                dialog.setData(data);
                                dialog.show(getFragmentManager(), "contact");
                                MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_IMPORT");
                            }

                        });
                break;
        }
    }

}
