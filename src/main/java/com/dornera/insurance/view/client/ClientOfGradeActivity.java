/*
 * Shows the clients of one grade, chosen by the "grade" extra, and for grade "A" lets the user
 * re-sort them by an insurance amount. The list is fetched once in onCreate: grade A goes to
 * getClientByCost with the current type code, and other grades go to getClientByGrade. The type
 * field is shared state. It selects the server's sort order and also tells the adapter whether
 * each row shows coverage or premium. Picking a sort in the wheel popup lands in onWheelsConfirm,
 * which updates the title and type and fetches again.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.dornera.insurance.widght.OneWheelPopupWindow;
import com.dornera.insurance.widght.WheelPopupWindow;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientOfGradeActivity extends ActivitySupport implements View.OnClickListener, WheelPopupWindow.OnWheelsConfirmLis {
    private ListView listView;
    private List<Client> list;
    CommonAdapter<Client> commonAdapter;
    private String action;
    private String type;
    /**
     * Maps a wheel position to the type code sent to the server: position 0 to "2", 1 to "5", 2 to
     * "3" and 3 to "4". Its order must match the four wheel labels set below.
     */
    private String[] typeStr;
    OneWheelPopupWindow sortPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_client_of_grade);
        // Default sort code "2", the code for the wheel's first entry.
        type = "2";
        typeStr = new String[]{"2", "5", "3", "4"};
        sortPopupWindow = new OneWheelPopupWindow(this, true);
        sortPopupWindow.getWheelPicker().setCyclic(false);
        sortPopupWindow.setAction("new_china_action_get_client_sort_type");
        // The four labels are total coverage, health insurance coverage, annual premium and
        // cumulative paid premium, in the same order as typeStr.
        sortPopupWindow.getWheelPicker().setData(new ArrayList<>(Arrays.asList("总保额排序", "健康险保额排序", "年交保费排序", "累计已交保费排序")));
        // Only grade "A" gets the sort button; for any other grade the right view is hidden.
        if (getIntent().getStringExtra("grade").equals("A")) {
            setRightText("筛选排序");
            getRightView().setOnClickListener(this);
        } else {
            getRightView().setVisibility(View.GONE);
        }
        action = getIntent().getAction();
        list = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list_view);
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_client_grade, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Client item, int position) {
                // An insured value of "1" adds a marker suffix to the client's name.
                if ("1".equals(item.getInsured())) {
                    viewHolder.setText(R.id.tv_client_name, item.getName() + "（出单）");
                } else {
                    viewHolder.setText(R.id.tv_client_name, item.getName());
                }
                if (item.getSex().equals("0")) {
                    Glide.with(mContext).load("https://api.clientapp.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_man).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                } else {
                    Glide.with(mContext).load("https://api.clientapp.example/image" + item.getHeadimg()).placeholder(R.drawable.default_client_woman).into((ImageView) viewHolder.getView(R.id.iv_client_url));
                }
                // Types "2" and "5", the two coverage sorts, show the coverage amount with a yuan
                // suffix; the premium sorts show the premium. The amount view is hidden when the
                // value is empty or the literal text "null". Because convert reads the type field,
                // every row switches amount after the next notifyDataSetChanged.
                if (type.equals("2") || type.equals("5")) {
                    if (TextUtils.isEmpty(item.getCoverage()) || item.getCoverage().equals("null")) {
                        viewHolder.getView(R.id.tv_client_money).setVisibility(View.GONE);
                    } else {
                        viewHolder.getView(R.id.tv_client_money).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_client_money, item.getCoverage() + "元");
                    }
                } else {
                    if (TextUtils.isEmpty(item.getPremium()) || item.getPremium().equals("null")) {
                        viewHolder.getView(R.id.tv_client_money).setVisibility(View.GONE);
                    } else {
                        viewHolder.getView(R.id.tv_client_money).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.tv_client_money, item.getPremium() + "元");
                    }
                }
            }
        };
        setCenterText(getIntent().getStringExtra("name"));
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
                intent.putExtra(
                        "url",
                        "https://static.clientapp.example/winner2/html/customers/userDetail.html?smid="
                                + spu.getUserSMID() + "&uid="
                                + list.get(position).getUid());
                startActivity(intent);
            }
        });
        // Loaded once here rather than in onResume, so the list is not refreshed on return from a
        // client's detail screen.
        if (getIntent().getStringExtra("grade").equals("A")) {
            getClientByCost();
        } else {
            getClientByGrade(getIntent().getStringExtra("grade"));
        }

    }

    // 根据等级获取客户列表
    private void getClientByGrade(String grade) {
        OkHttpUtils.post().url("https://api2.clientapp.example/winner/users/grade/customers.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("grade", grade).build().execute(new CommonJsonArrayCallback(this) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) throws Exception {
                // Clearing before refilling means each response fully replaces the rows. An empty
                // array leaves the list empty and shows tv_empty.
                list.clear();
                if (dataJsonArray.size() > 0) {
                    Gson gson = new Gson();
                    for (int j = 0, size = dataJsonArray.size(); j < size; j++) {
                        Client client = gson.fromJson(dataJsonArray.get(j).getAsJsonObject(), Client.class);
                        list.add(client);
                    }
                }
                if (list.size() <= 0) {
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


    // 接口根据费用排序
    private void getClientByCost() {
        // Same flow as getClientByGrade, but the request carries only smid and the type code, with
        // no grade, so the server decides the order.
        OkHttpUtils.post().url("https://api2.clientapp.example/winner/users/costs/customers.json")
                .addParams("smid", spu.getUserSMID()).addParams("type", type).build().execute(new CommonJsonArrayCallback(this) {
            @Override
            public void onSuccess(JsonArray dataJsonArray) throws Exception {
                list.clear();
                if (dataJsonArray.size() > 0) {
                    Gson gson = new Gson();
                    for (int j = 0, size = dataJsonArray.size(); j < size; j++) {
                        Client client = gson.fromJson(dataJsonArray.get(j).getAsJsonObject(), Client.class);
                        list.add(client);
                    }
                }
                if (list.size() <= 0) {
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
                // The sort wheel is anchored at the bottom centre of the view with id main.
                sortPopupWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    @Override
    public void onWheelsConfirm(String action, String... values) {
        // values[0] holds the wheel position and its label joined by "<!<!>!>". For example,
        // "2<!<!>!>label" sets the title to the label, sets type to typeStr[2], which is "3", and
        // refetches in that order.
        setCenterText(values[0].split("<!<!>!>")[1]);
        type = typeStr[Integer.parseInt(
                values[0].split("<!<!>!>")[0]
        )];
        getClientByCost();
    }
}
