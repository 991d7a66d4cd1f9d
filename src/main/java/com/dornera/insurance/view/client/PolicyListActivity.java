/*
 * Lists the policies of one client, whose uid arrives in the launching intent, and opens
 * CreatePolicyActivity for a tapped policy. onCreate sets up the adapter and click handler, then
 * getPolicyList posts smid and uid once. The callback stores the response's name and fills list
 * before notifying the adapter. Each row's label depends on the policy status and on whether that
 * name matches the policyholder.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.Policy;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyListActivity extends ActivitySupport implements View.OnClickListener {
    private ListView listView;
    private List<Policy> list;
    CommonAdapter<Policy> commonAdapter;
    private String uid;
    /**
     * The name returned with the policy list. It starts empty and is set before any row is drawn,
     * because convert compares it against each policy's policyholder and insured names.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_policy_list);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        uid = getIntent().getStringExtra("uid");
        commonAdapter = new CommonAdapter<Policy>(getApplicationContext(), R.layout.item_policy, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Policy item, int position) {
               // Statuses "2" and "3" hide the date line and tag the name with a contract state,
               // while "0" and "1" run identical branches that show the renewal countdown. Any
               // other status changes neither view, so a reused row keeps whatever it last showed.
               switch (item.getStatus()) {
                   case "2":
                       viewHolder.getView(R.id.tv_policy_date).setVisibility(View.GONE);
                       viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（合同终止）");
                       break;
                   case "3":
                       viewHolder.getView(R.id.tv_policy_date).setVisibility(View.GONE);
                       viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（交费期满，合同有效）");
                       break;
                   case "0":
                       viewHolder.getView(R.id.tv_policy_date).setVisibility(View.VISIBLE);
                       viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（缴费中）");
                       // A surplus of "0" shows a renew-today text instead of the countdown.
                       if (item.getSurplus().equals("0")) {
                           viewHolder.setText(R.id.tv_policy_date, "今天续费");
                       } else {
                           SpannableString msp = new SpannableString(getString(R.string.policy_time, item.getSurplus()));
                           // Doubles the size of the surplus digits, assuming the policy_time
                           // string places its argument at character 2. For a surplus of "15", the
                           // span covers characters 2 to 4.
                           msp.setSpan(new RelativeSizeSpan(2.0f), 2, 2+item.getSurplus().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           ((TextView) viewHolder.getView(R.id.tv_policy_date)).setText(msp);
                       }
                       break;
                   case "1":
                       viewHolder.getView(R.id.tv_policy_date).setVisibility(View.VISIBLE);
                       viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（缴费中）");
                       if (item.getSurplus().equals("0")) {
                           viewHolder.setText(R.id.tv_policy_date, "今天续费");
                       } else {
                           SpannableString msp = new SpannableString(getString(R.string.policy_time, item.getSurplus()));
                           msp.setSpan(new RelativeSizeSpan(2.0f), 2, 2+item.getSurplus().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           ((TextView) viewHolder.getView(R.id.tv_policy_date)).setText(msp);
                       }
                       break;
               }
                viewHolder.setText(R.id.tv_policy_money, "保额：" + item.getCoverage() + "元");

                // When name equals the policyholder, the row shows the insured person; otherwise
                // it shows the policyholder. For example, name A, policyholder A and insured B
                // gives 被保人：B, while policyholder C gives 投保人：C. The first two branches print the
                // same text.
                if (name.equals(item.getPolicyname()) && name.equals(item.getInsurename())) {
                    viewHolder.setText(R.id.tv_policy_user, "被保人：" + item.getInsurename());
                } else {
                    if (name.equals(item.getPolicyname())) {
                        viewHolder.setText(R.id.tv_policy_user, "被保人：" + item.getInsurename());
                    } else
                        viewHolder.setText(R.id.tv_policy_user, "投保人：" + item.getPolicyname());
                }
            }
        };
        setCenterText("保单列表");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The uid is read again from this activity's intent; it is the same value already
                // stored in uid.
                Intent intent = getMyIntent("xx", CreatePolicyActivity.class);
                intent.putExtra("uiid", list.get(position).getUiid());
                intent.putExtra("name", list.get(position).getInsurancename());
                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(intent);
            }
        });
        getPolicyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void getPolicyList() {
        OkHttpUtils
                .post()
                .url("https://api2.app.example/winner/users/get/policys.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("uid", uid)
                .build()
                .execute(new CommonCallback(this) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) throws Exception {
                        Gson gson = new Gson();
                        // name is assigned before the adapter is notified, so convert compares
                        // against the loaded name.
                        name = dataJsonObj.get("name").getAsString();
                        JsonArray jsonArray = dataJsonObj.get("policys").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            list.add(gson.fromJson(jsonObject, Policy.class));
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
