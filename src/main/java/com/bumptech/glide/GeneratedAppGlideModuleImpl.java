/*
 * Connects Glide's startup to the app's module. Glide applies the module's builder options and
 * component registrations through the forwarding methods. It calls getRequestManagerFactory so
 * that request managers come out as GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalsato.adapter.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module glue. Glide finds this class by name at first use; it forwards to
 * MyAppGlideModule and makes every request manager a GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    /**
     * Glide builds this class through a constructor that takes a Context, so that parameter stays
     * even though it is unused.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No library module is excluded from registration.
        return Collections.emptySet();
    }

    /**
     * This method is package-private in Glide, so the override works only because the class sits
     * in the com.bumptech.glide package.
     */
    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
