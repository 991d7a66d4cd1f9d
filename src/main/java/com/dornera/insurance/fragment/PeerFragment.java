/*
 * Shows one row per job type for the user's group, each with its customer count, and fetches the
 * data each time the view is created. The list field backs the adapter: getTypeClient appends
 * parsed entries to it and then notifies the adapter. The item click reads the same list by
 * position and passes the type name to ClientTypeDetailActivity. A result with no entries reveals
 * the empty-state view.
 */
package com.dornera.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.moder.ClientType;
import com.dornera.insurance.view.client.ClientTypeDetailActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同业
 */
public class PeerFragment extends FragmentSupport {

    ListView listView;
    CommonAdapter<ClientType> commonAdapter;
    List<ClientType> list;
    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_peer_client, null);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before the view exists or after it is destroyed; otherwise the page is
        // set to GONE whenever it is not the menu page being shown.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_empty);
        listView = (ListView) view.findViewById(R.id.list_view);
        // A new list for each view creation, so a recreated view starts empty and its reload does
        // not repeat rows.
        list = new ArrayList<>();
        commonAdapter = new CommonAdapter<ClientType>(getContext(),R.layout.item_client_type,list) {
            @Override
            protected void convert(ViewHolder viewHolder, ClientType item, int position) {
                viewHolder.setText(R.id.tv_type_name,item.getTypeName());
                viewHolder.setText(R.id.tv_client_num,item.getClientNum());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The intent carries both a custom action string and an explicit class; the
                // explicit class alone picks the target, and the action travels with the intent.
                Intent intent = new Intent("new_china_action_get_detail_of_peer");
                intent.setClass(getContext(), ClientTypeDetailActivity.class);
                // The position indexes the list directly, which holds because the list view has no
                // header rows to shift positions.
                intent.putExtra("typeName",list.get(position).getTypeName());
                startActivity(intent);

            }
        });
        getTypeClient();
    }

    private void getTypeClient() {
        OkHttpUtils
                .post()
                .url("https://api2.appserver.example/winner/users/group/customers.json")
                .addParams("smid", spu.getUserSMID())
                .build()
                .execute(new CommonCallback(getActivity()) {
                    @Override
                    public void onSuccess(JsonObject dataJsonObj) {

                        // The "job" member holds an array; each element gives its count under
                        // "numbers" and its type name under "job", both read as strings.
                        JsonArray dataArray = dataJsonObj.get("job").getAsJsonArray();
                        int length = dataArray.size();

                        for (int i = 0; i < length; i++) {
                            JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
                            ClientType clientType = new ClientType();
                            clientType.setClientNum(jsonObject.get("numbers").getAsString());
                            clientType.setTypeName(jsonObject.get("job").getAsString());
                            list.add(clientType);
                        }
                        // The empty view is only ever shown here, never hidden again; this holds
                        // because each view creation starts a single load into a fresh list.
                        if (length == 0){
                            emptyView.setVisibility(View.VISIBLE);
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
