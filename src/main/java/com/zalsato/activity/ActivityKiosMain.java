/*
 * Hosts the kiosk screens as four tab fragments in a ViewPager and puts a count badge on the Data
 * tab. The database handle and the loaded item list sit in static fields so other classes can
 * reach them through getDBKios and getListKiosAll; both need onCreate to have set dbKios first.
 * Activity results are passed on to every attached fragment.
 */
package com.zalsato.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalsato.R;
import com.zalsato.adapter.ViewPagerAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBKios;
import com.zalsato.database.Kios;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityKiosMain extends BaseActivity
{
    /**
     * Static and assigned only in onCreate, so getDBKios returns null and getListKiosAll fails
     * until this activity has been created.
     */
    private static DBKios dbKios;
    static List<Kios> listKiosAll = new ArrayList<>();
    TabLayout tabs;
    int badge;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kios_main);

        dbKios = DBKios.getInstance(ActivityKiosMain.this);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new KiosJualFragment(), "Jual");
        adapter.addFrag(new KiosBeliFragment(), "Beli");
        adapter.addFrag(new KiosDataFragment(), "Data");
        adapter.addFrag(new KiosReportFragment(), "Laporan");

        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        setBackColor();
        setBadge();
    }

    private void setBadge()
    {
        // The cleared list is replaced at once by the fresh query result, which also updates the
        // shared static field.
        listKiosAll.clear();
        listKiosAll = getListKiosAll();
        badge = 0;
        try
        {
            for (Kios aListKiosAll : listKiosAll)
            {
                String beli = aListKiosAll.getBeli();
                String harga = aListKiosAll.getHarga();
                try
                {
                    // Counts items whose beli exceeds harga, e.g. beli "1200" and harga "1000"
                    // adds one; a non-numeric or null value throws and that item is skipped.
                    if (Integer.parseInt(beli) > Integer.parseInt(harga))
                        badge++;
                } catch (Exception ex)
                {
                    ex.getStackTrace();
                }
            }
            if (badge > 0)
            {
                // Index 2 is the Data tab because of the order in which the fragments were added;
                // no badge is created when the count is zero.
                TabLayout.Tab tabData = tabs.getTabAt(2);
                Objects.requireNonNull(tabData).getOrCreateBadge().setNumber(badge);
            }
        } catch (Exception ex)
        {
            ex.getStackTrace();
        }
    }

    public static DBKios getDBKios()
    {
        return dbKios;
    }

    public static List<Kios> getListKiosAll()
    {
        listKiosAll = dbKios.getAllKios();
        return listKiosAll;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList)
        {
            // The support library does not route these results to every fragment, so each attached
            // fragment is called here.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
