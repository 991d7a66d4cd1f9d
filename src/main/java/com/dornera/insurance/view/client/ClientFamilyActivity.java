/*
 * Lists the family members of the client given by the "uid" extra and offers ways to add more.
 * onResume reloads the list from the server each time, so members added in the screens opened from
 * onChoose appear on return. The list field is shared with the adapter: the request callback
 * clears and refills it, toggles the empty-state view and notifies the adapter. The title-bar
 * button opens an AddFamilyClientPopupWindow. A choice index arrives in onChoose, which starts one
 * of three screens keyed by the same uid.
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
import com.dornera.insurance.util.Constant;
import com.dornera.insurance.util.ScreenUtils;
import com.dornera.insurance.widght.AddFamilyClientPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientFamilyActivity extends ActivitySupport implements View.OnClickListener, AddFamilyClientPopupWindow.OnChooseAddFamilyLis {
    private ListView listView;
    /**
     * Backing list owned by commonAdapter. It is changed only in getClientFamily's callback, which
     * then calls notifyDataSetChanged.
     */
    private List<Client> list;
    CommonAdapter<Client> commonAdapter;
    private String uid;
    private String name;
    AddFamilyClientPopupWindow addFamilyClientPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_client_family);
        setRightText("添加成员");
        getRightView().setOnClickListener(this);
        // Built with this activity as its argument; the activity implements the popup's
        // OnChooseAddFamilyLis interface.
        addFamilyClientPopupWindow = new AddFamilyClientPopupWindow(this);

        uid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_friend_layout, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Client item, int position) {
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // Sex "0" gets the male placeholder; every other value, including an empty one,
                // gets the female placeholder.
                if (item.getSex().equals("0")) {
                    Glide.with(mContext).load("https://api.clientapp.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_man).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                } else {
                    Glide.with(mContext).load("https://api.clientapp.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_woman).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                }
                // Grades "A" and "B" have their own badges; any other grade falls through to the C
                // badge.
                if (item.getGrade().equals("A")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.a);
                } else {
                    if (item.getGrade().equals("B")) {
                        viewHolder.setImageResource(R.id.iv_grade, R.drawable.b);
                    } else {
                        viewHolder.setImageResource(R.id.iv_grade, R.drawable.c);
                    }
                }

            }
        };
        setCenterText(name + "的家庭");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts the intent built by ClientInfoUtil.setClientInfo for the tapped member,
                // adding a "url" extra whose query carries the current smid and that member's uid.
                Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
                intent.putExtra(
                        "url",
                        "https://static.clientapp.example/winner2/html/customers/userDetail.html?smid="
                                + spu.getUserSMID() + "&uid="
                                + list.get(position).getUid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getClientFamily();
    }

    private void getClientFamily() {
        OkHttpUtils.post().url("https://api2.clientapp.example/winner/users/family/members.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("uid", uid).build().execute(new CommonJsonArrayCallback(this) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) throws Exception {
                // Clearing first keeps repeated onResume loads from appending the same members
                // again.
                list.clear();
                Gson gson = new Gson();
                for (int i = 0; i < dataJsonArray.size(); i++) {
                    Client client = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Client.class);
                    list.add(client);
                }
                // The empty-state text is shown only when the server returned no members, and
                // hidden otherwise.
                if (list.size() == 0) {
                    findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_empty).setVisibility(View.GONE);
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
            case R.id.comm_right:
                // Drops the popup 5 pixels below the button and dims this window to half opacity
                // behind it.
                addFamilyClientPopupWindow.showAsDropDown(v, 0, 5);
                ScreenUtils.backgroundAlpha(this, 0.5f);
                break;
        }
    }

    /**
     * Choice 0 creates a new client in this family. Choice 1 links an existing client, passing the
     * uid as "familyId". Choice 2 opens RelationFamilyActivity with no action. Other values are
     * ignored.
     */
    @Override
    public void onChoose(int choice) {
        switch (choice) {
            case 0:
                Intent it = getMyIntent("new_china_action_create_family_client", CreateClientActivity.class);
                it.putExtra("uid", uid);
                startActivity(it);
                MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_CREATE_FAMILY");
                break;
            case 1:
                Intent relation = getMyIntent(Constant.ACTION_RELATION_FAMILY_CLIENT, RelationClientActivity.class);
                relation.putExtra("familyId", uid);
                startActivity(relation);
                break;
            case 2:
                Intent family = getMyIntent(null, RelationFamilyActivity.class);
                family.putExtra("uid", uid);
                startActivity(family);
                break;
        }


    }
}
