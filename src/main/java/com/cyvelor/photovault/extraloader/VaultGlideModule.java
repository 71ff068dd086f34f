/*
 * Registers the app's two String model loaders with Glide when Glide starts, and leaves Glide's
 * default options unchanged.
 */
package com.cyvelor.photovault.extraloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Put ahead of Glide's own string loaders, so paths of encrypted vault files are decoded by
 * ExtraModelLoaderFactory and "package:" models give app icons. Glide finds this module through its meta-data entry in the manifest
 * (value "GlideModule"), since the app has no generated Glide module.
 */
public class VaultGlideModule implements GlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts each factory ahead of the loaders already registered for the same model and
        // data types. A model that the factory's handles declines falls through to Glide's own
        // loaders.
        registry.prepend(String.class, InputStream.class, new ExtraModelLoaderFactory(context));
        registry.prepend(String.class, Drawable.class, new AppIconLoaderFactory(context));
    }
}
