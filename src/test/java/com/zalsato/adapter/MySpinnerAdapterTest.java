/*
 * Binds the second of two spinner items through the adapter's view holder, then checks that the
 * row shows that item's text and uses its icon as the left compound drawable.
 */
package com.zalsato.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The spinner's dropdown rows. */
@RunWith(RobolectricTestRunner.class)
public class MySpinnerAdapterTest {

    @Test
    public void eachRowShowsItsItemsTextAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        MySpinnerAdapter adapter = new MySpinnerAdapter(new PowerSpinnerView(context));
        ColorDrawable icon = new ColorDrawable(0xFF2196F3);
        adapter.setItems(Arrays.asList(new IconSpinnerItem("Localhost"), new IconSpinnerItem("Cadangan", icon)));
        // The parent is a plain FrameLayout and the view type is 0. Position 1 is bound because
        // only the second item carries an icon.
        MySpinnerAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 1);
        TextView row = (TextView) holder.itemView;
        assertEquals("Cadangan", row.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, and assertSame requires the very
        // instance passed in.
        assertSame(icon, row.getCompoundDrawables()[0]);
    }
}
