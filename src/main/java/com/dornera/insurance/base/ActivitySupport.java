package com.dornera.insurance.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornera.insurance.R;
import com.dornera.insurance.util.SharePreferenceUtil;

/**
 * Base of every screen. The title bar is the action bar's custom view, which each screen sets
 * with getActionBar().setCustomView(R.layout.title_bar_...); the title helpers look their views
 * up there, or in the page when it has no such bar (the search screens).
 */
public class ActivitySupport extends FragmentActivity {

    protected SharePreferenceUtil spu;

    protected Activity mActivitySupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivitySupport = this;
        spu = new SharePreferenceUtil(this);
    }

    /**
     * Once the screen has set its title bar, its left view (返回) goes back like the back key.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getActionBar() != null && getActionBar().getCustomView() != null) {
            View left = getActionBar().getCustomView().findViewById(R.id.comm_left);
            if (left != null) {
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    private View findTitleView(int id) {
        View bar = getActionBar() == null ? null : getActionBar().getCustomView();
        return bar != null ? bar.findViewById(id) : findViewById(id);
    }

    public void setCenterText(String text) {
        ((TextView) findTitleView(R.id.comm_center)).setText(text);
    }

    public void setRightText(String text) {
        getRightView().setText(text);
    }

    protected TextView getRightView() {
        return (TextView) findTitleView(R.id.comm_right);
    }

    public View getLeftView() {
        return findTitleView(R.id.comm_left);
    }

    /**
     * An intent for the given screen; a null action leaves the intent without one.
     */
    public Intent getMyIntent(String action, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (action != null) {
            intent.setAction(action);
        }
        return intent;
    }

    public void showShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
