/*
 * Pager adapter over a fixed list of fragments: the list order is the page order, its size is the
 * page count, and getItem returns the same instance each time.
 */
package com.az.newelblock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

// 首页的各页
public class HomeViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public HomeViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
