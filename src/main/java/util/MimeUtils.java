/*
 * Works out a file's lower-case extension from the last path segment and maps it to a MIME type
 * through Android's MimeTypeMap, with the wildcard type as the fallback. getMimeType chains the
 * two and gives directories no type at all.
 */
package util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File extensions and MIME types.
 */
public class MimeUtils {

    /**
     * Lower-case extension of the path's last segment without the dot, e.g. "jpg" for
     * "/a/b.JPG"; null when there is none.
     */
    public static String getExtension(String path) {
        if (path == null)
            return null;
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole string as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name ending in a dot, such as "a.", has no extension. A leading dot still counts, so
        // ".bashrc" gives "bashrc".
        if (dot < 0 || dot == name.length() - 1)
            return null;
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The MIME type for an extension given with or without the dot; the wildcard type when unknown.
     */
    public static String getMimeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension))
            return "*/*";
        int start = 0;
        // Skips every leading dot, so "..MP3" looks up "mp3".
        while (start < extension.length() && extension.charAt(start) == '.')
            start++;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(start).toLowerCase(Locale.ROOT));
        return mime == null ? "*/*" : mime;
    }

    /**
     * The MIME type from the path's extension; null for a directory.
     */
    public static String getMimeType(String path, boolean isDirectory) {
        if (isDirectory)
            return null;
        return getMimeFromExtension(getExtension(path));
    }
}
