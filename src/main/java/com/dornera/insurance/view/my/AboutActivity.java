/*
 * Shows the app name and the installed version name under a custom title bar.
 */
package com.dornera.insurance.view.my;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends ActivitySupport {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, and the custom title layout
        // is then skipped.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_about);
        setCenterText("关于我们");
        ((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
        // If the package lookup fails, this empty default leaves the label reading "版本 " with no
        // number after it.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + versionName);
    }
}
