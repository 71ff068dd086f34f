/*
 * A Glide ModelLoaderFactory for String models. Each call to build returns an ExtraModelLoader
 * that claims only paths containing a fixed marker substring. It serves them through an
 * ExtraDataFetcher sized to the request. The factory and each loader hold only the Context they
 * were given.
 */
package com.cyvelor.photovault.extraloader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ExtraModelLoaderFactory implements ModelLoaderFactory<String, InputStream>
{
    private final Context context;

    public ExtraModelLoaderFactory(Context context)
    {
        this.context = context;
    }

    @NonNull
    @Override
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory)
    {
        return new ExtraModelLoader(context);
    }

    @Override
    public void teardown()
    { // no cleanup required.
    }

    /**
     * The loader keeps no per-request state. A new fetcher is built for every load.
     */
    static class ExtraModelLoader implements ModelLoader<String, InputStream>
    {
        private final Context context;

        public ExtraModelLoader(Context context)
        {
            this.context = context;
        }

        @Override
        public boolean handles(@NonNull String filePath)
        {
            // Null or empty paths are rejected before the substring search.
            if (TextUtils.isEmpty(filePath))
            {
                return false;
            }
            // Any path containing the marker anywhere is accepted. Glide then uses buildLoadData
            // for it.
            return filePath.lastIndexOf("AK8SPOMC") >= 0;
        }

        @Nullable
        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull String path, int width, int height,
                                                       @NonNull Options options)
        {
            // The cache key is the path alone. The requested width and height go only to the
            // fetcher, for image downsampling.
            return new ModelLoader.LoadData<>(new ObjectKey(path), new ExtraDataFetcher(context, path, width, height));
        }
    }
}
