/*
 * Entry screen for filtering clients. The search bar opens the client search screen with a search
 * action. Each of the three grade labels opens the per-grade list, passing a grade code of A, B or
 * C plus a title. The client list from the "intent_key_clients" extra is kept for filtering by
 * grade.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.moder.Client;

import java.util.ArrayList;
import java.util.List;

public class LookupClientActivity extends ActivitySupport implements View.OnClickListener {

	private RelativeLayout idSearch;
	private List<Client> list;
	private TextView tvGrade1, tvGrade2, tvGrade3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.title_bar_common);
		}
		setContentView(R.layout.activity_lookup_client);
		setCenterText("筛选客户");
		// Null if the caller did not pass the "intent_key_clients" extra.
		list = getIntent().getParcelableArrayListExtra("intent_key_clients");

		idSearch = (RelativeLayout) findViewById(R.id.id_search);
		idSearch.setOnClickListener(this);
		tvGrade1 = (TextView) findViewById(R.id.tv_grade_1);
		tvGrade1.setOnClickListener(this);
		tvGrade2 = (TextView) findViewById(R.id.tv_grade_2);
		tvGrade2.setOnClickListener(this);
		tvGrade3 = (TextView) findViewById(R.id.tv_grade_3);
		tvGrade3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_search:
				// The action string is passed only to the search screen; the grade screens receive
				// null and rely on their extras.
				Intent intent = getMyIntent("new_china_search_client", SearchClientActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_grade_1:
				intent = getMyIntent(null, ClientOfGradeActivity.class);
				intent.putExtra("grade", "A");
				intent.putExtra("name", "关键客户");
				startActivity(intent);
				break;
			case R.id.tv_grade_2:
				intent = getMyIntent(null, ClientOfGradeActivity.class);
				intent.putExtra("grade", "B");
				intent.putExtra("name", "意向出单客户");
				startActivity(intent);
				break;
			case R.id.tv_grade_3:
				intent = getMyIntent(null, ClientOfGradeActivity.class);
				intent.putExtra("grade", "C");
				intent.putExtra("name", "接受保险理念客户");
				startActivity(intent);
				break;
		}
	}

	/**
	 * Builds a new list holding the clients whose grade exactly equals the given code. For grade
	 * "B", a client graded "b" or "B " is left out. The source list is not changed.
	 */
	private ArrayList<Client> getListByGrade(String grade) {
		ArrayList<Client> tempList = new ArrayList<>();
		for (Client client : list) {
			if (client.getGrade().equals(grade)) {
				tempList.add(client);
			}
		}
		return tempList;
	}


}
