/*
 * Supplies the four client-category pages to a FragmentPagerAdapter host, creating a new fragment
 * for a position the first time that page is needed. Only the position-3 page receives data: the
 * client list handed in earlier through setClientList.
 */
package com.dornera.insurance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dornera.insurance.fragment.ClientTypeFragment;
import com.dornera.insurance.fragment.FellowClientFragment;
import com.dornera.insurance.fragment.IncomeClientFragment;
import com.dornera.insurance.fragment.PeerFragment;
import com.dornera.insurance.moder.Client;

import java.util.ArrayList;

/**
 * 客户分类的四个页面：按家乡、按收入、按职业、按等级。ClientTypeActivity 按单选按钮自己调用
 * instantiateItem / setPrimaryItem / finishUpdate 来切换。
 */
public class ClientTypeFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Read only when position 3 is created, so setClientList must run before that page is first
     * built. FragmentPagerAdapter calls getItem only when it has no fragment for the position yet.
     */
    private ArrayList<Client> clientList;

    public ClientTypeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setClientList(ArrayList<Client> clientList) {
        this.clientList = clientList;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any value outside 1..3, falls through to FellowClientFragment; getCount
        // keeps the range at 0..3.
        switch (position) {
            case 1:
                return new IncomeClientFragment();
            case 2:
                return new PeerFragment();
            case 3:
                return ClientTypeFragment.newInstance(clientList);
            default:
                return new FellowClientFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
