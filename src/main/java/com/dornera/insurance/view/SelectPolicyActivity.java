/*
 * Lets the user pick a policy type and a term, then returns both to the caller. It downloads a
 * list of CalculationModel entries and shows their names in a ListView: the main list when the
 * launching intent has no action, and the additional list otherwise. Tapping a row opens an action
 * sheet of that entry's years. Choosing a year sets RESULT_OK with the entry's code, name and
 * chosen year, then finishes. mPosition carries the tapped row from the list click to the sheet
 * listener.
 */
package com.dornera.insurance.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.moder.CalculationModel;
import com.dornera.insurance.widght.ActionSheetDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class SelectPolicyActivity extends ActivitySupport {


    private ListView listView;
    private int mPosition;
    /**
     * The adapter is built over this same list instance, so the download callbacks append to it
     * and then call notifyDataSetChanged.
     */
    ArrayList<CalculationModel> calculationModelList;
    private CommonAdapter<CalculationModel> commonAdapter;
    ActionSheetDialog actionSheetDialog;
    /**
     * Reused across sheets: it is cleared and refilled each time showYearSheet runs.
     */
    private List<String> years;

    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);

        }
        setContentView(R.layout.activity_select_policy);
        setCenterText("选择险种和年限");
        listView = (ListView) findViewById(R.id.list_view);
        calculationModelList = new ArrayList<>();


        onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {

                Intent intent = new Intent();

                // Reads the row saved in mPosition by the item click, not a value passed with the
                // sheet event.
                intent.putExtra("code", calculationModelList.get(mPosition).getCode());
                intent.putExtra("name", calculationModelList.get(mPosition).getName());
                // which is treated as 1-based: choosing the first sheet item (which = 1) returns
                // getYears()[0]. The year goes back without the 年 suffix that is added only for
                // display.
                intent.putExtra("year", calculationModelList.get(mPosition).getYears()[which - 1]);
                setResult(RESULT_OK, intent);
                finish();

            }
        };


        commonAdapter = new CommonAdapter<CalculationModel>(getApplicationContext(), R.layout.item_policy_name,
                calculationModelList) {
            @Override
            protected void convert(ViewHolder viewHolder, CalculationModel item, int position) {

                // Each row shows only the model's name, in the standard text1 view.
                viewHolder.setText(android.R.id.text1, item.getName());
            }
        };

        listView.setAdapter(commonAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // mPosition is set after the sheet is shown. This still works because the sheet
                // listener reads it only later, when a year is tapped.
                showYearSheet(position);
                mPosition = position;


            }

        });

        // An intent with no action (null or empty) loads the main policy types; any action string
        // loads the additional ones.
        if (TextUtils.isEmpty(getIntent().getAction())) {

            getMainPolicyType();
        } else {
            getAdditionalPolicyType();
        }
    }

    private void showYearSheet(int position) {

        // A new sheet is built on every tap, so items from an earlier row never carry over.
        actionSheetDialog = new ActionSheetDialog(this)
                .builder();
        if (years == null)
            years = new ArrayList<>();
        years.clear();
        actionSheetDialog.setTitle("选择年限");
        years.addAll(Arrays.asList(calculationModelList.get(position).getYears()));
        for (int i = 0; i < years.size(); i++) {
            // Each label is the year value with 年 appended, so "10" shows as "10年". Items are
            // added in getYears order, which the 1-based index in the listener relies on.
            actionSheetDialog.addSheetItem(years.get(i) + "年", ActionSheetDialog.SheetItemColor.Blue,
                    onSheetItemClickListener);
        }

        actionSheetDialog.show();

    }


    private void getMainPolicyType() {

        OkHttpUtils.get()
                .url("https://static.insurer-app.example/app/coverage.json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure, shows a toast asking the user to try again later and leaves
                        // the list unchanged.
                        showShort("网络连接失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // Drops the first 11 characters of the body and parses the rest as a JSON
                        // array of CalculationModel objects.
                        String dataString = response.substring(11, response.length());
                        JsonArray dataJsonArray = gson.fromJson(dataString, JsonArray.class);
                        int arraySize = dataJsonArray.size();
                        for (int i = 0; i < arraySize; i++) {
                            // Entries are appended to the existing list; nothing clears it first.
                            calculationModelList.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), CalculationModel.class));

                        }

                        commonAdapter.notifyDataSetChanged();


                    }
                });

    }


    private void getAdditionalPolicyType() {

        OkHttpUtils.get()
                .url("https://static.insurer-app.example/app/additional.json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showShort("网络连接失败，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // Same parsing as the main list, but skipping 13 leading characters
                        // instead of 11.
                        String dataString = response.substring(13, response.length());
                        JsonArray dataJsonArray = gson.fromJson(dataString, JsonArray.class);
                        int arraySize = dataJsonArray.size();
                        for (int i = 0; i < arraySize; i++) {
                            calculationModelList.add(gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), CalculationModel.class));

                        }

                        commonAdapter.notifyDataSetChanged();


                    }
                });

    }

}
