/*
 * Lists the user's event reminders. onCreate sets up the title bar with a right-hand "添加" button
 * that opens AddRemindActivity, binds the list to an adapter showing each reminder's remark and
 * time, and then calls getMatterRemind to load the rows. Tapping a row does nothing.
 */
package com.dornera.insurance.view.remind;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.remind.MatterRemind;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件提醒页
 */
public class MatterRemindActivity extends ActivitySupport {
    private ListView listView;

    CommonAdapter commonAdapter;
    List<MatterRemind> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_matter_remind);
        setRightText("添加");
        // The right-hand title view is the add button. It starts AddRemindActivity without any
        // extras.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddRemindActivity.class));
            }
        });
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<MatterRemind>(this.getApplicationContext(),
                R.layout.item_matter_remind, list) {
            @Override
            protected void convert(ViewHolder viewHolder, MatterRemind item, int position) {
                // Each row shows only two fields: the remark text and the remind time as a string,
                // as received from the server.
                viewHolder.setText(R.id.tv_matter, item.getRemark());
                viewHolder.setText(R.id.tv_date, item.getRemindtime());
            }
        };
        setCenterText("事件提醒");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        getMatterRemind();
    }

    /**
     * Posts the user's smid and appends each returned element, parsed with Gson into a
     * MatterRemind, to the list, then refreshes the adapter.
     */
    private void getMatterRemind() {
        OkHttpUtils.post()
                .url("https://api2.app-backend.example/winner/users/remind/bevents.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        // On a null array the method returns and the list stays as it was. This
                        // screen has no empty-state view to show.
                        if (dataJsonArray == null) {
                            return;
                        }
                        int size = dataJsonArray.size();
                        Gson gson = new Gson();
                        for (int i = 0; i < size; i++) {
                            JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                            list.add(gson.fromJson(jsonObject, MatterRemind.class));
                        }
                        commonAdapter.notifyDataSetChanged();
                    }
                });
    }
}
