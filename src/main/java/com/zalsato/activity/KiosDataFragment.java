/*
 * Hosts two child pages, "Produk" and "Jenis", in a ViewPager with a tab strip. The pager adapter
 * is created once in onCreate on the child fragment manager and outlives view recreation. For that
 * reason setupViewPager adds pages only while fewer than two exist, so a second onCreateView does
 * not add duplicates.
 */
package com.zalsato.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.zalsato.R;
import com.zalsato.adapter.ViewPagerAdapter;

public class KiosDataFragment extends Fragment {

    private ViewPagerAdapter adapter;

    public KiosDataFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kios_data, container, false);
        setupViewPager();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The adapter already holds its pages, because onCreateView runs before this method.
        viewPager.setAdapter(adapter);
        PagerTabStrip pagerTabStrip = view.findViewById(R.id.pager_strip);
        pagerTabStrip.setBackgroundColor(getResources().getColor(R.color.green_bg_light));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupViewPager() {
        if (adapter.getCount() < 2) {
            adapter.addFrag(new KiosPodukFragment(), "Produk");
            adapter.addFrag(new KiosJenisFragment(), "Jenis");
        }
    }
}
