/*
 * Pager adapter that serves fragments from a given list by index, with the page count equal to the
 * list size. The list is held by reference, so changes to it by the caller change what getItem and
 * getCount report.
 */
package com.melsavio.phone.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PhonePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private Context context;

    public PhonePagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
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
