/*
 * Lets the user pick one client to associate with the record whose id arrives in the intent extra
 * usId. On creation it registers on the event bus and posts the user's stored longitude and
 * latitude. The suggested clients that come back fill the list, or an empty notice appears.
 * Tapping a row makes it the only checked item and remembers its position. The right title-bar
 * action then posts the association; on success it posts a SignDoneEvent, opens the sign history
 * page and closes. The search entry opens a search screen with the same usId.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.event.SignDoneEvent;
import com.dornera.insurance.moder.CanCheckClient;
import com.dornera.insurance.view.WebViewActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseClientActivity extends ActivitySupport implements View.OnClickListener {
    /**
     * Shared with the adapter, which is built over this same list, so items appended later appear
     * after notifyDataSetChanged.
     */
    private List<CanCheckClient> list;
    private View viewSearch;
    private View viewGuess;
    private ListView listView;
    CommonAdapter<CanCheckClient> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that a SignDoneEvent can close this screen. It is balanced by the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_choose_client);
        if (!TextUtils.isEmpty(getIntent().getAction())) {

        }
        listView = (ListView) findViewById(R.id.list_view);
        viewSearch = findViewById(R.id.id_search);
        viewSearch.setOnClickListener(this);

        viewGuess = findViewById(R.id.tv_guess);
        viewGuess.setOnClickListener(this);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<CanCheckClient>(getApplicationContext(), R.layout.item_choose_client, list) {
            @Override
            protected void convert(ViewHolder holder, CanCheckClient client, int position) {
                holder.setText(R.id.tv_name, client.getName());
                // The avatar URL is the image host with the client's headimg value appended as is.
                // The grey placeholder shows while the image loads.
                Glide.with(getApplicationContext()).load("https://api.insurer-app.example/image" + client.getHeadimg())
                        .placeholder(R.drawable.mine_grey)
                        .into((ImageView) holder.getView(R.id.iv_avatar));

                // Visibility is set in both branches because list rows are recycled. Setting it
                // only for checked clients would leave stale check marks on reused views.
                if (client.isCheck()) {
                    holder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_check).setVisibility(View.GONE);
                }

            }
        };

        setCenterText("选择回访客户");
        setRightText("保存");
        getRightView().setOnClickListener(this);
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: every item is cleared first, then only the tapped one is checked.
                // For example, tapping row 2 after row 0 leaves just row 2 marked and
                // checkedPosition set to 2.
                for (CanCheckClient client : list) {
                    client.setCheck(false);
                }
                list.get(position).setCheck(true);
                commonAdapter.notifyDataSetChanged();
                checkedPosition = position;
            }
        });

        guessClient();
    }

    /**
     * -1 means no row has been tapped yet. The save action shows a prompt instead of posting while
     * it stays negative.
     */
    int checkedPosition = -1;

    private void associateClient(String uid) {
        OkHttpUtils.post()
                .url("https://api2.insurer-app.example/winner/users/associate/customer.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("usid", getIntent().getStringExtra("usId"))
                .addParams("uid", uid)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("关联客户成功");
                        // The event is posted before this screen finishes. Every registered
                        // subscriber receives it, this activity included, through
                        // onEventMainThread.
                        EventBus.getDefault().post(new SignDoneEvent(getIntent().getStringExtra("usId")));
                        finish();
                        Intent intent = new Intent("new_china_action_url_sign_history");
                        intent.setClass(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("name", "历史签到");
                        // The history page gets the user's smid in its query string and is opened
                        // in the shared web view screen.
                        intent.putExtra("url", "https://static.insurer-app.example/winner2/html/customers/signHistory.html?smid=" + spu.getUserSMID());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    @Subscribe
    public void onEventMainThread(SignDoneEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_search:
                Intent intent1 = getMyIntent("new_china_search_sign", SearchClientActivity.class);
                intent1.putExtra("usId", getIntent().getStringExtra("usId"));
                startActivity(intent1);
                break;

            case R.id.comm_right:
                if (checkedPosition < 0) {
                    showShort("请先选择客户");
                } else {
                    // The uid comes from the row chosen on the last tap. The list is only appended
                    // to, once, so the stored position still indexes the same client.
                    associateClient(list.get(checkedPosition).getUid());
                }

                break;
        }
    }

    private void guessClient() {
        OkHttpUtils.post()
                .url("https://api2.insurer-app.example/winner/users/guess/customers.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("longitude", spu.getLongitude())
                .addParams("latitude", spu.getLatitude())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        Gson gson = new Gson();
                        // Each array element is mapped to a CanCheckClient by Gson and appended
                        // without clearing the list. This request is made only from onCreate.
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            CanCheckClient client = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), CanCheckClient.class);
                            list.add(client);
                        }
                        // The empty notice is only ever made visible here, never hidden again.
                        if (list.size() == 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
