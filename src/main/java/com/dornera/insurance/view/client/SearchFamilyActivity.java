/*
 * Searches the user's family groups by name and either opens a tapped family's detail screen or,
 * under the family-link action, lets the user mark one family. In that mode, the save button in
 * the title bar links the client passed in as "uid" to the marked family. search() saves the query
 * to a comma-separated history string, posts it, and refills sourceList, which the results adapter
 * shares. The history rows are read once in onCreate, so queries saved during this visit appear
 * only the next time the screen opens.
 */
package com.dornera.insurance.view.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.FamilyClientModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 家庭客户增加客户搜索界面
 */
public class SearchFamilyActivity extends ActivitySupport implements View.OnClickListener {
    private ArrayList<FamilyClientModel> sourceList;
    private CommonAdapter<FamilyClientModel> adapter;
    /**
     * Client uid supplied by the caller, sent as the member to link in relationFamilyClient.
     */
    private String uid;
    private ListView listView;
    private ListView historyListView;
    private EditText mSearch;
    private ActivitySupport activitySupport;
    private List<String> searchHisList;

    private String action;
    /**
     * Uid of the marked family. It stays null until a row is tapped in choose mode, and
     * relationFamilyClient checks it before sending.
     */
    private String familyId;

    /**
     * True only for the family-link action. It adds the save button and switches row taps from
     * opening details to single selection.
     */
    private boolean isChooseFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_client);
        activitySupport = this;

        action = getIntent().getAction();
        uid = getIntent().getStringExtra("uid");
        isChooseFamily = "new_china_relation_family_client".equals(action);

        // The right title view routes to onClick below, which matches the comm_right id.
        if (isChooseFamily) {
            setRightText("保存");
            getRightView().setOnClickListener(this);
        }

        // 点击按钮搜索
        findViewById(R.id.r_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(mSearch.getText().toString());
            }
        });

        // 初始化Adapter
        sourceList = new ArrayList<>();
        adapter = new CommonAdapter<FamilyClientModel>(getApplicationContext(), R.layout.item_relation_client_family, sourceList) {
            @Override
            protected void convert(ViewHolder viewHolder, FamilyClientModel item, int position) {
                if (item.getHitrate().equals("A")) {
                    viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
                } else if (item.getHitrate().equals("B")) {
                    viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
                } else {
                    viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
                }

                // The row title is the family name plus a fixed suffix, and the checkbox reflects
                // the model's check flag.
                viewHolder.setText(R.id.tv_name, item.getName() + "的家庭");
                ((CheckBox) (viewHolder.getView(R.id.cb_move))).setChecked(item.isCheck());

                SpannableString sb = new SpannableString(getString(R.string.family_num, item.getMembers()));
            }
        };

        // ListView
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        // 点击条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In choose mode, every flag is cleared and the tapped row is toggled on, so at
                // most one family is marked, and its uid becomes familyId. Otherwise the tap opens
                // ClientFamilyActivity with the family's uid and name.
                if (isChooseFamily) {
                    sourceList.get(position).setCheck(true);

                    for (FamilyClientModel client : sourceList) {
                        client.setCheck(false);
                    }
                    sourceList.get(position).setCheck(!sourceList.get(position).isCheck());
                    familyId = sourceList.get(position).getUid();
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = getMyIntent(null, ClientFamilyActivity.class);
                    intent.putExtra("uid", sourceList.get(position).getUid());
                    intent.putExtra("name", sourceList.get(position).getName());
                    startActivity(intent);
                }
            }
        });

        // 监听
        mSearch = (EditText) findViewById(R.id.id_search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the history list; any text hides it.
                if (TextUtils.isEmpty(s.toString())) {
                    historyListView.setVisibility(View.VISIBLE);
                } else {
                    historyListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 历史搜索
        SharedPreferences sp = getSharedPreferences("search_family_history", Context.MODE_PRIVATE);
        String history = sp.getString("history", "暂时没有搜索记录");
        // Arrays.asList gives a fixed-size list backed by the split array. save() never touches
        // it, and rows appear in stored order, oldest first.
        searchHisList = Arrays.asList(history.split(","));
        historyListView = (ListView) findViewById(R.id.history_list_view);
        historyListView.setAdapter(new CommonAdapter<String>(getApplicationContext(), R.layout.item_search_history, searchHisList) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(android.R.id.text1, item);
            }
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // the one row of a first launch only says there is no history yet
                if (!sp.contains("history")) {
                    return;
                }
                search(searchHisList.get(position));
                parent.setVisibility(View.GONE);
            }
        });
    }

    // 关联家庭客户
    private void relationFamilyClient() {
        // Without a marked family, nothing is sent and a toast asks the user to pick one.
        if (TextUtils.isEmpty(familyId)) {
            showShort("请选择一个家庭进行关联");
            return;
        }
        // Links the caller's client uid to the marked family, with familyties sent empty. Success
        // closes the screen; failure adds a toast after the base handling.
        OkHttpUtils.post()
                .url("https://api2.service.example/winner/users/associate/family.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("familyuid", familyId)
                .addParams("uid", uid)
                .addParams("familyties", "").build().execute(new CommonCallback(this) {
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

    /**
     * Uses the same whole-entry duplicate check: old "a,b," is compared as ",a,b,", and the save
     * is skipped only if ",str," occurs. apply writes asynchronously; nothing here rereads the
     * value right away.
     */
    private void save(String str) {
        SharedPreferences mysp = getSharedPreferences("search_family_history", Context.MODE_PRIVATE);
        String old_text = mysp.getString("history", "");
        StringBuilder builder = new StringBuilder(old_text);
        builder.append(str).append(",");
        if (!("," + old_text).contains("," + str + ",")) {
            SharedPreferences.Editor myeditor = mysp.edit();
            myeditor.putString("history", builder.toString());//存数据
            myeditor.apply();
        }
    }

    /**
     * Empty text is ignored. Otherwise the query is saved and posted as "name", and the returned
     * array is parsed into FamilyClientModel rows. Those rows replace sourceList in place before
     * the adapter refreshes; no empty-result hint is toggled.
     */
    private void search(String str) {
        if (!TextUtils.isEmpty(str)) {
            save(str);
            OkHttpUtils.post()
                    .url("https://api2.service.example/winner/users/family/search.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("name", str).build().execute(new CommonJsonArrayCallback(this) {
                @Override
                public void onSuccess(JsonArray dataJsonArray) throws Exception {
                    sourceList.clear();
                    Gson gson = new Gson();
                    for (int i = 0; i < dataJsonArray.size(); i++) {
                        sourceList.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), FamilyClientModel.class));
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(JsonObject responseJsonObj) {
                    super.onFail(responseJsonObj);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right view, id comm_right, is handled; this activity is set as its
        // listener only in choose mode.
        switch (v.getId()) {
            case R.id.comm_right:
                relationFamilyClient();
                break;
            default:
                break;
        }
    }
}
