/*
 * Lists the user's groups from the server and opens one of two screens depending on how it was
 * started. If the launching intent has an action, the title comes from the "name" extra and
 * tapping a group opens MyTeamActivity. Otherwise it runs as the management screen: a right-hand
 * button opens AddGroupActivity and tapping a group opens GroupDetailActivity, both for a result.
 * The list is fetched on every resume and again after any child screen returns RESULT_OK. The same
 * list object backs the adapter and is refilled by the network callback.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.Group;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class OrganizationActivity extends ActivitySupport implements View.OnClickListener {

    /**
     * Bound to list in onCreate; getGroupClient refills list in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    CommonAdapter<Group> commonAdapter;
    List<Group> list;
    ListView listView;

    /**
     * Request codes for the two child screens; onActivityResult does not read them, so either
     * screen returning RESULT_OK causes a reload.
     */
    private static final int ADMIN_GROUP = 1;
    private static final int ADD_GROUP = 0;

    /**
     * Runs after onCreate on first start too, so this is the only place the initial fetch is
     * triggered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getGroupClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_organization);
        // A non-null action selects browse mode, which gets no right-hand button and no click
        // listener on it.
        if (getIntent().getAction() != null) {
            setCenterText(getIntent().getStringExtra("name"));
        } else {
            setCenterText("编制管理");
            setRightText("添加");
            getRightView().setOnClickListener(this);
        }
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        // Each row shows the group name and its member count followed by a unit suffix.
        commonAdapter = new CommonAdapter<Group>(getApplicationContext(), R.layout.item_group_layout, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Group item, int position) {
                viewHolder.setText(R.id.tv_group_name, item.getTname());
                viewHolder.setText(R.id.tv_group_num, item.getMember_count() + "人");
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browse mode opens the team screen without waiting for a result; management mode
                // waits for one so edits made in the detail screen can trigger a reload.
                if (!TextUtils.isEmpty(getIntent().getAction())) {
                    Intent intent = getMyIntent(null, MyTeamActivity.class);
                    intent.putExtra("name", list.get(position).getTname());
                    intent.putExtra("stid", list.get(position).getStid());
                    startActivity(intent);
                } else {
                    Intent intent = getMyIntent(null, GroupDetailActivity.class);
                    intent.putExtra("name", list.get(position).getTname());
                    intent.putExtra("stid", list.get(position).getStid());
                    startActivityForResult(intent, ADMIN_GROUP);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_right:
                startActivityForResult(getMyIntent(null, AddGroupActivity.class), ADD_GROUP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed child screen leaves the current list as it is.
        if (resultCode == RESULT_OK) {
            getGroupClient();
        }
    }

    /**
     * Posts the user's smid and agency code from spu; on success the returned array replaces the
     * list contents, and on failure only the base callback's handling runs.
     */
    private void getGroupClient() {
        OkHttpUtils.post()
                .url("https://api2.service.example/winner/group/group_list.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("agencycode", spu.getAgencycode())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        Gson gson = new Gson();
                        // Clearing first stops repeated loads, one per resume, from stacking
                        // duplicate groups.
                        list.clear();
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            list.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Group.class));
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
