/*
 * Lists the members of the current user's team. onCreate attaches an adapter to an empty list and
 * then requests the members using the stored user and team ids. Each returned JSON object is
 * parsed with Gson into a User and appended, and the adapter is refreshed. The screen title is the
 * stored team name followed by "成员".
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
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
import com.dornera.insurance.moder.User;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:小组成员列表
 */
public class GroupContactActivity extends ActivitySupport {

    CommonAdapter<User> commonAdapter;
    ListView listView;
    List<User> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }// title 不显示
        setContentView(R.layout.activity_group_contact);
        // The empty-string prefix turns the stored team name into text even if the getter returns
        // null.
        setCenterText("" + spu.getTeamName() + "成员");
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();

        commonAdapter = new CommonAdapter<User>(getApplicationContext(), R.layout.item_group, list) {
            @Override
            protected void convert(ViewHolder viewHolder, User item, int position) {
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // The avatar URL is the fixed image base with the member's headimg appended. The
                // default avatar shows while loading or when loading fails.
                Glide.with(getApplicationContext()).load("https://api.service.example/image" + item.getHeadimg()).placeholder(R.drawable.icon_default_avatar).into((ImageView) viewHolder.getView(R.id.iv_client_url));
            }
        };
        listView.setAdapter(commonAdapter);

        // Tapping a member currently does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Called once from onCreate. Each call appends to the list without clearing it, so a
        // second call would duplicate the members.
        getGroupClient();
    }

    /**
     * description :
     * 小组联系人列表
     * 地址	/my/team/member.json
     * 参数	名称	类型	必须	描述
     * stid	String	Y	加密team_id
     * smid	String	Y	加密用户ID
     */
    private void getGroupClient() {
        // Both ids come from the stored preferences through spu, so this screen needs no intent
        // extras.
        OkHttpUtils
                .post()
                .url("https://api2.service.example/winner/my/team/member.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", spu.getUserSTID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        Gson gson = new Gson();
                        // Every array element must be a JSON object, because getAsJsonObject
                        // throws for anything else. The exception then surfaces from onSuccess,
                        // which declares throws Exception.
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            list.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), User.class));
                        }
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        // Failure handling is left to CommonJsonArrayCallback, and the list stays
                        // empty.
                        super.onFail(responseJsonObj);
                    }
                });
    }

}
