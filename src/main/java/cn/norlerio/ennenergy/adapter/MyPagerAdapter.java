/*
 * Fragment pager that hands its fragments to BindingPagerAdapter with null for the titles, so the
 * pages get no titles.
 */
package cn.norlerio.ennenergy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of fragments without titles.
 */
public class MyPagerAdapter extends BindingPagerAdapter {

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> datas) {
        super(fm, datas, null);
    }
}
