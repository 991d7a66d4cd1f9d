/*
 * Creates the four home tab fragments for a FragmentPagerAdapter, making a new fragment for a
 * position the first time that tab is needed.
 */
package com.dornera.insurance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dornera.insurance.fragment.ClientsFragment;
import com.dornera.insurance.fragment.HomeFragment;
import com.dornera.insurance.fragment.MyFragment;
import com.dornera.insurance.fragment.RemindFragment;

/**
 * 首页四个标签页：签到、客户、提醒、我的。MainActivity 按单选按钮自己调用
 * instantiateItem / setPrimaryItem / finishUpdate 来切换。
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any value outside 1..3, falls through to HomeFragment; getCount fixes
        // the range at 0..3.
        switch (position) {
            case 1:
                return new ClientsFragment();
            case 2:
                return new RemindFragment();
            case 3:
                return new MyFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
