/*
 * Lists the user's clients, fetched from the server in letter groups, so the user can tick them in
 * one of two modes chosen by the intent action. In "new_china_relation_family_client" mode several
 * clients can be ticked: their uids collect in a comma-terminated string, and the right title
 * button posts them as members of the family passed in "familyId". In any other mode only one
 * client can be picked, and the right button returns it to the caller. onResume reloads the list
 * each time, and the tick marks are rebuilt from the uid string. A search screen is started for a
 * result, and a successful result either closes this screen or is passed back to the caller.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.Client;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationClientActivity extends ActivitySupport implements View.OnClickListener {
    CommonAdapter<Client> commonAdapter;
    private ListView listView;
    private List<Client> list;
    private String action;
    private String familyId;
    /**
     * The row picked in single-choice mode, returned by the right button; it stays null until a
     * row is tapped.
     */
    private Client client;
    /**
     * Comma-terminated uids of ticked clients in family mode, for example "12,5,". It starts
     * empty, so saving is refused until something is ticked.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_relation_client);
        // Used only in family mode: it is passed on to the search screen and sent as "familyuid"
        // in the association request.
        familyId = getIntent().getStringExtra("familyId");
        findViewById(R.id.id_search).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_relation_client_layout, list) {
            @Override
            protected void convert(ViewHolder viewHolder, final Client item, int position) {
                ((CheckBox) viewHolder.getView(R.id.cb_move)).setChecked(item.isRelation());
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // A sex of "0" gets the male placeholder and any other value gets the female one;
                // the head image path is appended to the fixed image base URL.
                if (item.getSex().equals("0")) {
                    Glide.with(mContext).load("https://api.apphost.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_man).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                } else {
                    Glide.with(mContext).load("https://api.apphost.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_woman).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                }
                // Only "A" and "B" have their own badges; every other grade value falls through to
                // the c badge.
                if (item.getGrade().equals("A")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.a);
                } else if (item.getGrade().equals("B")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.b);
                } else {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.c);
                }
            }
        };
        action = getIntent().getAction();
        // The title and the right-button text depend on the intent action, which must be non-null
        // for this String switch. Any other action leaves both unchanged.
        switch (action) {
            case "new_china_relation_family_client":
                setCenterText("添加家庭客户");
                setRightText(getString(R.string.save));
                break;
            case "new_china_choose_client_to_policy":
                setCenterText("选择客户");
                setRightText(getString(R.string.confirm));
                break;
        }
        // One button serves both modes; onClick branches on the action again to decide whether to
        // post or return.
        getRightView().setOnClickListener(this);
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("new_china_relation_family_client".equals(action)) {
                    // a tick adds the client to the comma list, an untick takes it out again
                    String item = list.get(position).getUid() + ",";
                    // The flag is read before it is flipped below, so true means this tap unticks.
                    // Example: with uid "3,7," and a tap on ticked 7, ",3,7," becomes ",3," and
                    // then "3,". The leading comma stops "7," from matching inside "17,".
                    uid = list.get(position).isRelation() ? ("," + uid).replace("," + item, ",").substring(1) : uid + item;
                } else {
                    // Single-choice mode clears every flag before the flip below, so the tapped
                    // row always ends up ticked, even on a second tap, and client always holds the
                    // last row tapped.
                    client = list.get(position);
                    for (Client item : list) {
                        item.setRelation(false);
                    }
                }
                list.get(position).setRelation(!list.get(position).isRelation());
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the return from the search screen; ticks survive
        // because initData rebuilds them from uid.
        initData();
    }

    private void initData() {
        OkHttpUtils.post()
                .url("https://api2.apphost.example/winner/users/letter/users.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonCallback(this) {

                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        // Clearing first keeps repeated resumes from adding the same clients
                        // twice.
                        list.clear();
                        // Each key of the data object is a group letter, and its value is the
                        // array of clients under that letter.
                        Set<Map.Entry<String, JsonElement>> set = dataJsonObj.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Gson gson = new Gson();
                            Object object = iterator.next();
                            if (object instanceof Map.Entry) {
                                Map.Entry entry = (Map.Entry) object;
                                // Every value must be a JSON array; any other type makes this cast
                                // throw inside onSuccess.
                                JsonArray jsonArray = (JsonArray) entry.getValue();
                                int size = jsonArray.size();
                                for (int i = 0; i < size; i++) {
                                    Client entity = gson.fromJson(jsonArray.get(i).getAsJsonObject(), Client.class);
                                    entity.setLetter(entry.getKey().toString());
                                    // The leading comma makes the match exact. With uid "12,5,",
                                    // client "2" is tested as ",2," against ",12,5," and stays
                                    // unticked.
                                    entity.setRelation(("," + uid).contains("," + entity.getUid() + ","));
                                    list.add(entity);
                                }
                            }
                        }
                        commonAdapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }

                });
    }

    /**
     * 关联家庭客户
     */
    private void relationFamilyClient() {
        // An empty uid string means no client is ticked, so no request is sent.
        if (TextUtils.isEmpty(uid)) {
            showShort("请选择一个客户进行关联");
            return;
        }
        // drop the trailing comma without changing the collected list, so a retry still sends it intact
        String uids = uid.substring(0, uid.length() - 1);
        // Posts the trimmed uid list for the family, with "familyties" empty; on success the
        // screen closes.
        OkHttpUtils.post()
                .url("https://api2.apphost.example/winner/users/associate/family.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("familyuid", familyId)
                .addParams("uid", uids)
                .addParams("familyties", "")
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        showShort("关联家庭客户成功");
                        finish();
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                        showShort("关联家庭客户失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the family-mode search; an OK result means the association was made there,
        // so this screen closes as well.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
        // Request 2 is the policy-mode search; its chosen client comes back in data, which is
        // passed unchanged to this screen's caller.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_search:
                if ("new_china_relation_family_client".equals(action)) {
                    // The family search gets familyId so it can make the association itself.
                    Intent intent = getMyIntent("new_china_search_relation_family", SearchClientActivity.class);
                    intent.putExtra("familyId", familyId);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = getMyIntent("new_china_search_relation_policy", SearchClientActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.comm_right:
                if ("new_china_relation_family_client".equals(action)) {
                    relationFamilyClient();
                } else {
                    Intent intent = new Intent();
                    // Sends the last tapped client, or null if no row was tapped, back under the
                    // "client" key.
                    intent.putExtra("client", client);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
