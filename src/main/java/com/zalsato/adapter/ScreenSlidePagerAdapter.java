package com.zalsato.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * The main screen's pager; same behaviour as ViewPagerAdapter.
 */
public class ScreenSlidePagerAdapter extends ViewPagerAdapter {
    public ScreenSlidePagerAdapter(@NonNull FragmentManager manager) {
        super(manager);
    }
}
