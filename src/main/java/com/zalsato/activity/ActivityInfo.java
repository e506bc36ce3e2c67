/*
 * Shows a scrolling list of info entries built from the local database plus values from the advert
 * settings. onCreate binds the views, gives the list its layout manager and reads the advert
 * values once through getData; setData then runs on every onResume, rebuilding the whole list so
 * returning to the screen refreshes it. Because onCreate always precedes onResume, the advert
 * fields are filled before setData first reads them.
 */
package com.zalsato.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsato.R;
import com.zalsato.adapter.InfoAdapter;
import com.zalsato.base.BaseActivity;
import com.zalsato.database.DBInfo;
import com.zalsato.model.IklanImage;
import com.zalsato.utils.Info;
import com.zalsato.utils.Setup;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfo extends BaseActivity
{
    ImageView back;
    TextView remark;
    RecyclerView info_rv;
    private RecyclerView.LayoutManager rv_lm;
    private List<Info> infos = new ArrayList<>();
    InfoAdapter infoAdapter;
    /**
     * Values copied once from Setup.getIklan in getData: the first five are used as banner entries
     * and iklan6 as semicolon-separated text entries.
     */
    String iklan1,iklan2,iklan3,iklan4,iklan5,iklan6;
    DBInfo dbInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        dbInfo = DBInfo.getInstance(this);
        setBackColor();
        initView();
        setAdapter();
        setListener();
        getData();
    }

    private void getData()
    {
        IklanImage iklanImage = Setup.getIklan(ActivityInfo.this);
        iklan1 = iklanImage.getUrl1();
        iklan2 = iklanImage.getUrl2();
        iklan3 = iklanImage.getUrl3();
        iklan4 = iklanImage.getUrl4();
        iklan5 = iklanImage.getUrl5();
        iklan6 = iklanImage.getIklan6();
    }

    private void setAdapter()
    {
        info_rv.setHasFixedSize(true);
        info_rv.setLayoutManager(rv_lm);
    }

    private void initView()
    {
        back = findViewById(R.id.back);
        remark = findViewById(R.id.remark);
        info_rv = findViewById(R.id.info_rv);
        rv_lm = new LinearLayoutManager(ActivityInfo.this);
    }

    private void setListener()
    {
        back.setOnClickListener(view -> finish());
    }

    /**
     * Clearing first keeps repeated onResume calls from appending the same entries twice.
     */
    private void setData()
    {
        //REFRESH
        infos.clear();
        for (Info le : dbInfo.getAllInfo())
        {
            // Database rows come first in the list, copied field by field into fresh Info objects.
            infos.add(new Info(le.getInfo_tgl(), le.getInfo_tag(), le.getInfo_tv(), le.getInfo_banner()));
            Log.d("Info", le.getInfo_tgl() + " " + le.getInfo_tag() + " " + le.getInfo_tv() + " " + le.getInfo_banner());
        }
        if (iklan6 != null && !iklan6.isEmpty())
        {
            // Each piece becomes its own INFO entry, so "a;b" adds two rows; split drops trailing
            // empties but keeps middle ones, so "a;;b" adds an empty row between them.
            String[] separated = iklan6.split(";");
            for (String aSeparated : separated)
            {
                infos.add(new Info("", "INFO", aSeparated, ""));
            }
        }
        // Banners are appended after the text entries in descending order, 5 down to 1, and each
        // is skipped when null or empty.
        if (iklan5 != null && !iklan5.isEmpty())
            infos.add(new Info("", "BANNER5", "", iklan5));
        if (iklan4 != null && !iklan4.isEmpty())
            infos.add(new Info("", "BANNER4", "", iklan4));
        if (iklan3 != null && !iklan3.isEmpty())
            infos.add(new Info("", "BANNER3", "", iklan3));
        if (iklan2 != null && !iklan2.isEmpty())
            infos.add(new Info("", "BANNER2", "", iklan2));
        if (iklan1 != null && !iklan1.isEmpty())
            infos.add(new Info("", "BANNER1", "", iklan1));
        // A new adapter is built over the same list on every refresh rather than reusing the
        // previous one.
        infoAdapter = new InfoAdapter(ActivityInfo.this, infos);
        info_rv.setAdapter(infoAdapter);
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setData();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
