/*
 * Serves a fixed list of fragments to a ViewPager, with titles that a TabLayout reads through
 * getPageTitle.
 */
package com.quavitix.jubajia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    /**
     * Indexed in parallel with fragmentList, so it needs at least as many entries. A shorter array
     * throws in getPageTitle.
     */
    private String[] titles;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone, not from the titles.
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
