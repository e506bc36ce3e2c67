/*
 * Hosts two child report pages, "Riwayat" and "Keuangan", in a ViewPager with a coloured tab
 * strip.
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

public class KiosReportFragment extends Fragment {

    private ViewPagerAdapter adapter;
    private String TAG = "KiosDataFragment" ;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance with the child fragment manager, so it lasts beyond a
        // recreated view.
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
        // The adapter already holds its pages from onCreateView, so it only needs to be attached
        // here.
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        PagerTabStrip tabstrip = view.findViewById(R.id.pager_strip);
        tabstrip.setBackgroundColor(getResources().getColor(R.color.orange_bg_light));
        adapter.getCount();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupViewPager() {
        // onCreateView can run again for the same instance, so pages are added only while fewer
        // than two exist, preventing duplicate tabs.
        if (adapter.getCount() < 2) {
            adapter.addFrag(new KiosRiwayatFragment(),"Riwayat");
            adapter.addFrag(new KiosLaporanFragment(),"Keuangan");
        }
    }
}
