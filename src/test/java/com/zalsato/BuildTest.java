/*
 * Checks under Robolectric that the build's resources resolve and that the info inbox table trims
 * itself. The first test inflates a product-list row under the app theme, then compares the card
 * library's attribute id and default radius with the app's resources. The second fills DBInfo with
 * eight rows, runs the duplicate cleanup and then the age cleanup, and checks which five rows
 * remain and how getInfoId answers.
 */
package com.zalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;

import com.zalsato.database.DBInfo;
import com.zalsato.utils.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The build's resources and the info inbox's table, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void cardViewInflatesWithThePinnedIds() {
        Application app = RuntimeEnvironment.getApplication();
        // The ContextThemeWrapper supplies AppTheme so the card attributes in the row layout
        // resolve while it inflates.
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme))
                .inflate(R.layout.adapter_list_produk, null);
        assertTrue(root != null);
        // The library's attribute id must equal this pinned value and also the app's own R.attr
        // entry, so both R classes agree on one id.
        assertEquals(0x7f040088, androidx.cardview.R.attr.cardBackgroundColor);
        assertEquals(R.attr.cardBackgroundColor, androidx.cardview.R.attr.cardBackgroundColor);
        CardView card = new CardView(new ContextThemeWrapper(app, R.style.AppTheme));
        // A card built in code takes the library's default radius dimension; the 0.01 delta
        // absorbs float rounding.
        assertEquals(app.getResources().getDimension(androidx.cardview.R.dimen.cardview_default_radius),
                card.getRadius(), 0.01f);
    }

    @Test
    public void infoRowsKeepTheFiveNewestWithoutDuplicates() {
        DBInfo db = DBInfo.getInstance(RuntimeEnvironment.getApplication());
        // Seven rows with the distinct texts "info 1" to "info 7", whose date strings end in the
        // digit i.
        for (int i = 1; i <= 7; i++) db.insertInfo("2026-12-0" + i, "tag", "info " + i, "");
        // A second "info 7" with a later date string, so the duplicate cleanup has exactly one
        // pair to collapse.
        db.insertInfo("2026-12-08", "tag", "info 7", "");
        db.deleteDuplicatesInfo();
        // With the duplicate gone first, seven distinct rows remain, and the trim must leave "info
        // 7" down to "info 3", newest first.
        db.deleteOldInfo();
        List<Info> all = db.getAllInfo();
        assertEquals(5, all.size());
        assertEquals("info 7", all.get(0).getInfo_tv());
        assertEquals("info 3", all.get(4).getInfo_tv());
        assertEquals(all.get(0).getId(), db.getInfoId("info 7"));
        // A text whose row was trimmed away gives -1.
        assertEquals(-1, db.getInfoId("info 1"));
    }
}
