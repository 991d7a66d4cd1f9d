/*
 * Shows the members passed in the intent as a checklist and moves the checked ones into another
 * group. Tapping a row flips its move flag and redraws the list. Tapping the title bar's right
 * view loads the group list from the server the first time, fills the action sheet, then shows the
 * sheet. Choosing a sheet entry sends the checked members' smids, comma-joined, with the chosen
 * group's stid, and the screen closes on success. groupList and the sheet entries are filled in
 * the same loop, so their positions line up.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.dornera.insurance.moder.Group;
import com.dornera.insurance.moder.GroupItem;
import com.dornera.insurance.widght.ActionSheetDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

public class BatchMemberActivity extends ActivitySupport{
    /**
     * Taken straight from the intent extra "member" and shared with the adapter; the move flags
     * toggled on its items are what batchMember reads.
     */
    List<GroupItem> list;
    CommonAdapter<GroupItem> commonAdapter;
    private ListView listView;
    /**
     * Cache of groups from the server; once it is non-empty, later taps reuse it and the
     * already-filled sheet without another request.
     */
    List<Group> groupList;
    ActionSheetDialog actionSheetDialog;
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener;

    ActivitySupport activitySupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_batch_member);

        activitySupport = this;

        onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The sheet index is treated as starting at 1: which = 1 selects groupList.get(0),
                // the first group added to the sheet.
                batchMember(groupList.get(which-1).getStid());
            }
        };
        actionSheetDialog = new ActionSheetDialog(this).builder();
        setRightText("移动");
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGroupClient();
            }
        });
        setCenterText("移动组员");
        listView = (ListView) this.findViewById(R.id.list_view);
        list = this.getIntent().getParcelableArrayListExtra("member");
        commonAdapter = new CommonAdapter<GroupItem>(this.getApplicationContext(), R.layout.item_group_batch_edit, list) {
            @Override
            protected void convert(ViewHolder viewHolder, GroupItem item, int position) {
                ((CheckBox)viewHolder.getView(R.id.cb_move)).setChecked(item.isMove());
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // Rows are reused, so both branches set the visibility; otherwise a recycled row
                // could keep the leader icon from an earlier item.
                if(item.getRole().equals("2")){
                    viewHolder.getView(R.id.iv_leader).setVisibility(View.VISIBLE);
                } else{
                    viewHolder.getView(R.id.iv_leader).setVisibility(View.GONE);
                }
                // The image address is the fixed prefix joined directly with headimg, and the
                // placeholder shows while the image loads.
                Glide.with(BatchMemberActivity.this.getApplicationContext()).load("https://api.app-server.example/image" + item.getHeadimg()).placeholder(R.drawable.icon_default_avatar).into(((ImageView)viewHolder.getView(R.id.iv_client_url)));
            }
        };
        listView.setAdapter(commonAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the data is flipped; notifyDataSetChanged makes convert redraw the checkbox
                // from isMove, so the checkbox state itself is never read.
                list.get(i).setMove(!list.get(i).isMove());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getGroupClient(){

        if(this.groupList == null){
            groupList = new ArrayList<>();
        }

        // An empty list after an earlier fetch also falls through to a new request, so a server
        // that returned no groups is asked again on the next tap.
        if (groupList.size() > 0){
            actionSheetDialog.show();
        } else {
            RequestCall call = OkHttpUtils.post().url("https://api2.app-server.example/winner/group/group_list.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("agencycode", spu.getAgencycode())
                    .build();
            call.execute(new CommonJsonArrayCallback(this) {
                @Override
                public void onSuccess(JsonArray dataJsonArray) throws Exception {
                    Gson gson = new Gson();
                    for (int i = 0; i < dataJsonArray.size(); i++){
                        BatchMemberActivity.this.groupList.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Group.class));
                        // The title is set on each pass; with no groups the loop body never runs,
                        // and the sheet is shown empty without the title being set.
                        actionSheetDialog.setTitle("选择分组");
                        actionSheetDialog.addSheetItem(BatchMemberActivity.this.groupList.get(i).getTname(), ActionSheetDialog.SheetItemColor.Blue,
                                onSheetItemClickListener);
                    }
                    actionSheetDialog.show();
                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                }
            });
        }
    }

    private void batchMember(String stid){

        List<String> smidList = new ArrayList<>();
        for (GroupItem item : list){
            if (item.isMove()){
                smidList.add(item.getSmid());
            }
        }

        // Example: checked smids "a" and "b" build "a,b," here, and the trimming below leaves
        // "a,b". With nothing checked, the string stays empty and is still sent.
        String smids = "";
        for (String s : smidList) {
            smids += (s + ",");
        }

        // drop the trailing comma
        if (smids.length() > 0) {
            smids = smids.substring(0, smids.length() -1);
        }

        RequestCall call = OkHttpUtils.post().url("https://api2.app-server.example/winner/group/group_member_batch.json")
                .addParams("smids", smids)
                .addParams("stid", stid)
                .build();
        call.execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                BatchMemberActivity.this.showShort("批量移动成功");

                BatchMemberActivity.this.finish();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }
}
