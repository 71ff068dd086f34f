/*
 * Maps extensions and MIME types to numeric file type codes and icon drawables. Extension lookups
 * first get a MIME type from MimeUtils and then match on its prefix, so codes and icons follow the
 * same MIME rules.
 */
package util;

import com.cyvelor.photovault.R;

/**
 * Type codes and icons for files. Codes: 1 audio, 8 image, 14 video, 0 anything else.
 */
public class FileTypeUtils {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_VIDEO = 14;
    // Images that SubsamplingScaleImageView cannot decode in tiles; they are shown through Glide.
    private static final int TYPE_IMAGE_OTHER = 17;

    /**
     * Type code of an extension given with or without the dot.
     */
    public static int typeFromExtension(String extension) {
        String mime = MimeUtils.getMimeFromExtension(extension);
        // Matched by prefix, e.g. any type starting "video/" gives 14.
        if (mime.startsWith("audio/"))
            return TYPE_AUDIO;
        if (mime.startsWith("image/"))
            return TYPE_IMAGE;
        if (mime.startsWith("video/"))
            return TYPE_VIDEO;
        return 0;
    }

    public static int getFileType(String path, boolean isDirectory) {
        // Directories are always 0, whatever their name.
        if (isDirectory)
            return 0;
        return typeFromExtension(MimeUtils.getExtension(path));
    }

    /**
     * Null gives the generic file icon; the prefixes do not overlap, so the order of checks does
     * not change the result.
     */
    public static int getIconForMimeType(String mime) {
        if (mime == null)
            return R.drawable.ic_file;
        if (mime.startsWith("image/"))
            return R.drawable.ic_file_photo;
        if (mime.startsWith("video/"))
            return R.drawable.ic_file_video;
        if (mime.startsWith("audio/"))
            return R.drawable.ic_file_audio;
        // APKs are matched by exact MIME type.
        if (mime.equals("application/vnd.android.package-archive"))
            return R.drawable.ic_file_apk;
        return R.drawable.ic_file;
    }

    /**
     * Icon for an extension given with or without the dot.
     */
    public static int getIconRes(String extension) {
        return getIconForMimeType(MimeUtils.getMimeFromExtension(extension));
    }

    /**
     * TYPE_IMAGE for JPEG, PNG and WebP, which SubsamplingScaleImageView can show;
     * TYPE_IMAGE_OTHER (17) for other images such as GIF; -1 when the type is not an image.
     */
    public static int getImageType(String mime) {
        if (mime == null || !mime.startsWith("image/"))
            return -1;
        // Exact match only, so e.g. "image/gif" falls through to 17.
        if (mime.equals("image/jpeg") || mime.equals("image/png") || mime.equals("image/webp"))
            return TYPE_IMAGE;
        return TYPE_IMAGE_OTHER;
    }
}
