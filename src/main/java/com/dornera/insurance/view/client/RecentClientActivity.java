/*
 * Shows the user's recently contacted clients as a list with an avatar and a grade badge, loaded
 * by one POST carrying smid when the screen is created. The callback parses each array element
 * into a Client, appends it to list and notifies the adapter. Tapping a row starts the intent from
 * ClientInfoUtil, with a detail page URL for that client.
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

public class RecentClientActivity extends ActivitySupport implements View.OnClickListener {
    private ListView listView;
    private List<Client> list;
    CommonAdapter<Client> commonAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_client_recent);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_friend_layout, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Client item, int position) {
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // A sex of "0" gets the man placeholder while the avatar loads, and any other
                // value gets the woman placeholder.
                if (item.getSex().equals("0"))
                Glide.with(mContext)
                        .load("https://api.app.example/image" + item.getHeadimg())
                        .placeholder(R.drawable.default_client_man)
                        .into((ImageView) viewHolder.getView(R.id.iv_client_url));
                else
                    Glide.with(mContext)
                            .load("https://api.app.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_woman)
                            .into((ImageView) viewHolder.getView(R.id.iv_client_url));

                // Grades "A" and "B" each get their own badge; every other grade, including an
                // empty one, shows the c badge.
                if (item.getGrade().equals("A")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.a);
                } else if (item.getGrade().equals("B")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.b);
                } else
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.c);
            }
        };
        setCenterText("近期联系客户");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
                // The detail URL carries the user's smid and the tapped client's uid.
                intent.putExtra("url", "https://static.app.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + list.get(position).getUid());
                startActivity(intent);
            }
        });
        // Called once, after the adapter is attached, so the results fill the list that is already
        // on screen.
        getRecentClient();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void getRecentClient() {
        OkHttpUtils
                .post()
                .url("https://api2.app.example/winner/users/recently/customers.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        Gson gson = new Gson();
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                            // Elements are appended, so list holds the clients in response order.
                            list.add(gson.fromJson(jsonObject, Client.class));
                        }

                        // tv_empty is shown when the response has no clients. Nothing here hides
                        // it again, and the load runs only once, from onCreate.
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
}
