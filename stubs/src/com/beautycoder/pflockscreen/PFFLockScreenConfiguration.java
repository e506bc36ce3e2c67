// Stand-in written for this project, replacing the PFLockScreen library (com.beautycoder.pflockscreen).
package com.beautycoder.pflockscreen;

import android.content.Context;

/** Settings of the lock screen fragment. */
public class PFFLockScreenConfiguration {

    public static final int MODE_CREATE = 0;
    public static final int MODE_AUTH = 1;

    private String title = "", leftButton = "", newCodeValidationTitle = "";
    private boolean newCodeValidation, useBiometric;
    private int codeLength = 4, mode = MODE_AUTH;

    private PFFLockScreenConfiguration() {
    }

    public String getTitle() { return title; }
    public String getLeftButton() { return leftButton; }
    public String getNewCodeValidationTitle() { return newCodeValidationTitle; }
    public boolean isNewCodeValidation() { return newCodeValidation; }
    public boolean isUseBiometric() { return useBiometric; }
    public int getCodeLength() { return codeLength; }
    public int getMode() { return mode; }

    public static class Builder {
        private final PFFLockScreenConfiguration c = new PFFLockScreenConfiguration();

        public Builder(Context context) {
        }

        public Builder setTitle(String title) { c.title = title; return this; }
        public Builder setLeftButton(String text) { c.leftButton = text; return this; }
        public Builder setNewCodeValidation(boolean on) { c.newCodeValidation = on; return this; }
        public Builder setNewCodeValidationTitle(String title) { c.newCodeValidationTitle = title; return this; }
        /** Kept for the API; this stand-in has no fingerprint support. */
        public Builder setUseBiometric(boolean on) { c.useBiometric = on; return this; }
        public Builder setCodeLength(int length) { c.codeLength = Math.max(1, length); return this; }
        public Builder setMode(int mode) { c.mode = mode; return this; }

        public PFFLockScreenConfiguration build() {
            return c;
        }
    }
}
