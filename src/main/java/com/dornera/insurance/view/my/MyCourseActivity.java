package com.dornera.insurance.view.my;

import com.dornera.insurance.view.HistoryWebViewActivity;

/**
 * 我的历程：个人历程网页，extra "url" 为地址，"name" 为标题。
 */
public class MyCourseActivity extends HistoryWebViewActivity {
}
