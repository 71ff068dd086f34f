/*
 * Turns a "package:" string model into that app's launcher icon for Glide. build returns a loader
 * that claims only prefixed strings and keys each load by the full model string, and IconFetcher
 * looks the icon up in the PackageManager.
 */
package com.cyvelor.photovault.extraloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads the icon of an installed app for the model "package:" plus its package name, which the
 * "open with" list (AppListAdapter) asks for.
 */
public class AppIconLoaderFactory implements ModelLoaderFactory<String, Drawable>
{
    private static final String PREFIX = "package:";
    private final Context context;

    public AppIconLoaderFactory(Context context)
    {
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader<String, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory)
    {
        return new ModelLoader<String, Drawable>()
        {
            @Override
            public LoadData<Drawable> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options)
            {
                // The model string is the cache key, so each package's icon is cached on its own.
                // Stripping the prefix leaves the bare package name for the lookup.
                return new LoadData<>(new ObjectKey(model), new IconFetcher(model.substring(PREFIX.length())));
            }

            @Override
            public boolean handles(@NonNull String model)
            {
                // A string without the prefix is declined, so Glide passes it on to the next
                // loader for String.
                return model.startsWith(PREFIX);
            }
        };
    }

    @Override
    public void teardown()
    {
    }

    private class IconFetcher implements DataFetcher<Drawable>
    {
        private final String packageName;

        IconFetcher(String packageName)
        {
            this.packageName = packageName;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback)
        {
            try
            {
                // getApplicationIcon answers synchronously on the thread Glide calls loadData on.
                callback.onDataReady(context.getPackageManager().getApplicationIcon(packageName));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // An uninstalled or unknown package reports a failed load instead of throwing.
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup()
        {
        }

        @Override
        public void cancel()
        {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass()
        {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource()
        {
            // LOCAL tells Glide the data came from the device, not from a remote source.
            return DataSource.LOCAL;
        }
    }
}
