/*
 * Shows the members of one group, given by the "stid" and "name" intent extras. The user can open
 * a member's details, or use the "管理" drop-down to add a member, switch to batch mode or dissolve
 * the group. Results from child screens return through onActivityResult. ADMIN_MEMBER applies an
 * edit, leader change or removal to the local list, matched by smid. ADD_MEMBER appends the new
 * member. The right title button only gets its click handler once the member request succeeds, and
 * dissolving returns the stid to the caller in a "delete_group" result.
 */
package com.dornera.insurance.view.my;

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
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.GroupItem;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.widght.AddClientPopupWindow;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

/**
 * Description:小组详情
 */
public class GroupDetailActivity extends ActivitySupport implements AddClientPopupWindow.OnAddClientClickLis {

    /**
     * Request codes that onActivityResult uses to tell a member-details result apart from an
     * add-member result.
     */
    private static final int ADMIN_MEMBER = 0;
    private static final int ADD_MEMBER = 1;
    private ListView listView;
    ArrayList<GroupItem> list;
    CommonAdapter<GroupItem> commonAdapter;
    /**
     * Created lazily on the first tap of the right button and then reused. The flag passed at
     * creation therefore stays fixed for the life of this screen.
     */
    AddClientPopupWindow addClientPopupWindow;
    ActivitySupport activitySupport;
    IOSAlertDialog iOSAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }// title 不显示

        setContentView(R.layout.activity_group_detail);
        activitySupport = this;
        // Built once. Confirming calls deleteGroup, and the cancel button has an empty handler.
        iOSAlertDialog = new IOSAlertDialog(this).builder()
                .setMsg("确定要删除该小组吗")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroup();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        setRightText("管理");
        setCenterText(getIntent().getStringExtra("name"));
        // Must be set before getGroupClient runs, because the request and every later action send
        // this group id.
        stid = getIntent().getStringExtra("stid");
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<GroupItem>(getApplicationContext(), R.layout.item_group_detail, list) {
            @Override
            protected void convert(ViewHolder viewHolder, GroupItem item, int position) {
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // Role "2" marks the group leader, whose row shows the iv_leader badge. The role
                // must be non-null or equals throws.
                if (item.getRole().equals("2")) {
                    viewHolder.getView(R.id.iv_leader).setVisibility(View.VISIBLE);
                } else viewHolder.getView(R.id.iv_leader).setVisibility(View.GONE);
                Glide.with(getApplicationContext()).load("https://api.service.example/image" + item.getHeadimg()).placeholder(R.drawable.icon_default_avatar).into((ImageView) viewHolder.getView(R.id.iv_client_url));
            }
        };
        listView.setAdapter(commonAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Member details open for a result keyed by the member's smid. The returned action
                // and smid drive the update in onActivityResult.
                Intent intent = getMyIntent(null, MemberInfoActivity.class);
                intent.putExtra("smid", list.get(position).getSmid());
                startActivityForResult(intent, ADMIN_MEMBER);
            }
        });
        getGroupClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    String stid;

    /**
     * description :
     * 获取小组人员列表
     * 地址	/winner/group/group_member_list.json
     * 参数	名称	类型	必须	描述
     * smid	string	Y	用户ID
     * stid	string	Y	小组ID
     */

    private void getGroupClient() {
        OkHttpUtils
                .post()
                .url("https://api2.service.example/winner/group/group_member_list.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", stid)
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(final JsonArray dataJsonArray) throws Exception {
                        // A null array still enables the menu, with the popup flag set to true.
                        // Otherwise the flag is true only when the group has no members.
                        if (dataJsonArray == null) {
                            getRightView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (addClientPopupWindow == null) {
                                        addClientPopupWindow = new AddClientPopupWindow(activitySupport, true);
                                    }
                                    addClientPopupWindow.showAsDropDown(v, 0, 5);
                                    ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                                }
                            });
                        } else {
                            getRightView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (addClientPopupWindow == null) {
                                        addClientPopupWindow = new AddClientPopupWindow(activitySupport, dataJsonArray.size() > 0 ? false : true);
                                    }
                                    addClientPopupWindow.showAsDropDown(v, 0, 5);
                                    ScreenUtils.backgroundAlpha(activitySupport, 0.5f);
                                }
                            });
                            Gson gson = new Gson();
                            // Members are appended without clearing the list, and the adapter is
                            // refreshed once after the loop.
                            for (int i = 0; i < dataJsonArray.size(); i++) {
                                list.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), GroupItem.class));
                            }
                            commonAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADMIN_MEMBER:
                if (resultCode == RESULT_OK) {
                    String smid = data.getStringExtra("smid");
                    // Finds the first list entry whose smid matches the returned one. Its index is
                    // used by the edit, to_leader and delete_member branches.
                    int location = -1;
                    for (GroupItem temp : list) {
                        if (temp.getSmid().equals(smid)) {
                            location = list.indexOf(temp);
                            break;
                        }
                    }
                    // The result intent's action chooses the change. The adapter is refreshed
                    // afterwards whichever branch ran.
                    switch (data.getAction()) {
                        case "edit":
                            String name = data.getStringExtra("name");
                            list.get(location).setName(name);
                            break;
                        case "to_leader":
                            // Every member is first set to role "3" and then the chosen one to
                            // "2", so only one row shows the leader badge afterwards.
                            for (GroupItem temp : list) {
                                temp.setRole("3");
                            }
                            list.get(location).setRole("2");
                            break;
                        case "delete_member":
                            list.remove(location);
                            break;
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                break;
            case ADD_MEMBER:
                if (resultCode == RESULT_OK) {
                    // The new member comes back as a Parcelable GroupItem and is appended without
                    // reloading the list from the server.
                    GroupItem item = data.getParcelableExtra("member");
                    list.add(item);
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * description :解散小组
     * 地址	/winner/group/group_del.json
     * 参数	名称	类型	必须	描述
     * smid	string	Y	用户ID
     * stid	string	Y	小组ID
     */
    private void deleteGroup() {
        OkHttpUtils
                .post()
                .url("https://api2.service.example/winner/group/group_del.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("stid", stid)
                .build()
                .execute(new CommonCallback(this) {

                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("删除小组成功");
                        // The result carries action "delete_group" and the stid so the caller can
                        // tell which group was dissolved.
                        Intent intent = new Intent("delete_group");
                        intent.putExtra("stid", stid);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }

    @Override
    public void onAction(int id) {
        // Ids come from the popup: 0 adds a member for a result, 1 opens batch mode and closes
        // this screen, and 2 asks to confirm dissolving.
        switch (id) {
            case 0:
                Intent intent = getMyIntent(null, AddGroupMemberActivity.class);
                intent.putExtra("stid", stid);
                startActivityForResult(intent, ADD_MEMBER);
                break;
            case 1:
                Intent intent2 = getMyIntent(null, BatchMemberActivity.class);
                // Passes the whole current member list, including local edits, as a Parcelable
                // list under "member".
                intent2.putParcelableArrayListExtra("member", list);
                startActivity(intent2);
                finish();
                break;
            case 2:
                iOSAlertDialog.show();
                break;
        }
    }
}
