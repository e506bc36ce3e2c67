/*
 * Marks the app's Glide module, from which Glide generates GlideApp; manifest module parsing is
 * disabled.
 */
package com.zalsato.adapter;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class MyAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
