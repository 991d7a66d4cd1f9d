/*
 * Shows the client list from the "intent_key_clients" extra split into four category tabs, with
 * one radio button and one indicator view per tab. The fragment adapter is driven by hand on a
 * plain FrameLayout: instantiateItem, then setPrimaryItem, then finishUpdate, the same sequence a
 * pager would run. setUpView opens tab 0 first. The radio listener then repeats that sequence for
 * whichever tab is chosen. changeColor keeps exactly one of the four indicators visible.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.dornera.insurance.R;
import com.dornera.insurance.adapter.ClientTypeFragmentAdapter;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.ClientType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClientTypeActivity extends ActivitySupport {

	private RadioGroup radioGroup;
	private ClientTypeFragmentAdapter clientTypeFragmentAdapter;
	private FrameLayout frameLayout;
	/**
	 * Passed to the adapter exactly as read from the intent; it is null when the extra is absent.
	 */
	ArrayList<Client> list;

	/**
	 * Indicator bars in tab order, so array index i belongs to radio button i and fragment i.
	 */
	View[] views;


	List<ClientType> fellowClientList;
	List<ClientType> peerClientList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.title_bar_common);
		}
		setContentView(R.layout.activity_client_type);
		setCenterText("客户分类");
		// Must be filled before setUpView, because setUpView calls changeColor(0), which reads
		// this array.
		views = new View[]{findViewById(R.id.blue_0), findViewById(R.id.blue_1), findViewById(R.id.blue_2), findViewById(R.id.blue_3)};
		list = getIntent().getParcelableArrayListExtra("intent_key_clients");
		fellowClientList = new ArrayList<ClientType>();
		peerClientList = new ArrayList<ClientType>();
		// setUpView assigns radioGroup, so it has to run before addListener attaches the listener.
		setUpView();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setUpView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		frameLayout = (FrameLayout) findViewById(R.id.layout_content);
		clientTypeFragmentAdapter = new ClientTypeFragmentAdapter(getSupportFragmentManager());
		clientTypeFragmentAdapter.setClientList(list);
		// The FrameLayout serves as the fragment container, so the first fragment is shown without
		// any ViewPager.
		Fragment currentFragment = (Fragment) clientTypeFragmentAdapter.instantiateItem(frameLayout, 0);
		clientTypeFragmentAdapter.setPrimaryItem(frameLayout, 0, currentFragment);
		changeColor(0);
		// Commits the fragment transaction opened by instantiateItem and setPrimaryItem; without
		// this call tab 0 would never appear.
		clientTypeFragmentAdapter.finishUpdate(frameLayout);
	}

	private void addListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown checked id falls through the default case and shows tab 0.
				int index = 0;
				//设置当前界面fragment
				switch (checkedId) {
					case R.id.radio_button0:
						MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_BY_HOME");
						index = 0;
						break;
					case R.id.radio_button1:
						MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_BY_INCOME");
						index = 1;
						break;
					case R.id.radio_button2:
						MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_BY_JOB");
						index = 2;
						break;
					case R.id.radio_button3:
						MobclickAgent.onEvent(mActivitySupport, "CLICK_CLIENT_BY_GRADE");
						index = 3;
						break;
					default:
						break;
				}
				changeColor(index);
				Fragment fragment = (Fragment) clientTypeFragmentAdapter.instantiateItem(frameLayout, index);
				clientTypeFragmentAdapter.setPrimaryItem(frameLayout, index, fragment);
				clientTypeFragmentAdapter.finishUpdate(frameLayout);
			}
		});
	}

	/**
	 * Hides all four indicators, then shows only the one at index. Index must be 0 to 3, which
	 * every caller here supplies.
	 */
	private void changeColor(int index) {
		for (View view : views) {
			view.setVisibility(View.INVISIBLE);
		}
		views[index].setVisibility(View.VISIBLE);
	}


}
