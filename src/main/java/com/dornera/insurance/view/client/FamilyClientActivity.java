/*
 * Lists the user's family clients with a letter side bar for jumping through the list. Each
 * onResume refetches the list. On success the list is replaced, the empty-state text is toggled,
 * and filledData stores an index letter on each item, taken from the pinyin of its name. Touching
 * a letter on the side bar asks MyAdapter for the first row with that letter and scrolls there.
 * Tapping a row opens that family's members; the search button opens the family search screen.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.FamilyClientModel;
import com.dornera.insurance.util.pinyin.CharacterParser;
import com.dornera.insurance.util.pinyin.SideBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyClientActivity extends ActivitySupport implements View.OnClickListener {
	/**
	 * Shared by the adapter, the row click handler, filledData and MyAdapter's section lookup,
	 * which reads this outer field directly.
	 */
	private List<FamilyClientModel> list;
	private ListView listView;

	MyAdapter commonAdapter;

	public TextView getDialog() {
		return dialog;
	}

	public void setDialog(TextView dialog) {
		this.dialog = dialog;
	}

	private SideBar mSidBar;
	/**
	 * Handed to the side bar, which uses it to show the letter being touched.
	 */
	public TextView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.title_bar_common);
		}
		setContentView(R.layout.activity_family);

		findViewById(R.id.id_search).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_view);
		list = new ArrayList<>();
		commonAdapter = new MyAdapter(getApplicationContext(), R.layout.item_client_family, list);

		setCenterText("家庭客户");
		listView.setAdapter(commonAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_FAMILY_CLIENT_VIEW");
				// The next screen receives both the family's uid and its name.
				Intent intent = getMyIntent(null, ClientFamilyActivity.class);
				intent.putExtra("uid", list.get(position).getUid());
				intent.putExtra("name", list.get(position).getName());
				startActivity(intent);
			}
		});


		mSidBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		mSidBar.setTextView(dialog);

		mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char code is the section index. Touching "B", for example,
				// passes 66, which matches the first row whose letter starts with 'B'. When no row
				// matches, the result is -1 and the list does not move.
				int position = commonAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, rather than in onCreate, reloads the list each time the user returns to
		// this screen.
		getClientFamily();
	}

	private void getClientFamily() {
		OkHttpUtils.post().url("https://api2.clientdata.example/winner/users/family/customers.json")
				.addParams("smid", spu.getUserSMID())
				.build()
				.execute(new CommonJsonArrayCallback(this) {
					@Override
					public void onSuccess(JsonArray dataJsonArray) throws Exception {
						// Clears the list before refilling it, so repeated onResume fetches do not
						// pile up duplicates.
						list.clear();
						Gson gson = new Gson();
						for (int i = 0; i < dataJsonArray.size(); i++) {
							FamilyClientModel client = gson.fromJson(dataJsonArray.get(i).getAsJsonObject(), FamilyClientModel.class);
							list.add(client);
						}
						commonAdapter.notifyDataSetChanged();
						//没客户时显示提示信息
						if (list.size() == 0) {
							findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.tv_empty).setVisibility(View.GONE);
						}

						// Letters feed only the side-bar lookup and are not drawn by convert, so
						// setting them after notifyDataSetChanged is fine. Rows stay in server
						// order.
						filledData();
					}

					@Override
					public void onFail(JsonObject responseJsonObj) {
						super.onFail(responseJsonObj);
					}
				});
	}


	private void filledData() {
		CharacterParser characterParser = CharacterParser.getInstance();
		for (int i = 0; i < list.size(); i++) {
			//汉字转换成拼音
			String pinyin = characterParser.getSpelling(list.get(i).getName());

			// Takes the first pinyin character and upper-cases it; for example, "zhang" becomes
			// "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				list.get(i).setLetter(sortString.toUpperCase());
			} else {
				list.get(i).setLetter("#");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_search:
				Intent intent = getMyIntent(null, SearchFamilyActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Row adapter over the outer list. Its section indices are character codes, not positions in
	 * getSections.
	 */
	class MyAdapter extends CommonAdapter<FamilyClientModel> implements SectionIndexer {

		MyAdapter(Context context, int layoutId, List<FamilyClientModel> datas) {
			super(context, layoutId, datas);
		}

		@Override
		protected void convert(ViewHolder viewHolder, FamilyClientModel item, int position) {
			if (item.getHitrate().equals("A")) {
				viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
			} else if (item.getHitrate().equals("B")) {
				viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
			} else {
				viewHolder.setImageResource(R.id.iv_avatar, R.drawable.icon_family_client);
			}
			viewHolder.setText(R.id.tv_name, item.getName() + "的家庭");
			SpannableString spannableString = new SpannableString(getString(R.string.family_num, item.getMembers()));
		}

		@Override
		public Object[] getSections() {
			return new Object[0];
		}

		@Override
		public int getPositionForSection(int sectionIndex) {

			// A linear scan that returns the first row whose stored letter starts with the given
			// character. getCount equals the list size because the adapter is backed by that same
			// list.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getLetter();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the char code of the row's letter, matching the index scheme that
			// getPositionForSection uses.
			return list.get(position).getLetter().charAt(0);
		}
	}
}
