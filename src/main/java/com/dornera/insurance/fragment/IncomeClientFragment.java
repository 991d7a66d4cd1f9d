/*
 * Lists the six income bands as plain text rows and opens the per-band client screen when a row is
 * tapped. Display names come from ClientInfoUtil.getIncome for each code in INCOMES, built in the
 * same order, so one list position indexes both the name and its code. setMenuVisibility hides
 * this page's view whenever the pager marks it as not the primary item.
 */
package com.dornera.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.util.ClientInfoUtil;
import com.dornera.insurance.view.client.ClientByIncomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 按收入分类：六档年收入（"0".."5"），点击一档打开 ClientByIncomeActivity，传 name（档位名）和 income（档位值）。
 */
public class IncomeClientFragment extends FragmentSupport {

    /**
     * Band codes in row order; the tapped position indexes this array, so adding a code here also
     * adds a row.
     */
    private static final String[] INCOMES = {"0", "1", "2", "3", "4", "5"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_income_client, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Final so the click listener can read the names by position.
        final List<String> names = new ArrayList<>();
        for (String income : INCOMES) {
            names.add(ClientInfoUtil.getIncome(income));
        }
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_search_history, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getMyIntent(null, ClientByIncomeActivity.class);
                intent.putExtra("name", names.get(position));
                intent.putExtra("income", INCOMES[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before onCreateView and after the view is destroyed, so the call can
        // arrive with nothing to hide.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
}
