/*
 * Feeds a ViewPager its pages and tab titles from two caller-supplied lists, pairing each fragment
 * with a title by position.
 */
package cn.norlerio.ennenergy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BindingPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragmentArrayList;
    ArrayList<String> list;

    public BindingPagerAdapter(FragmentManager fm, ArrayList<Fragment> datas, ArrayList<String> list) {
        super(fm);
        this.fragmentArrayList = datas;
        this.list = list;
    }

    @Override
    public int getCount() {
        return fragmentArrayList == null ? 0 : fragmentArrayList.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentArrayList == null || fragmentArrayList.size() == 0) {
            return null;
        } else {
            return fragmentArrayList.get(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap through the modulo, so with three fragments and two titles page 2 shows
        // title 0; the title list must be non-empty, since a zero size makes the modulo throw.
        return list.get(position % list.size());
    }
}
