/*
 * Shows the clients the server returns for the income value passed in the intent extra income,
 * with the extra name as the title. On creation it builds the adapter over an empty list and wires
 * row taps, then posts the income query. The response replaces the list contents and refreshes the
 * rows, or reveals the empty notice if no client came back. Tapping a row builds the detail intent
 * from that client and adds a detail page URL carrying the user's smid and the client's uid.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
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
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ClientInfoUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientByIncomeActivity extends ActivitySupport implements View.OnClickListener {
    private List<Client> list;
    private String action;
    CommonAdapter<Client> commonAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_client_by_income);
        action = getIntent().getAction();
        list = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list_view);
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_friend_layout, list) {
            @Override
            protected void convert(ViewHolder holder, Client item, int position) {
                // insured is compared from the constant side, so a null value just shows the plain
                // name. Only "1" appends the marker.
                if("1".equals(item.getInsured())){
                    holder.setText(R.id.tv_client_name, item.getName()+"（出单）");
                }else {
                    holder.setText(R.id.tv_client_name, item.getName());
                }

                // Sex "0" picks the male default avatar and any other value the female one. The
                // default shows while the remote image at the image host plus headimg loads.
                if (item.getSex().equals("0")) {
                    Glide.with(mContext).load("https://api.insurer-app.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_man).into((ImageView) holder.getView(R.id.iv_client_url));
                } else {
                    Glide.with(mContext).load("https://api.insurer-app.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_woman).into((ImageView) holder.getView(R.id.iv_client_url));
                }
                // Grades A and B get their own badges. Any other grade, including lowercase "a" or
                // an unknown letter, falls back to the C badge.
                if (item.getGrade().equals("A")) {
                    holder.setImageResource(R.id.iv_grade, R.drawable.a);
                } else if (item.getGrade().equals("B")) {
                    holder.setImageResource(R.id.iv_grade, R.drawable.b);
                } else {
                    holder.setImageResource(R.id.iv_grade, R.drawable.c);
                }

            }
        };
        setCenterText(getIntent().getStringExtra("name"));
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The client is read from the list at tap time, so the position maps to the row
                // currently shown. The uid in the URL comes from the same client.
                Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
                intent.putExtra("url", "https://static.insurer-app.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + list.get(position).getUid());
                startActivity(intent);
            }
        });
        getClientByIncome(getIntent().getStringExtra("income"));
    }

    private void getClientByIncome(String income) {
        OkHttpUtils.post()
                .url("https://api2.insurer-app.example/winner/users/income/customers.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("income", income)
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        // Clearing first means a response replaces the earlier rows rather than
                        // adding to them.
                        list.clear();
                        if (dataJsonArray.size() > 0) {
                            Gson gson = new Gson();
                            int n = dataJsonArray.size();
                            for (int i = 0; i < n; i++) {
                                Client client = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Client.class);
                                list.add(client);
                            }
                            // The refresh is issued only when rows arrived. With an empty array,
                            // the check below shows the empty notice instead.
                            commonAdapter.notifyDataSetChanged();
                        }

                        if (list.size() <= 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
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

        }
    }
}
