// Stand-in written for this project, replacing the FancyGifDialog library (com.shashank.sony.fancygifdialoglib).
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** A dialog with an (animated) image, a title, a message and two coloured buttons. */
public class FancyGifDialog {

    private FancyGifDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title, message, positiveText = "OK", negativeText = "Cancel";
        private int positiveColor = 0xffff9800, negativeColor = 0xff9e9e9e, gif;
        private boolean cancellable = true;
        private FancyGifDialogListener positive, negative;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setPositiveBtnText(String text) { positiveText = text; return this; }
        public Builder setNegativeBtnText(String text) { negativeText = text; return this; }
        public Builder setPositiveBtnBackground(String color) { positiveColor = Color.parseColor(color); return this; }
        public Builder setNegativeBtnBackground(String color) { negativeColor = Color.parseColor(color); return this; }
        public Builder setGifResource(int res) { gif = res; return this; }
        public Builder isCancellable(boolean cancellable) { this.cancellable = cancellable; return this; }
        public Builder OnPositiveClicked(FancyGifDialogListener l) { positive = l; return this; }
        public Builder OnNegativeClicked(FancyGifDialogListener l) { negative = l; return this; }

        /** Builds and shows the dialog. */
        public FancyGifDialog build() {
            float dp = activity.getResources().getDisplayMetrics().density;
            int pad = Math.round(16 * dp);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (gif != 0) {
                ImageView image = new ImageView(activity);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(activity).load(gif).into(image);
                root.addView(image, new LinearLayout.LayoutParams(-1, Math.round(180 * dp)));
            }
            TextView t = text(title, 20);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(t);
            root.addView(text(message, 15));
            LinearLayout row = new LinearLayout(activity);
            row.setPadding(0, pad, 0, 0);
            root.addView(row);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).setCancelable(cancellable).create();
            row.addView(button(dialog, negativeText, negativeColor, negative, pad));
            row.addView(button(dialog, positiveText, positiveColor, positive, pad));
            dialog.setCanceledOnTouchOutside(cancellable);
            dialog.show();
            return new FancyGifDialog();
        }

        private TextView text(String s, int sp) {
            TextView tv = new TextView(activity);
            tv.setText(s);
            tv.setTextSize(sp);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, Math.round(8 * activity.getResources().getDisplayMetrics().density), 0, 0);
            return tv;
        }

        private Button button(AlertDialog dialog, String s, int color, FancyGifDialogListener l, int pad) {
            Button b = new Button(activity);
            b.setText(s);
            b.setTextColor(Color.WHITE);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            bg.setCornerRadius(pad / 4f);
            b.setBackground(bg);
            b.setOnClickListener(v -> {
                dialog.dismiss();
                if (l != null) l.OnClick();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1f);
            lp.setMargins(pad / 4, 0, pad / 4, 0);
            b.setLayoutParams(lp);
            return b;
        }
    }
}
