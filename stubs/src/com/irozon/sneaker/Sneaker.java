// Stand-in written for this project, replacing the Sneaker library (com.irozon.sneaker).
package com.irozon.sneaker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Shows a view at the top of an activity for a few seconds, below the status bar. */
public class Sneaker {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final LinearLayout container;
    private long duration = 3000;

    private Sneaker(Activity activity) {
        this.activity = activity;
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setTag(Sneaker.class);
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    /** The container a custom view is inflated for. */
    public ViewGroup getView() {
        return container;
    }

    public Sneaker setDuration(int millis) {
        duration = millis;
        return this;
    }

    public Sneaker sneakCustom(View view) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View old = decor.findViewWithTag(Sneaker.class);
        if (old != null) decor.removeView(old);
        container.removeAllViews();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        lp.topMargin = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        decor.addView(container, lp);
        container.setOnClickListener(v -> decor.removeView(container));
        HANDLER.postDelayed(() -> decor.removeView(container), duration);
        return this;
    }
}
