/*
 * Shows the signed-in user's clients grouped by home province in a list, with an empty view when
 * there are none. When the view is created, the fragment builds an adapter over a shared list and
 * sends one POST keyed by the user's smid. The reply's "hometown" array fills that list. Tapping a
 * row opens ClientTypeDetailActivity with the row's province name as "typeName". setMenuVisibility
 * shows or hides the whole view.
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

public class FellowClientFragment extends FragmentSupport {
  View emptyView;
  ListView listView;
  /**
   * One list instance is shared by the adapter, the network callback that fills it and the click
   * handler that reads from it, so it must not be replaced after the adapter is built.
   */
  List<ClientType> list;
  CommonAdapter<ClientType> commonAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fellow_client, null);

  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    emptyView = view.findViewById(R.id.tv_empty);
    listView = (ListView) view.findViewById(R.id.list_view);

    list = new ArrayList<>();
    // The adapter wraps the same list object. Rows appear once items are added and
    // notifyDataSetChanged is called, with no new adapter. The count is shown with a "人" suffix,
    // e.g. "12" becomes "12人".
    commonAdapter = new CommonAdapter<ClientType>(getContext(), R.layout.item_client_type, list) {
      @Override protected void convert(ViewHolder viewHolder, ClientType item, int position) {
        viewHolder.setText(R.id.tv_type_name, item.getTypeName());
        viewHolder.setText(R.id.tv_client_num, item.getClientNum() + "人");
      }
    };
    listView.setAdapter(commonAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent("new_china_action_get_detail_of_fellow");
        intent.setClass(getContext(), ClientTypeDetailActivity.class);
        // The row position indexes the list directly, which holds because the adapter is backed by
        // this list and the ListView has no header rows here.
        intent.putExtra("typeName", list.get(position).getTypeName());
        startActivity(intent);
      }
    });

    // The request is sent only after the adapter is attached, so the success callback can append
    // to the list and refresh the rows.
    getTypeClient();
  }

  private void getTypeClient() {
    OkHttpUtils.post().url("https://api.backend.example/winner/users/group/customers.json")
            .addParams("smid", spu.getUserSMID())
            .build().execute(new CommonCallback(getActivity()) {
      @Override public void onSuccess(JsonObject dataJsonObj) throws Exception {
        // Each element's "numbers" becomes the client count and "homeprovince" becomes the type
        // name. Entries are appended to whatever the list already holds.
        JsonArray dataArray = dataJsonObj.get("hometown").getAsJsonArray();
        int size = dataArray.size();
        // The empty view is only ever made visible here; a non-empty reply leaves it in the state
        // the layout gave it.
        if (size == 0) {
          emptyView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < size; i++) {
          JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
          ClientType clientType = new ClientType();
          clientType.setClientNum(jsonObject.get("numbers").getAsString());
          clientType.setTypeName(jsonObject.get("homeprovince").getAsString());
          list.add(clientType);
        }
        commonAdapter.notifyDataSetChanged();
      }

      @Override public void onFail(JsonObject responseJsonObj) {
        super.onFail(responseJsonObj);
      }
    });
  }

  /**
   * When the menu is marked invisible the root view is set to GONE, and back to VISIBLE when
   * visible; before onCreateView has produced a view, only the superclass call runs.
   */
  @Override public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    if (this.getView() != null) {
      this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }
  }
}
