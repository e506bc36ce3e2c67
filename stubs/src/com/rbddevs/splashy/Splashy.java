// Stand-in written for this project, replacing the Splashy library (com.rbddevs.splashy).
package com.rbddevs.splashy;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A full-screen splash laid over the activity's window: logo, title, subtitle and a spinning
 * progress bar. It is removed after the set duration or by {@code Splashy.Companion.hide()}.
 */
public class Splashy {

    public enum Animation { SLIDE_IN_TOP_BOTTOM }

    /** Kotlin-style companion: {@code Splashy.Companion.hide()}. */
    public static final Companion Companion = new Companion();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Splashy shown;

    private final Activity activity;
    private int logo, title, subTitle, titleColor = android.R.color.white, subTitleColor = android.R.color.white;
    private int background, progressColor, logoW = 100, logoH = 100;
    private String fontPath;
    private boolean fullScreen;
    private long duration = 2000, animDuration;
    private Animation animation;
    private View overlay;
    private final Runnable hideTask = this::remove;

    public Splashy(Activity activity) {
        this.activity = activity;
    }

    public Splashy setLogo(int res) { logo = res; return this; }
    public Splashy setLogoWHinDp(int w, int h) { logoW = w; logoH = h; return this; }
    public Splashy setTitle(int res) { title = res; return this; }
    public Splashy setTitleColor(int colorRes) { titleColor = colorRes; return this; }
    public Splashy setTitleFontStyle(String assetPath) { fontPath = assetPath; return this; }
    public Splashy setSubTitle(int res) { subTitle = res; return this; }
    public Splashy setSubTitleColor(int colorRes) { subTitleColor = colorRes; return this; }
    public Splashy setProgressColor(int colorRes) { progressColor = colorRes; return this; }
    public Splashy setBackgroundResource(int res) { background = res; return this; }
    public Splashy setFullScreen(boolean full) { fullScreen = full; return this; }
    public Splashy setDuration(long millis) { duration = millis; return this; }
    public Splashy setAnimation(Animation a, long millis) { animation = a; animDuration = millis; return this; }

    public void show() {
        if (shown != null) shown.remove();
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setClickable(true); // swallows touches meant for the screen below
        if (background != 0) box.setBackgroundResource(background);
        else box.setBackgroundColor(0xff3f51b5);
        if (logo != 0) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(logo);
            box.addView(iv, new LinearLayout.LayoutParams(Math.round(logoW * dp), Math.round(logoH * dp)));
        }
        TextView t = text(title, titleColor, 24);
        if (fontPath != null) {
            try {
                t.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));
            } catch (RuntimeException ignored) {
                // Font file not in assets: keep the default typeface.
            }
        }
        box.addView(t);
        box.addView(text(subTitle, subTitleColor, 16));
        ProgressBar progress = new ProgressBar(activity);
        if (progressColor != 0) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(activity.getResources().getColor(progressColor, null)));
        }
        box.addView(progress);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(box, new FrameLayout.LayoutParams(-1, -1));
        if (fullScreen) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (animation == Animation.SLIDE_IN_TOP_BOTTOM && animDuration > 0) {
            box.setTranslationY(-activity.getResources().getDisplayMetrics().heightPixels);
            box.animate().translationY(0).setDuration(animDuration).start();
        }
        overlay = box;
        shown = this;
        HANDLER.postDelayed(hideTask, duration);
    }

    private TextView text(int res, int colorRes, int sp) {
        TextView tv = new TextView(activity);
        if (res != 0) tv.setText(res);
        tv.setTextColor(activity.getResources().getColor(colorRes, null));
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, Math.round(8 * activity.getResources().getDisplayMetrics().density), 0, 0);
        return tv;
    }

    private void remove() {
        HANDLER.removeCallbacks(hideTask);
        if (overlay != null && overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (fullScreen) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (shown == this) shown = null;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Removes the splash that is showing, if any. */
        public void hide() {
            HANDLER.post(() -> {
                if (shown != null) shown.remove();
            });
        }
    }
}
