/*
 * Lists the commission breakdown that CalculationActivity passes in the "comm" extra, one row per
 * entry.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.ListView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class CommissionDetailActivity extends ActivitySupport {
    CommonAdapter<String> commonAdapter;
    private List<String> list;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_commission_detail);
        list = getIntent().getStringArrayListExtra("comm");

        listView = (ListView) findViewById(R.id.list_view);
        commonAdapter = new CommonAdapter<String>(getApplicationContext(),R.layout.item_comm_detail, list) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                // Each entry is "label_amount", e.g. "首年佣金_100" becomes "首年佣金" and "100元". split
                // treats SPILIT as a regex, and "_" matches literally.
                String[] items = item.split(CalculationActivity.SPILIT);
                holder.setText(R.id.tv_1, items[0]);
                holder.setText(R.id.tv_2, items[1] + "元");

            }
        };

        setCenterText("佣金明细");
        listView.setAdapter(commonAdapter);
    }
}
