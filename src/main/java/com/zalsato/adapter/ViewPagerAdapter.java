/*
 * Keeps two parallel lists, fragments and tab titles, that addFrag grows together, so index n
 * holds page n and its title.
 */
package com.zalsato.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments with tab titles, filled in page order with addFrag.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public ViewPagerAdapter(@NonNull FragmentManager manager) {
        // The one-argument FragmentPagerAdapter constructor is deprecated, hence the suppression.
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        // Tells the pager its count changed; a position past the last page throws from the list
        // getters.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
