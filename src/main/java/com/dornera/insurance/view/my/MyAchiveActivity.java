package com.dornera.insurance.view.my;

/**
 * 我的业绩：业绩网页与时段选择（MyAchivePopupWindow），即 MyTeamActivity 的页面，extra "name" 为标题。
 */
public class MyAchiveActivity extends MyTeamActivity {
}
