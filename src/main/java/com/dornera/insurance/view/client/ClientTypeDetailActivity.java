/*
 * Lists the clients who share one job or one home province. The intent action picks both the
 * endpoint and the request key, and the "typeName" extra is the value sent with that key. One POST
 * at creation fills the list through Gson. A tap on a row opens the client detail, with a page URL
 * built from the user's smid and the client's uid.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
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
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientTypeDetailActivity extends ActivitySupport implements View.OnClickListener {
	/**
	 * Backs the adapter and is read by the click handler, so a row position indexes straight into
	 * it.
	 */
	private List<Client> list;
	private ListView listView;
	CommonAdapter<Client> commonAdapter;
	private String action;

	private String url;
	private String typeKey;
	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.title_bar_common);
		}
		setContentView(R.layout.activity_client_type_detail);

		action = getIntent().getAction();
		typeName = getIntent().getStringExtra("typeName");
		// Each recognised action sets three things: the endpoint, the parameter name ("job" or
		// "homeprovince") and the title prefix for typeName.
		switch (action) {
			case "new_china_action_get_detail_of_peer":
				url = "https://api2.clientdata.example/winner/users/job/customers.json";
				typeKey = "job";
				setCenterText("职业-" + typeName);
				break;
			case "new_china_action_get_detail_of_fellow":
				url = "https://api2.clientdata.example/winner/users/hometown/customers.json";
				typeKey = "homeprovince";
				setCenterText("家乡-" + typeName);
				break;
		}


		typeName = getIntent().getStringExtra("typeName");

		listView = (ListView) findViewById(R.id.list_view);
		list = new ArrayList<>();

		// The row image is the headimg path appended to the image base URL. A sex value of "0"
		// uses the man placeholder; any other value uses the woman placeholder.
		commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_friend_layout, list) {
			@Override
			protected void convert(ViewHolder viewHolder, Client item, int position) {
				viewHolder.setText(R.id.tv_client_name, item.getName());
				if (item.getSex().equals("0")) {
					Glide.with(mContext).load("https://api.clientdata.example/image" + item.getHeadimg())
							.placeholder(R.drawable.default_client_man)
							.into((ImageView) viewHolder.getView(R.id.iv_client_url));
				} else {
					Glide.with(mContext).load("https://api.clientdata.example/image" + item.getHeadimg())
							.placeholder(R.drawable.default_client_woman)
							.into((ImageView) viewHolder.getView(R.id.iv_client_url));
				}


				// Grade "A" gets the a badge and "B" gets the b badge. Anything else, including
				// lower-case or empty values, gets the c badge.
				if (item.getGrade().equals("A")) {
					viewHolder.setImageResource(R.id.iv_grade, R.drawable.a);
				} else if (item.getGrade().equals("B")) {
					viewHolder.setImageResource(R.id.iv_grade, R.drawable.b);
				} else {
					viewHolder.setImageResource(R.id.iv_grade, R.drawable.c);
				}
			}
		};
		listView.setAdapter(commonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ClientInfoUtil builds the base intent from the client. The url extra then adds
				// the detail page with this user's smid and the client's uid as query parameters.
				Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
				intent.putExtra("url", "https://static.clientdata.example/winner2/html/customers/userDetail.html" + "?smid=" + spu.getUserSMID() + "&uid=" + list.get(position).getUid());
				startActivity(intent);
			}
		});
		// Runs after the adapter is attached, so the notifyDataSetChanged in onSuccess redraws a
		// list view that is already bound.
		getClientTypeDetailClient();
	}

	private void getClientTypeDetailClient() {
		// The uid extra is optional; a missing one is still sent, as an empty string.
		String uid = getIntent().getStringExtra("uid");
		if (uid == null) {
			uid = "";
		}
		OkHttpUtils.post().url(url)
				.addParams("smid", spu.getUserSMID())
				.addParams("uid", uid)
				.addParams(typeKey, typeName)
				.build()
				.execute(new CommonJsonArrayCallback(this) {
					@Override
					public void onSuccess(JsonArray dataJsonArray) throws Exception {
						Gson gson = new Gson();
						// Appends without clearing. This is correct only because the request is
						// sent once, from onCreate, while the list is still empty.
						for (int i = 0; i < dataJsonArray.size(); i++) {
							Client client = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), Client.class);
							list.add(client);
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

		}
	}

}
