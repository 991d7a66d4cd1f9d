/*
 * Shows the user's draft sign-in records in a list, loaded from the associate endpoint, and lets
 * each row open editing, new-client creation or existing-client selection for that record.
 * onCreate builds one shared click listener and a CommonAdapter over the list field, then calls
 * getAssociate, whose callback fills the list and refreshes the adapter. Row buttons carry their
 * row position as a view tag, and the shared listener reads that tag back to index the list. A
 * SignDoneEvent posted on the EventBus removes the matching record by id; the activity registers
 * in onCreate and unregisters in onDestroy.
 */
package com.dornera.insurance.view.sign;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.event.SignDoneEvent;
import com.dornera.insurance.moder.SignModel;
import com.dornera.insurance.view.ImageActivity;
import com.dornera.insurance.view.client.ChooseClientActivity;
import com.dornera.insurance.view.client.CreateClientActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DraftSignActivity extends ActivitySupport implements View.OnClickListener {
    /**
     * Single listener shared by the edit, create and revisit buttons of every row; it depends on
     * convert having set each button's tag to that row's position.
     */
    private View.OnClickListener adapterOnClick;


    private ListView listView;
    /**
     * Backing data for the adapter; only getAssociate's callback adds to it and only
     * onEventMainThread removes from it, and each one then calls notifyDataSetChanged so the list
     * view matches.
     */
    private List<SignModel> list;
    CommonAdapter<SignModel> commonAdapter;

    ActivitySupport activitySupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any data is loaded so a SignDoneEvent can reach this screen while it
        // is open; paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        activitySupport = this;

        final ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(R.layout.title_bar_common);
        }

        setContentView(R.layout.activity_draft_sign);

        adapterOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer row position set in convert, which is how this one
                // listener tells which record was tapped.
                int position = (int) v.getTag();
                switch (v.getId()) {
                    //Edit historical trace
                    case R.id.ib_edit:
                        // Editing opens only when signtime parses to 24 or less, the same limit
                        // convert uses to hide the edit button; for example, signtime "30" makes
                        // the tap do nothing.
                        if (Integer.parseInt(list.get(position).getSigntime()) <= 24) {
                            Intent intent = getMyIntent(null, EditSignActivity.class);
                            intent.putExtra("remark", list.get(position).getContent());
                            intent.putExtra("usid", list.get(position).getId());
                            startActivity(intent);
                        }
                        break;
                    case R.id.tv_create: {
                        Intent intent = getMyIntent("https://api2.signdemo.example/winner/users/add/customers.json", CreateClientActivity.class);
                        // CreateClientActivity receives the endpoint URL, this action string and
                        // the record id under "usId".
                        intent.setAction("new_china_action_create_client");
                        intent.putExtra("usId", list.get(position).getId());
                        startActivity(intent);
                        break;
                    }
                    case R.id.tv_re_visit: {
                        Intent intent = getMyIntent(null, ChooseClientActivity.class);
                        intent.putExtra("usId", list.get(position).getId());
                        startActivity(intent);
                        break;
                    }
                }
            }
        };

        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        // Row views may be recycled, so convert resets every visibility, tag and listener on each
        // call rather than setting them only in some cases.
        commonAdapter = new CommonAdapter<SignModel>(getApplicationContext(), R.layout.item_draft_sign, list) {
            @Override
            protected void convert(ViewHolder viewHolder, final SignModel item, int position) {
                if (Integer.parseInt(item.getSigntime()) > 24) {
                    viewHolder.getView(R.id.ib_edit).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.ib_edit).setVisibility(View.VISIBLE);
                }
                // Type "1" labels the row as a location sign-in; any other value labels it as a
                // group-photo sign-in.
                if (item.getType().equals("1")) {
                    viewHolder.setText(R.id.tv_sign_type, "位置签到");
                } else {
                    viewHolder.setText(R.id.tv_sign_type, "合影签到");
                }
                viewHolder.getView(R.id.tv_create).setOnClickListener(adapterOnClick);
                // Each of the three buttons gets the current position as its tag so adapterOnClick
                // can look up the record in list.
                viewHolder.getView(R.id.tv_create).setTag(position);
                viewHolder.getView(R.id.tv_re_visit).setOnClickListener(adapterOnClick);
                viewHolder.getView(R.id.tv_re_visit).setTag(position);
                viewHolder.getView(R.id.ib_edit).setOnClickListener(adapterOnClick);
                viewHolder.getView(R.id.ib_edit).setTag(position);
                viewHolder.setText(R.id.tv_sign_location, item.getLocation());
                if (!TextUtils.isEmpty(item.getImgUrl())) {
                    viewHolder.getView(R.id.iv_sign_img).setVisibility(View.VISIBLE);
                    // imgUrl is appended to the image host base, so it is treated as a path; the
                    // launcher icon shows until the image loads.
                    Glide.with(getApplicationContext())
                            .load("https://api.signdemo.example/image" + item.getImgUrl())
                            .placeholder(R.mipmap.ic_launcher)
                            .into(((ImageView) viewHolder.getView(R.id.iv_sign_img)));
                } else {
                    viewHolder.getView(R.id.iv_sign_img).setVisibility(View.GONE);
                }
                // Tapping the image sends ImageActivity the stored path, not the full URL built
                // for Glide, and does nothing when the path is empty.
                viewHolder.getView(R.id.iv_sign_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.getImgUrl())) {
                            Intent intent = getMyIntent(null, ImageActivity.class);
                            intent.putExtra("image", item.getImgUrl());
                            startActivity(intent);
                        }
                    }
                });
                viewHolder.setText(R.id.tv_sign_content, item.getContent());
                viewHolder.setText(R.id.tv_sign_date, item.getDate());
            }
        };

        setCenterText("草稿箱");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        getAssociate();
    }

    /**
     * Finds the first record whose id equals the event's usid and removes it; an id not in the
     * list leaves the list unchanged. The empty view is shown once the last record is gone but is
     * never hidden again here.
     */
    @Subscribe
    public void onEventMainThread(SignDoneEvent signDoneEvent) {
        int index = -1;
        for (SignModel model : list) {
            if (model.getId().equals(signDoneEvent.usid)) {
                index = list.indexOf(model);
                break;
            }
        }
        if (index >= 0) {
            list.remove(index);
        }
        if(list.size() == 0){
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        }
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the user's smid and turns each returned object into a SignModel, reading usid, type,
     * takepicture, remark, createtime, address and signtime as strings. Results are appended to
     * the existing list, not put in place of it.
     */
    private void getAssociate() {
        OkHttpUtils.post().url("https://api2.signdemo.example/winner/users/get/associate.json")
                .addParams("smid", spu.getUserSMID())
                .build().execute(new CommonJsonArrayCallback(DraftSignActivity.this) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) throws Exception {
                for (int i = 0; i < dataJsonArray.size(); i++) {
                    JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                    SignModel signModel = new SignModel();
                    signModel.setId(jsonObject.get("usid").getAsString());
                    signModel.setType(jsonObject.get("type").getAsString());
                    signModel.setImgUrl(jsonObject.get("takepicture").getAsString());
                    signModel.setContent(jsonObject.get("remark").getAsString());
                    signModel.setDate(jsonObject.get("createtime").getAsString());
                    // The client name is a fixed label, not a value from the response.
                    signModel.setClientName("拜访人名");
                    signModel.setLocation(jsonObject.get("address").getAsString());
                    signModel.setSigntime(jsonObject.get("signtime").getAsString());
                    list.add(signModel);
                }
                // Only an empty list reveals tv_empty; when there is data, its visibility is left
                // as the layout sets it.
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
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
