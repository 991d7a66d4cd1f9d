package com.dornera.insurance.view.remind;

import com.dornera.insurance.view.WebViewActivity;

/**
 * 计划书页面：WebViewActivity 的网页，extra "url" 为地址，"name" 为标题。
 */
public class PlanActivity extends WebViewActivity {
}
