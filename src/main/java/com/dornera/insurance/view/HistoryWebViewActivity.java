package com.dornera.insurance.view;

/**
 * 个人历程页面（SetAvatarActivity 审核后打开）：WebViewActivity 的网页，extra "url" 为地址，"name" 为标题。
 */
public class HistoryWebViewActivity extends WebViewActivity {
}
