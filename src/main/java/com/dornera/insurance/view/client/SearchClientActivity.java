/*
 * Searches the signed-in user's clients by keyword. What happens when a result is tapped depends
 * on the launching intent's action: it opens the client's detail page, confirms a visit sign-in,
 * returns the chosen client to the caller, or links that client to a family. onCreate builds the
 * results list and the history list. search() posts the keyword, then refills sourceList in place
 * and refreshes the adapter, which shares that list. Each non-empty query first goes through
 * save(), which appends it to a comma-separated history string kept in per-user SharedPreferences;
 * the history list shows the newest ten entries, newest first.
 */
package com.dornera.insurance.view.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.dornera.insurance.event.SignDoneEvent;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchClientActivity extends ActivitySupport {
    /**
     * Backing list of the results adapter. search() clears and refills this same instance, so the
     * adapter sees new rows without being rebuilt.
     */
    private ArrayList<Client> sourceList;
    private CommonAdapter<Client> adapter;
    /**
     * Client uid picked in the family-link flow. It stays empty until a row is tapped there.
     */
    private String uid = "";
    CommonAdapter<String> commonAdapter;
    private ListView listView;
    private ListView historyListView;
    private EditText mSearch;
    private ActivitySupport activitySupport;
    /**
     * History entries in stored order, oldest first. Rows display it reversed, and save() appends
     * to it, so the on-screen list grows without rereading preferences.
     */
    private List<String> searchHisList;

    /**
     * Action of the launching intent, read once in onCreate; it steers both row rendering and tap
     * handling. Switching on a null String throws NullPointerException, so every launching intent
     * needs an action.
     */
    private String action;
    /**
     * Row chosen in the policy-link flow, sent back to the caller as the "client" extra.
     */
    private Client client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_client);
        activitySupport = this;
        action = getIntent().getAction();

        // 返回上一页面
        findViewById(R.id.r_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 初始化Adapter
        sourceList = new ArrayList<Client>();
        adapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_relation_client_layout, sourceList) {
            @Override
            protected void convert(ViewHolder viewHolder, final Client item, final int position) {
                // The checkbox is shown only in the two link flows, where a row acts as a single
                // selection. The other listed actions hide it, and an unlisted action leaves its
                // visibility as it was.
                switch (action) {
                    case "new_china_search_client":
                        viewHolder.getView(R.id.cb_move).setVisibility(View.GONE);
                        break;
                    case "new_china_search_sign":
                        viewHolder.getView(R.id.cb_move).setVisibility(View.GONE);
                        break;
                    case "new_china_search_relation_policy":
                        viewHolder.getView(R.id.cb_move).setVisibility(View.VISIBLE);
                        break;
                    case "new_china_search_relation_family":
                        viewHolder.getView(R.id.cb_move).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                ((CheckBox) (viewHolder.getView(R.id.cb_move))).setChecked(item.isRelation());
                viewHolder.setText(R.id.tv_client_name, item.getName());
                // Sex code "0" picks the male placeholder; any other value picks the female one.
                // The avatar URL is the image host with the client's headimg path appended.
                if (item.getSex().equals("0")) {
                    Glide.with(mContext)
                            .load("https://api.service.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_man)
                            .into((ImageView) viewHolder.getView(R.id.iv_client_url));
                } else {
                    Glide.with(mContext)
                            .load("https://api.service.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_woman)
                            .into((ImageView) viewHolder.getView(R.id.iv_client_url));
                }

                // Grades A and B get their own badges; every other grade shows the C badge.
                if (item.getGrade().equals("A")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.a);
                } else if (item.getGrade().equals("B")) {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.b);
                } else {
                    viewHolder.setImageResource(R.id.iv_grade, R.drawable.c);
                }
            }
        };

        // ListView
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        // 点击条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tap behaviour follows the launching action, and unlisted actions ignore the tap.
                switch (action) {
                    case "new_china_search_client": {
                        // ClientInfoUtil builds the detail intent from the client. The page URL
                        // then adds the user's smid and the client's uid as query parameters.
                        Intent intent = ClientInfoUtil.setClientInfo(sourceList.get(position));
                        intent.putExtra("url", "https://static.service.example/winner2/html/customers/userDetail.html?smid="
                                + spu.getUserSMID() + "&uid=" + sourceList.get(position).getUid());
                        startActivity(intent);
                    }
                    break;
                    case "new_china_search_sign": {
                        // Asks for confirmation first. Only the positive button calls
                        // associateClient; the negative one just closes the dialog.
                        new IOSAlertDialog(activitySupport).builder().setTitle("提示")
                                .setMsg("确定拜访此客户？")
                                .setNegativeButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .setPositiveButton("", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        associateClient(sourceList.get(position).getUid());
                                    }
                                }).show();
                    }
                    break;
                    case "new_china_search_relation_policy": {
                        // Clears every row's flag before toggling the tapped one, so at most one
                        // row is marked. The chosen Client goes into the result intent as an
                        // extra.
                        client = sourceList.get(position);
                        for (Client item : sourceList) {
                            item.setRelation(false);
                        }
                        sourceList.get(position).setRelation(!sourceList.get(position).isRelation());
                        adapter.notifyDataSetChanged();

                        Intent intent = new Intent();
                        intent.putExtra("client", client);
                        // RESULT_OK with the client extra hands the selection back to the caller,
                        // and the screen closes straight away.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                    case "new_china_search_relation_family": {
                        // The uid comes from the tapped row, so the empty check below only stops
                        // rows whose own uid is empty.
                        uid = sourceList.get(position).getUid();

                        for (Client client : sourceList) {
                            client.setRelation(false);
                        }
                        sourceList.get(position).setRelation(!sourceList.get(position).isRelation());
                        adapter.notifyDataSetChanged();
                        if (TextUtils.isEmpty(uid)) {
                            showShort("请选择一个客户进行关联");
                        } else {
                            // Links the tapped client to the family whose uid the caller passed as
                            // "familyId"; familyties is sent empty.
                            OkHttpUtils.post()
                                    .url("https://api2.service.example/winner/users/associate/family.json")
                                    .addParams("smid", spu.getUserSMID())
                                    .addParams("familyuid", getIntent().getStringExtra("familyId"))
                                    .addParams("uid", uid)
                                    .addParams("familyties", "").build().execute(new CommonCallback(activitySupport) {
                                @Override
                                public void onSuccess(JsonObject dataJsonObj) throws Exception {
                                    showShort("关联家庭客户成功");
                                    // Success returns RESULT_OK without data, so the caller learns
                                    // only that a link was made.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFail(JsonObject responseJsonObj) {
                                    // Keeps the base callback's failure handling, then adds a
                                    // toast of its own.
                                    super.onFail(responseJsonObj);
                                    showShort("关联家庭客户失败");
                                }
                            });
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // 回车搜索
        mSearch = (EditText) findViewById(R.id.id_search);
        mSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter starts a search. Returning false lets the EditText still handle every
                // key, Enter included.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard, using the focused view's window token, before
                    // searching.
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    search(mSearch.getText().toString());
                }
                return false;
            }
        });

        // 监听
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text brings back the history list and hides the no-results hint; any text
                // hides history so results can show. historyListView is assigned later in
                // onCreate, before the user can type.
                if (TextUtils.isEmpty(s.toString())) {
                    historyListView.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_empty).setVisibility(View.GONE);
                } else {
                    historyListView.setVisibility(View.GONE);
                }
            }
        });

        // 历史搜索
        String history = getSharedPreferences("search_history" + spu.getUserSMID(), Context.MODE_PRIVATE).getString("history", "暂时没有搜索记录");
        // split drops the trailing empty piece left by the final comma, so "a,b," gives [a, b].
        // The result is copied into an ArrayList because Arrays.asList cannot grow and save()
        // appends.
        searchHisList = new ArrayList<>(Arrays.asList(history.split(",")));
        ArrayList<String> stringArrayList = new ArrayList<>();
        // Keeps only the newest ten entries. With 12 stored, indices 2 to 11 are kept; the rest
        // leave this list but stay in preferences.
        if (searchHisList.size() > 10) {
            for (int i = 0; i < 10; i++) {
                stringArrayList.add(searchHisList.get(searchHisList.size() - 10 + i));
            }
            searchHisList.clear();
            searchHisList.addAll(stringArrayList);
        }

        // 历史记录倒序显示
        commonAdapter = new CommonAdapter<String>(getApplicationContext(), R.layout.item_search_history, searchHisList) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                // Position 0 shows the last element, so the newest search sits on top; the item
                // argument is not used, because the index is reversed.
                viewHolder.setText(android.R.id.text1, searchHisList.get(searchHisList.size() - 1 - position));
            }
        };
        historyListView = (ListView) findViewById(R.id.history_list_view);
        historyListView.setAdapter(commonAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Uses the same reversed index as the row text, so the text that was tapped is the
                // text searched. The history list is hidden afterwards.
                search(searchHisList.get(searchHisList.size() - 1 - position));
                parent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Links the client uid to the record the caller passed as "usId". On success it shows a toast,
     * posts SignDoneEvent with that usId on the default EventBus, and opens the sign-in history
     * web page with the user's smid. On failure only the base callback's handling runs.
     */
    private void associateClient(String uid) {
        OkHttpUtils.post()
                .url("https://api2.service.example/winner/users/associate/customer.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("usid", getIntent().getStringExtra("usId"))
                .addParams("uid", uid).build().execute(new CommonCallback(this) {
            @Override
            public void onSuccess(JsonObject dataJsonObj) throws Exception {
                showShort("关联客户成功");
                EventBus.getDefault().post(new SignDoneEvent(getIntent().getStringExtra("usId")));
                finish();
                Intent intent = new Intent("new_china_action_url_sign_history");
                intent.setClass(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("name", "历史签到");
                intent.putExtra("url", "https://static.service.example/winner2/html/customers/signHistory.html?smid=" + spu.getUserSMID());
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(JsonObject responseJsonObj) {
                super.onFail(responseJsonObj);
            }
        });
    }

    /**
     * Appends str plus a comma to the stored history unless the entry is already there. Wrapping
     * the old text in a leading comma makes only whole entries match: old "a,b," becomes ",a,b,",
     * which contains ",b," but not ",ab,". commit writes synchronously before the in-memory list
     * and adapter are updated.
     */
    private void save(String str) {
        SharedPreferences mysp = getSharedPreferences("search_history" + spu.getUserSMID(), Context.MODE_PRIVATE);
        String old_text = mysp.getString("history", "");
        StringBuilder builder = new StringBuilder(old_text);
        builder.append(str + ",");
        if (!("," + old_text).contains("," + str + ",")) {
            SharedPreferences.Editor myeditor = mysp.edit();
            myeditor.putString("history", builder.toString());//存数据
            myeditor.commit();//完成提交
            searchHisList.add(str);
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty queries do nothing. A non-empty query is saved to history first and then posted. On
     * success, Gson parses each array element into a Client, and those objects replace the
     * contents of sourceList. The empty hint is shown only when there are zero results.
     */
    private void search(String str) {
        if (!TextUtils.isEmpty(str)) {
            save(str);
            OkHttpUtils.post()
                    .url("https://api2.service.example/winner/users/search/customers.json")
                    .addParams("smid", spu.getUserSMID())
                    .addParams("search", str).build().execute(new CommonJsonArrayCallback(SearchClientActivity.this) {
                @Override
                public void onSuccess(JsonArray dataJsonArray) throws Exception {
                    sourceList.clear();
                    Gson gson = new Gson();
                    for (int i = 0; i < dataJsonArray.size(); i++) {
                        sourceList.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Client.class));
                    }
                    if (sourceList.size() == 0) {
                        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tv_empty).setVisibility(View.GONE);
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
}
