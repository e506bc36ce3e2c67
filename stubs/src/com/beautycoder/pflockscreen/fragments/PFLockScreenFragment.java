// Stand-in written for this project, replacing the PFLockScreen library (com.beautycoder.pflockscreen).
package com.beautycoder.pflockscreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.viewmodels.PFPinCodeViewModel;

/**
 * A PIN keypad. In create mode the code is asked for (twice when new-code validation is on) and
 * handed encoded to the create listener; in auth mode the input is checked against the encoded
 * code.
 */
public class PFLockScreenFragment extends Fragment {

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);

        void onNewCodeValidationFailed();
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();

        /**
         * This stub never calls the two biometric methods, because it ignores the biometric
         * setting. The library's lock screen offers fingerprint sign-in and reports its outcome
         * through them.
         */
        void onBiometricAuthSuccessful();

        void onPinLoginFailed();

        void onBiometricAuthLoginFailed();
    }

    private final PFPinCodeViewModel model = new PFPinCodeViewModel();
    private final StringBuilder code = new StringBuilder();
    private PFFLockScreenConfiguration config;
    private String encodedPinCode, firstCode;
    private OnPFLockScreenCodeCreateListener createListener;
    private OnPFLockScreenLoginListener loginListener;
    private View.OnClickListener leftListener;
    private TextView title, dots;

    public void setConfiguration(PFFLockScreenConfiguration configuration) { config = configuration; }
    public void setEncodedPinCode(String encoded) { encodedPinCode = encoded; }
    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener l) { createListener = l; }
    public void setLoginListener(OnPFLockScreenLoginListener l) { loginListener = l; }
    public void setOnLeftButtonClickListener(View.OnClickListener l) { leftListener = l; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = requireContext();
        if (config == null) config = new PFFLockScreenConfiguration.Builder(c).build();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        title = new TextView(c);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setText(config.getTitle());
        dots = new TextView(c);
        dots.setTextSize(28);
        dots.setGravity(Gravity.CENTER);
        root.addView(title);
        root.addView(dots);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "L", "0", "\u232B"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(c);
                root.addView(row);
            }
            Button b = new Button(c);
            String k = keys[i];
            if (k.equals("L")) {
                String left = config.getLeftButton();
                b.setText(left);
                b.setAllCaps(false);
                b.setVisibility(left == null || left.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                b.setOnClickListener(v -> {
                    if (leftListener != null) leftListener.onClick(v);
                });
            } else if (k.equals("\u232B")) {
                b.setText(k);
                b.setOnClickListener(v -> {
                    if (code.length() > 0) code.deleteCharAt(code.length() - 1);
                    showDots();
                });
            } else {
                b.setText(k);
                b.setOnClickListener(v -> digit(k));
            }
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        showDots();
        return root;
    }

    private void showDots() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < config.getCodeLength(); i++) sb.append(i < code.length() ? "\u25CF " : "\u25CB ");
        dots.setText(sb.toString().trim());
    }

    private void digit(String d) {
        if (code.length() >= config.getCodeLength()) return;
        code.append(d);
        showDots();
        if (code.length() < config.getCodeLength()) return;
        String input = code.toString();
        code.setLength(0);
        showDots();
        if (config.getMode() == PFFLockScreenConfiguration.MODE_AUTH) {
            boolean ok = model.checkPin(requireContext(), encodedPinCode, input);
            if (loginListener == null) return;
            if (ok) loginListener.onCodeInputSuccessful();
            else loginListener.onPinLoginFailed();
        } else if (config.isNewCodeValidation() && firstCode == null) {
            firstCode = input;
            title.setText(config.getNewCodeValidationTitle());
        } else if (config.isNewCodeValidation() && !firstCode.equals(input)) {
            firstCode = null;
            title.setText(config.getTitle());
            if (createListener != null) createListener.onNewCodeValidationFailed();
        } else if (createListener != null) {
            createListener.onCodeCreated(model.encodePin(requireContext(), input));
        }
    }
}
