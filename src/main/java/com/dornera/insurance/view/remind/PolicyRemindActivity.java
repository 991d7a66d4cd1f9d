/*
 * Lists insurance policies that are due for renewal. getPolicyRemind fetches the user's policies,
 * filters the parsed rows into the shared list, and refreshes the adapter. convert builds each
 * row's title from the policy name plus a status suffix, and a renewal line from the policyholder,
 * coverage and remaining days. Tapping a row opens CreatePolicyActivity for that policy.
 */
package com.dornera.insurance.view.remind;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.remind.PolicyRemind;
import com.dornera.insurance.view.client.CreatePolicyActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyRemindActivity extends ActivitySupport {
    private ListView listView;
    CommonAdapter commonAdapter;
    List<PolicyRemind> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_policy_remind);
        listView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<PolicyRemind>(this.getApplicationContext(),
                R.layout.item_policy_remind, list) {
            @Override
            protected void convert(ViewHolder viewHolder, PolicyRemind item, int position) {
                // The row is made visible first because ListView reuses item views, and an earlier
                // binding may have hidden this view.
                viewHolder.getConvertView().setVisibility(View.VISIBLE);
                // Statuses "0", "2" and "3" hide the row while still setting its title. Only "1"
                // fills the renewal line. Any other status keeps whatever text the reused view
                // last held.
                switch (item.getStatus()) {
                    case "0":
                        viewHolder.getConvertView().setVisibility(View.GONE);
                        viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（未生效）");
                        break;
                    case "1":
                        viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（缴费中）");
                        // Surplus "0" produces "renew today". For example, policyholder A,
                        // coverage 100000 and surplus "30" produce "投保人A，保额100000元，还有30天续费".
                        if (item.getSurplus().equals("0")) {
                            viewHolder.setText(R.id.tv_plus, "投保人" + item.getPolicyname() +
                                    "，保额" + item.getCoverage() + "元，今天续费");
                        } else {
                            viewHolder.setText(R.id.tv_plus, "投保人" + item.getPolicyname() +
                                    "，保额" + item.getCoverage() + "元，还有" + item.getSurplus() + "天续费");
                        }
                        break;
                    case "2":
                        viewHolder.getConvertView().setVisibility(View.GONE);
                        viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（合同终止）");
                        break;
                    case "3":
                        viewHolder.getConvertView().setVisibility(View.GONE);
                        viewHolder.setText(R.id.tv_policy_name, item.getInsurancename() + "（交费期满，合同有效）");
                        break;
                }
            }
        };
        setCenterText("保单续费");
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list directly, which holds only the rows kept by the
                // filter in getPolicyRemind, so it matches what is shown. The row's name, uiid and
                // uid are passed on as extras.
                Intent intent = getMyIntent("xx", CreatePolicyActivity.class);
                intent.putExtra("name", list.get(position).getInsurancename());
                intent.putExtra("uiid", list.get(position).getUiid());
                intent.putExtra("uid", list.get(position).getUid());
                startActivity(intent);
            }
        });
        getPolicyRemind();
    }

    /**
     * Posts the user's smid, parses each returned element into a PolicyRemind, keeps only some of
     * them in the list, and refreshes the adapter.
     */
    private void getPolicyRemind() {
        OkHttpUtils.post()
                .url("https://api2.app-backend.example/winner/users/remind/insurances.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        if (dataJsonArray == null) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        } else {
                            int size = dataJsonArray.size();
                            Gson gson = new Gson();
                            for (int i = 0; i < size; i++) {
                                JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                                PolicyRemind remind = gson.fromJson(jsonObject, PolicyRemind.class);
                                if ("1".equals(remind.getStatus())) // only policies still being paid are shown
                                    list.add(remind);
                            }
                            // The empty-state view also appears when the server returns rows but
                            // none pass the status filter.
                            if (list.size() == 0) {
                                findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
