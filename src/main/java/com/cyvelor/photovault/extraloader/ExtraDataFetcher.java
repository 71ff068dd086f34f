/*
 * Decrypts a vault file into the encrypted cache directory and hands Glide an InputStream built
 * from the decrypted copy. Audio yields its embedded cover art, video a mini thumbnail re-encoded
 * as PNG, and images a downsampled, EXIF-rotated bitmap re-encoded as PNG. Any other type streams
 * the raw decrypted file. ExtraModelLoader creates one fetcher per request. loadData stores the
 * stream in dataStream, and Glide's later call to cleanup closes it.
 */
package com.cyvelor.photovault.extraloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.StorageUtils;
import com.mountaintech.nativephotoprocessor.PhotoProcessing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import util.FileTypeUtils;

/**
 * One instance serves one request. loadData does all its work synchronously on the calling thread.
 */
public class ExtraDataFetcher implements DataFetcher<InputStream>
{
    private final String mPath;
    /**
     * The target size comes from Glide. If either value is zero or below, decodeImage decodes at
     * full size. Only the image branch uses these values.
     */
    private int mWidth;
    private int mHeight;
    private final Context context;
    /** The stream handed to Glide, closed in cleanup. */
    private InputStream dataStream;

    public ExtraDataFetcher(Context context, String path, int mWidth, int mHeight)
    {
        this.mPath = path;
        this.context = context;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    /**
     * Decodes src in two passes, first reading only the bounds and then decoding with a sample
     * size. It then rotates by the EXIF orientation and returns a mutable ARGB_8888 bitmap owned
     * by the caller. It returns null if the pixel decode fails.
     */
    Bitmap decodeImage(String src, int width, int height)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, opts);
        if ((width > 0) && (height > 0))
        {
            // The sample size is the larger of the two integer ratios. For example, 3000x2000 into
            // 500x500 gives 6 and 4, so 6 is used. BitmapFactory rounds that down to a power of
            // two, 4, and decodes 750x500.
            opts.inSampleSize = opts.outWidth / width;
            if (opts.outHeight / height > opts.inSampleSize)
                opts.inSampleSize = opts.outHeight / height;
            // When the source is smaller than the target, both ratios are 0: 200x100 into 500x500
            // gives 0. The value is raised to 1, which means no downsampling.
            if (opts.inSampleSize == 0)
                opts.inSampleSize = 1;
        }

        opts.inJustDecodeBounds = false;
        Bitmap scaledBitmap = null;
        scaledBitmap = BitmapFactory.decodeFile(src, opts);
        if (scaledBitmap == null) return null;

        // If the EXIF read fails, orientation stays UNDEFINED and the bitmap is left unrotated.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try
        {
            ExifInterface exif = new ExifInterface(src);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch(Throwable t)
        {

        }
        // Only the three plain rotations are applied. Mirrored or transposed orientations keep the
        // decoded layout.
        if( orientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            scaledBitmap = PhotoProcessing.rotate(scaledBitmap, 90);
        }
        else if( orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            scaledBitmap = PhotoProcessing.rotate(scaledBitmap, 180);
        }
        else if( orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            scaledBitmap = PhotoProcessing.rotate(scaledBitmap, 270);
        }

        // The copy is made before the original is recycled, so the caller receives exactly one
        // live bitmap.
        if (!scaledBitmap.isMutable() || scaledBitmap.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap mutable = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            scaledBitmap.recycle();
            scaledBitmap = mutable;
        }
        return scaledBitmap;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull DataFetcher.DataCallback<? super InputStream> callback)
    {
        // ret stays null only for audio with no embedded picture. The video and image paths either
        // set it or throw.
        InputStream ret = null;
        try
        {
            File srcFile = new File(mPath);
            // The decrypted copy takes the source's file name inside the encrypted cache
            // directory. Every branch below reads that copy, not mPath.
            File destFile = new File(AppPreferences.getEncryptedCacheDir(context).getAbsolutePath() + "/" + srcFile.getName());
            StorageUtils.decryptFile(srcFile, destFile);

            // The types are tested in order: audio, then video only if not audio, then image only
            // if neither. At most one branch below runs. A type counts when the path contains its
            // marker substring or when its extension maps to that type.
            boolean isAudio = mPath.lastIndexOf(".xxxxxa") >= 0 ||  FileTypeUtils.typeFromExtension(StorageUtils.getExtension(mPath)) == FileTypeUtils.TYPE_AUDIO;
            boolean isVideo = false;
            if(!isAudio)
            {
                isVideo = mPath.lastIndexOf(".xxxxxv") >= 0 ||  FileTypeUtils.typeFromExtension(StorageUtils.getExtension(mPath)) == FileTypeUtils.TYPE_VIDEO;
            }
            boolean isImage = false;
            if(!isAudio)
            {
                if(!isVideo)
                    isImage = mPath.lastIndexOf(".xxxxxp") >= 0 ||  FileTypeUtils.typeFromExtension(StorageUtils.getExtension(mPath)) == FileTypeUtils.TYPE_IMAGE;
            }

            if(isAudio)
            {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try
                {
                    mmr.setDataSource(destFile.getAbsolutePath());
                    // getEmbeddedPicture returns null when the file has no artwork. The finally
                    // block still releases the retriever.
                    byte[] data = mmr.getEmbeddedPicture();
                    if(data != null)
                    {
                        ret = new ByteArrayInputStream(data);
                    }
                }
                finally
                {
                    mmr.release();
                }
            }
            if(isVideo)
            {
                // If no frame can be produced, the exception ends in the catch below and the
                // load fails.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(destFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect. The bitmap is
                // recycled only after its bytes are copied out.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                bitmap.recycle();

                ret = new ByteArrayInputStream(byteArray);
            }
            if(isImage)
            {
                // A null from decodeImage causes a NullPointerException on compress. That
                // exception reaches the catch below and becomes onLoadFailed.
                Bitmap bitmap = decodeImage(destFile.getAbsolutePath(), mWidth, mHeight);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                bitmap.recycle();

                ret = new ByteArrayInputStream(byteArray);
            }
            // This is the only branch whose stream holds an open file, which is why cleanup must
            // close dataStream.
            if(!isAudio && !isVideo && !isImage)
            {
                ret = new FileInputStream(destFile);
            }
        } catch (Exception e)
        {
            // The early return ensures the callback is invoked once, with either a failure or
            // data, never both.
            callback.onLoadFailed(e);
            return;
        }
        // The stream is stored before the callback, so cleanup can close it even if Glide calls
        // cleanup right after onDataReady.
        dataStream = ret;
        if (ret == null)
        {
            callback.onDataReady(null);
        } else
        {
            callback.onDataReady(ret);
        }
    }

    @Override
    public void cleanup()
    {
        try
        {
            // Errors from close are ignored. For byte-array streams, close does nothing.
            if (dataStream != null)
                dataStream.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * loadData never checks for cancellation, so there is nothing to interrupt here.
     */
    @Override
    public void cancel()
    {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass()
    {
        // Glide matches this class against registered decoders for InputStream data.
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource()
    {
        // LOCAL tells Glide the data came from the device, not the network.
        return DataSource.LOCAL;
    }
}
