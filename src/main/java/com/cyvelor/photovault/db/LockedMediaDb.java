/*
 * Keeps one shared SQLite connection for the table t_locked_medias and converts media items
 * between three forms: a record key string, a LockedMedia object and MediaStore-style
 * ContentValues. A record key is six or seven fields joined by the 9KS4 separator. buildRecordKey
 * and buildRecordKeyFromCursor write it from a path or a cursor row, and toMedia, isValidRecord,
 * hasEncryptedMarker and tagRecord read or rewrite it by field position. toMedia can also fetch
 * the stored row for the key's id through getById, then fits the item's path to the storage
 * layout: a relative path under a standard public directory from Android Q on, or an absolute path
 * under a storage root before that. The static instance and lock are the shared state: getInstance
 * must run before the static getMediaType and getMimeType return anything but their defaults, and
 * release closes the connection and clears the instance.
 */
package com.cyvelor.photovault.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.StorageUtils;

import util.VersionUtils;

import java.io.File;

import util.FileTypeUtils;
import util.MimeUtils;

/**
 * Callers reach the single process-wide instance through getInstance, since the constructor is
 * private.
 */
public class LockedMediaDb
{
    /**
     * Created lazily by getInstance and cleared by release; getMediaType and getMimeType read it
     * without taking the lock.
     */
    private static LockedMediaDb instance = null;
	/**
	 * Static monitor shared by getInstance, release, close and the four row methods, so these
	 * calls never run at the same time. Java monitors are reentrant, which lets release call close
	 * while already holding it.
	 */
	private static Object lock = new Object();

    private LockedMediaDatabase helper = null;
	/**
	 * Set to null by close; after that deleteRows and insertRow throw, while queryRows and
	 * updateRows catch the failure and return null or 0.
	 */
	private SQLiteDatabase database = null;
    /**
     * Kept from the first getInstance call and used only to ask StorageUtils for the storage root
     * paths.
     */
    private Context context = null;

	/**
	 * writable picks getWritableDatabase over getReadableDatabase; getInstance passes true.
	 */
	private LockedMediaDb(Context context, boolean writable)
	{
        this.context = context;
		helper = new LockedMediaDatabase(context);
		if(writable)
            database = helper.getWritableDatabase();
        else
            database = helper.getReadableDatabase();
	}

    /**
     * Drops the first storage root that prefixes path, then returns the name of the folder holding
     * the file, or the last folder itself when path ends with a slash. Example with root
     * /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera/a.jpg: the stripped
     * /DCIM/Camera/a.jpg has its last slash at 12, the parent /DCIM/Camera has its last slash at
     * 5, so Camera is returned. A relative DCIM/Camera/ takes the trailing-slash branch and also
     * yields Camera.
     */
    private String extractFolderName(String path) {
        // 获取虚拟路径
        String fakePath = path;
        // Only the first matching root is stripped, so the order StorageUtils returns matters when
        // one root is a prefix of another.
        String[] roots = StorageUtils.getStoragePaths(context);
        if(roots != null)
        {
            int length = roots.length;
            for(int i = 0; i < length; ++i)
            {
                String root = roots[i];
                if (fakePath != null && fakePath.startsWith(root))
                {
                    fakePath = fakePath.substring(root.length());
                    break;
                }
            }
        }

        // Null, empty and one-character remainders such as / give null.
        if(fakePath != null && fakePath.length() > 1)
        {
            if(fakePath.endsWith("/"))
            {
                String trimmedPath = fakePath.substring(0, fakePath.length() - 1);
                int slashIndex = trimmedPath.lastIndexOf('/');
                // With no slash at all, as in Pictures/ trimmed to Pictures, the whole trimmed
                // text is returned below.
                if (slashIndex >= 0 && slashIndex + 1 <= trimmedPath.length() - 1)
                    return trimmedPath.substring(slashIndex + 1);
                if(TextUtils.isEmpty(trimmedPath))
                    return null;
                return trimmedPath;
            }
            else
            {
                int slashIndex = fakePath.lastIndexOf('/');
                // A slash at index 0 means the file sits directly under the root, as in /a.jpg,
                // and null is returned.
                if(slashIndex > 0)
                {
                    String parentPath = fakePath.substring(0, slashIndex);
                    slashIndex = parentPath.lastIndexOf('/');
                    if (slashIndex > 0 && slashIndex + 1 <= parentPath.length() - 1)
                        return parentPath.substring(slashIndex + 1);
                    // A parent with no slash, such as Music from Music/a.mp3, is the folder
                    // itself; a parent like /Music loses only its leading slash.
                    if(slashIndex < 0)
                        return parentPath;
                    if(slashIndex == 0)
                        return parentPath.substring(1);
                }
            }
        }
        return null;
    }

	/**
	 * Mutable item filled from a record key by toMedia or from a table row by getById; no setter
	 * checks its argument.
	 */
	public static class LockedMedia
	{
	    String altPath;
		String bucketName;
	    String path;
		long dateAdded;
		long dateModified;
		long dateTaken;
		String name;
		String title;
	    String extension;
	    long id;
	    int mediaType;
		/**
		 * 1 means locked, set from the key's encrypted marker or from an is_encrypt value of 1;
		 * any other value reads as unlocked.
		 */
		int lockedFlag;
		String mimeType;
		String volumeName;

		/**
		 * id starts at -1, the value deleteById ignores. The three dates start at the current time
		 * in milliseconds, and getById overwrites them from its columns.
		 */
		public LockedMedia(String name, String path, int type)
		{
		    this.name = name;
		    this.path = path;
            this.mediaType = type;
            this.dateTaken = System.currentTimeMillis();
			this.dateAdded = System.currentTimeMillis();
			this.dateModified = System.currentTimeMillis();
		    this.id = -1;
		    this.volumeName = null;
            this.extension = null;
			this.mimeType = null;
			this.lockedFlag = 0;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setVolumeName(String name)
		{
			this.volumeName = name;
		}

		public String getAltPath()
		{
			return altPath;
		}

		public String getBucketName()
		{
			return bucketName;
		}

		public String getPath()
		{
			return path;
		}

		public long getDateAdded()
		{
			return dateAdded;
		}

		public long getDateModified()
		{
			return dateModified;
		}

		public long getDateTaken()
		{
			return dateTaken;
		}

		public String getName()
		{
			return name;
		}

		public String getExtension()
		{
			return extension;
		}

		public long getId()
		{
	        return this.id;
	    }

		public int getMediaType()
		{
	        return this.mediaType;
	    }

		public String getMimeType()
		{
			return this.mimeType;
		}

		public String getTitle()
		{
			return this.title;
		}

		public String getVolumeName()
		{
			return this.volumeName;
		}

		boolean isLocked()
		{
			return this.lockedFlag == 1;
		}

		public void setAltPath(String path)
		{
			this.altPath = path;
		}

		public void setBucketName(String name)
		{
			this.bucketName = name;
		}

		public void setPath(String path)
		{
			this.path = path;
		}

		public void setDateAdded(long dateAdded)
		{
			this.dateAdded = dateAdded;
		}

		public void setDateModified(long dateModified)
		{
			this.dateModified = dateModified;
		}

		public void setDateTaken(long dateTaken)
		{
			this.dateTaken = dateTaken;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		void setLocked(boolean locked)
		{
			this.lockedFlag = locked ? 1 : 0;
		}

		public void setExtension(String ext)
		{
	        this.extension = ext;
	    }

		public void setId(long id)
		{
	        this.id = id;
	    }

		public void setMediaType(int type)
		{
	        this.mediaType = type;
	    }

		public void setMimeType(String type)
		{
	        this.mimeType = type;
	    }
	}

	/**
	 * Parses the key with useCache false, so no row is read and the type comes only from the key's
	 * extension field through mediaTypeFromExtension. A key that splits into fewer than six fields
	 * stays MEDIA_TYPE_NONE, and while no instance exists every input gives MEDIA_TYPE_NONE.
	 */
	public static int getMediaType(String record)
	{
		if(TextUtils.isEmpty(record))
			return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        // toMedia splits only the last path segment, so a record without a file name can carry no
        // key.
        if(TextUtils.isEmpty(MediaUtils.getFileNameFromPath(record)))
			return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		LockedMediaDb instance = LockedMediaDb.instance;
		if(instance == null)
			return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		LockedMedia media = instance.toMedia(record, false);
        if (media == null)
			return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        return media.getMediaType();
    }

	public static String getMimeType(String record)
	{
		if(TextUtils.isEmpty(record))
			return "*/*";
		if(TextUtils.isEmpty(MediaUtils.getFileNameFromPath(record)))
			return "*/*";
		LockedMediaDb instance = LockedMediaDb.instance;
		if(instance == null)
			return "*/*";
		LockedMedia media = instance.toMedia(record, false);
        if (media == null)
			return "*/*";
		return media.getMimeType();
    }

	/**
	 * Accepts a key of at least six fields whose field 0 and field 3 both parse as hexadecimal
	 * longs. Example: 1a9KS4Trip9KS4a.jpg9KS4ff9KS4.jpg9KS4v splits into six and ff is 255, so
	 * true; zz in field 3 gives false. A null record throws inside the try and also gives false.
	 */
	public static boolean isValidRecord(String record)
	{
        try
        {
            // String.split drops trailing empty fields, so a key ending in the separator counts
            // one field fewer.
            String[] values = record.split("9KS4");
            if(values == null || values.length < 6)
                return false;
            Long.parseLong(values[3], 16);
            Long.parseLong(values[0], 16);
            return true;
        }
        catch(Exception e)
        {

        }
        return false;
    }

	/**
	 * True only when field 6 exists and equals the encrypted marker; later fields are ignored. A
	 * null record throws NullPointerException here, since nothing is caught.
	 */
	public static boolean hasEncryptedMarker(String record)
	{
        String[] values = record.split("9KS4");
        if(values.length >= 7)
        {
            String encryptedTag = values[6];
            if(encryptedTag != null && encryptedTag.equals("AK8SPOMC"))
                return true;
        }
        return false;
    }

	/**
	 * Closes and clears under the lock, so the next getInstance opens a new connection; close
	 * alone would leave the closed instance in place.
	 */
	public static void release()
	{
	    synchronized(lock)
	    {
	        LockedMediaDb instance = LockedMediaDb.instance;
	        if(instance != null)
	        {
	            instance.close();
	            LockedMediaDb.instance = null;
	        }
	    }
	}

	/**
	 * Sets the flag field to the encrypted marker or to the token buildRecordKey writes for
	 * unencrypted items, and returns the rebuilt key, or null below six fields. With seven or more
	 * fields only field 6 changes and later fields are kept; with exactly six, a separator and the
	 * flag are appended. Example: a9KS4b9KS4c9KS4d9KS4e9KS4f with encrypt true becomes
	 * a9KS4b9KS4c9KS4d9KS4e9KS4f9KS4AK8SPOMC.
	 */
	public static String tagRecord(String record, boolean encrypt)
	{
        String[] values = record.split("9KS4");
        if(values.length < 6)
            return null;
        if(values.length >= 7)
        {
            if(encrypt)
                values[6] = "AK8SPOMC";
            else
                values[6] = "ASDF09LS";
            int i = 0 ;
            String str = "" ;
            // Separators go only between fields, so the rebuilt key has no trailing separator.
            for(;i < values.length; i++){
                str = str+values[i] ;
                if(i != values.length - 1)
                    str = str+"9KS4" ;
            }
            return str;
        }
        else
        {
            int i = 0;
            String str = "";
            // Here the key has exactly six fields; each gets a trailing separator so the flag
            // becomes field 6.
            while(i < values.length){
                str = str+values[i];
                str = str+"9KS4";
                ++i;
			}
            if(encrypt)
                str = str+"AK8SPOMC";
			else
                str = str+"ASDF09LS";
            return str;
		}
    }

	/**
	 * Builds MediaStore columns for a file at an absolute path: from Android Q, RELATIVE_PATH
	 * holds the folder relative to primary external storage; earlier, DATA holds the full path.
	 * MEDIA_TYPE is always MEDIA_TYPE_NONE. MIME_TYPE comes from MimeTypeMap by extension and is
	 * stored as null when the map does not know it.
	 */
	public static ContentValues buildValues(String path)
	{
        ContentValues values = new ContentValues();
        if(VersionUtils.isAtLeastQ())
        {
            // The file's folder below the shared storage root, e.g. "Documents/".
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            // A path with no slash gives an empty folder; a folder outside primary storage is
            // stored unchanged, leading slash included.
            String folder = path.substring(0, path.lastIndexOf('/') + 1);
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, folder.startsWith(root) ? folder.substring(root.length()) : folder);
        }
        else
            values.put(MediaStore.Files.FileColumns.DATA, path);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
		values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, MediaUtils.getFileNameFromPath(path));
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeUtils.getExtension(path));
		values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        return values;
    }

	/**
	 * Copies the MediaStore columns found in the cursor's current row, skipping absent columns and
	 * null strings; the cursor must already sit on a row. Before Q the volume name is derived
	 * instead: for root /storage/emulated/0 and DATA /storage/emulated/0/DCIM/a.jpg it is 0, the
	 * text after the root's last slash.
	 */
	public static ContentValues buildValuesFromCursor(Context context, Cursor cursor)
	{
        ContentValues values = new ContentValues();

		// Holds RELATIVE_PATH or DATA; only the pre-Q volume lookup below reads it.
		String path = null;

		if(VersionUtils.isAtLeastQ())
		{
			int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
        	if(index >= 0)
			{
				path = cursor.getString(index);
				if(path != null)
            		values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, path);
			}
        }
        else
		{
			int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			if(dataIndex >= 0)
            {
				path = cursor.getString(dataIndex);
                if(path != null)
                    values.put(MediaStore.Files.FileColumns.DATA, path);
            }
		}

        int mtIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if(mtIndex >= 0)
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, cursor.getInt(mtIndex));

        int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        if(nameIndex >= 0)
        {
			String name = cursor.getString(nameIndex);
            if(name != null)
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        }

        int titleIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
        if(titleIndex >= 0)
        {
			String title = cursor.getString(titleIndex);
            if(title != null)
                values.put(MediaStore.Files.FileColumns.TITLE, title);
        }

		int bnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
		if(bnIndex >= 0)
        {
			String bucketName = cursor.getString(bnIndex);
            if(bucketName != null)
                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, bucketName);
        }

        int dtIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN);
        if(dtIndex >= 0)
            values.put(MediaStore.Files.FileColumns.DATE_TAKEN, cursor.getLong(dtIndex));

        int daIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
        if(daIndex >= 0)
            values.put(MediaStore.Files.FileColumns.DATE_ADDED, cursor.getLong(daIndex));

        int dmIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
        if(dmIndex >= 0)
			values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, cursor.getLong(dmIndex));

		int mimeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if(mimeIndex >= 0)
        {
			String mime = cursor.getString(mimeIndex);
            if(mime != null)
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, mime);
        }

		if(VersionUtils.isAtLeastQ())
		{
			int volumeNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.VOLUME_NAME);
			if(volumeNameIndex >= 0)
	        {
				String volumeName = cursor.getString(volumeNameIndex);
	            if(volumeName != null)
	                values.put(MediaStore.Files.FileColumns.VOLUME_NAME, volumeName);
	        }
		}
		else
		{
			// Without a path no VOLUME_NAME is put; the first root that prefixes the path wins.
			if(!TextUtils.isEmpty(path))
			{
				String[] roots = StorageUtils.getStoragePaths(context);
				if(roots != null)
				{
					int length = roots.length;
					for(int i = 0; i < length; ++i)
					{
						String root = roots[i];
						String volumeName = root;
						if(path.startsWith(root))
						{
							int slashIndex = volumeName.lastIndexOf("/");
							// A root whose only slash is its first character is stored whole,
							// slash included.
							if(slashIndex > 0)
								volumeName = volumeName.substring(slashIndex + 1);
							values.put(MediaStore.Files.FileColumns.VOLUME_NAME, volumeName);
							break;
						}
					}
				}
			}
		}
        return values;
    }

	/**
	 * Copies only the path column for the running release, MEDIA_TYPE and DISPLAY_NAME, with the
	 * same skip rules for absent columns and null strings.
	 */
	public static ContentValues buildValuesMinimal(Cursor cursor)
	{
        ContentValues values = new ContentValues();

		if(VersionUtils.isAtLeastQ())
        {
			int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
        	if(index >= 0)
            {
				String path = cursor.getString(index);
                if(path != null)
                    values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, path);
            }
        }
        else
		{
			int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			if(dataIndex >= 0)
            {
				String path = cursor.getString(dataIndex);
                if(path != null)
                    values.put(MediaStore.Files.FileColumns.DATA, path);
            }
		}

        int mtIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if(mtIndex >= 0)
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, cursor.getInt(mtIndex));

        int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        if(nameIndex >= 0)
        {
			String name = cursor.getString(nameIndex);
            if(name != null)
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        }

        return values;
	}

	/**
	 * Q only: keeps a path that already starts with a standard directory allowed for the item's
	 * type, and otherwise moves the item to <type directory>/<last folder>/. Example: an image at
	 * Vault/Trip/ is not under an allowed directory; the trailing slash is cut to Vault/Trip, the
	 * last segment is Trip, and the path becomes Pictures/Trip/. A null, empty or / path, or one
	 * whose last segment is empty, uses Default.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	private void normalizeStoragePath(LockedMedia media)
	{
		String relativePath = media.getPath();
		int type = media.getMediaType();
		if(!TextUtils.isEmpty(relativePath) && isPublicDirectory(type, relativePath))
			return;
		String folder;
		if(relativePath != null && !relativePath.equals("/"))
		{
			int slashIndex = relativePath.lastIndexOf('/');
			if(slashIndex >= 0 && slashIndex == relativePath.length() - 1)
				folder = relativePath.substring(0, relativePath.length() - 1);
            else
                folder = relativePath;
			slashIndex = folder.lastIndexOf('/');
            if(slashIndex >= 0)
                folder = folder.substring(slashIndex + 1);
			if(TextUtils.isEmpty(folder))
				folder = "Default";
        }
        else
            folder = "Default";

		String basePath = directoryForType(type);
        media.setPath(basePath + "/" + folder + "/");
    }

    /**
     * True when relativePath starts with a standard directory the switch accepts for the type, or
     * with Download or Documents, which the final check accepts for every type, including
     * MEDIA_TYPE_NONE and type 4. Example: Pictures/x/ fails every audio prefix and the final
     * check for an audio item, but matches at the first case for a video item.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static boolean isPublicDirectory(int type, String relativePath)
    {
		if(TextUtils.isEmpty(relativePath))
			return false;
		// Cases fall through: video also accepts image and audio folders, image also accepts audio folders.
		switch(type)
		{
			case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
			{
				if(relativePath.startsWith(Environment.DIRECTORY_MOVIES) ||
                        relativePath.startsWith(Environment.DIRECTORY_DCIM) ||
                        relativePath.startsWith(Environment.DIRECTORY_PICTURES))
				{
                    return true;
                }
			}
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
			{
				if(relativePath.startsWith(Environment.DIRECTORY_DOWNLOADS) ||
                        relativePath.startsWith(Environment.DIRECTORY_PICTURES) ||
						relativePath.startsWith(Environment.DIRECTORY_SCREENSHOTS) ||
						relativePath.startsWith(Environment.DIRECTORY_DCIM))
				{
					return true;
				}
			}
			case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
			{
				if(relativePath.startsWith(Environment.DIRECTORY_DOWNLOADS) ||
						relativePath.startsWith(Environment.DIRECTORY_MUSIC) ||
						relativePath.startsWith(Environment.DIRECTORY_ALARMS) ||
						relativePath.startsWith(Environment.DIRECTORY_PODCASTS) ||
						relativePath.startsWith(Environment.DIRECTORY_RINGTONES) ||
						relativePath.startsWith(Environment.DIRECTORY_NOTIFICATIONS))
				{
					return true;
				}
			}
		}
		return relativePath.startsWith(Environment.DIRECTORY_DOWNLOADS) ||
				relativePath.startsWith(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * Maps a key's extension field to a MediaStore type. The four marker extensions that
     * buildRecordKeyFromCursor writes are checked first, the last giving type 4. Any other
     * extension goes through FileTypeUtils, and null, empty or unclassified input falls back to
     * MEDIA_TYPE_NONE.
     */
    private static int mediaTypeFromExtension(String extension)
	{
        if(TextUtils.isEmpty(extension))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		if(extension.equals(".xxxxxv"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		if(extension.equals(".xxxxxp"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		if(extension.equals(".xxxxxa"))
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
		if(extension.equals(".xxxxxl"))
			return 4;
		switch(FileTypeUtils.typeFromExtension(extension))
		{
			case FileTypeUtils.TYPE_AUDIO:
				return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
			case FileTypeUtils.TYPE_IMAGE:
				return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
			case FileTypeUtils.TYPE_VIDEO:
				return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
			default:
            	return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		}
    }

    /**
     * Gives Pictures, Music or Movies for image, audio and video, and Documents for anything else,
     * including MEDIA_TYPE_NONE and type 4. toMedia and the pre-Q path rewrite build paths on it,
     * and normalizeStoragePath uses it as the new root.
     */
    private static String directoryForType(int type)
	{
        switch(type)
		{
			case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
			{
				return Environment.DIRECTORY_PICTURES;
			}
			case MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO:
			{
				return Environment.DIRECTORY_MUSIC;
			}
			case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
			{
				return Environment.DIRECTORY_MOVIES;
			}
			default:
			{
				return Environment.DIRECTORY_DOCUMENTS;
			}
        }
    }

    /**
     * Parses a record key into a LockedMedia, reading fields by position: 1 folder, 2 title, 3
     * hexadecimal id, 4 extension, 5 volume name, 6 flag. With useCache set and a row found for
     * the id, that row wins: on Q it is normalized and returned; before Q it is returned if
     * already under a storage root, and otherwise gets the key's fields laid over it. Failures are
     * swallowed and the partly filled item is returned, so the result is never null.
     */
    public LockedMedia toMedia(String record, boolean useCache)
	{
        // Only the last path segment is parsed, so the record may be a full path whose file name
        // is the key.
        String name = MediaUtils.getFileNameFromPath(record);
        String currentTimeHex = Long.toHexString(System.currentTimeMillis());
        // Defaults for a key that does not parse: the name is the current time in hex, and the
        // path is Documents/Default/ on Q or, before Q, an absolute path under primary storage
        // ending in that hex time.
        String basePath = VersionUtils.isAtLeastQ() ? (directoryForType(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) + "/Default/") : ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + directoryForType(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)) + "/Default/" + currentTimeHex);
		LockedMedia media = new LockedMedia(currentTimeHex, basePath, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        long id = 0;
        try
        {
            String[] values = name.split("9KS4");
            if(values != null && values.length >= 6)
            {
                // Long.toHexString writes a negative id as sixteen unsigned digits, for example
                // ffffffffffffffff for -1, which parseLong with radix 16 rejects as out of range;
                // the catch below then returns the defaults.
                id = Long.parseLong(values[3], 16);
                if(useCache && id != -1)
                {
                    LockedMedia cached = this.getById(id);
                    if(cached != null)
                    {
						if(VersionUtils.isAtLeastQ())
						{
							normalizeStoragePath(cached);
							return cached;
						}

						// Before Q, a cached row whose path is outside every current storage root
						// keeps its own values except those the key fields below replace.
						if(isUnderStorageRoot(cached))
							return cached;

						media = cached;
                    }
                }
				else
					media.setId(id);

        		// Field 5 names the volume whose root anchors the pre-Q path; values that
        		// MediaUtils.isBlankOrMasterCode rejects are skipped.
        		String diskName = values[5];
        		if(!MediaUtils.isBlankOrMasterCode(diskName))
					media.setVolumeName(diskName);

        		// The extension sets mime type, media type and a Default folder path in one step;
        		// a later folder field replaces that path.
        		String ext = values[4];
        		if(ext != null)
            	{
            		media.setExtension(ext);

                    String mimeValue;
                    if(ext.equals(".xxxxxv"))
                        mimeValue = "video/*";
                    else if(ext.equals(".xxxxxp"))
                        mimeValue = "image/*";
					else if(ext.equals(".xxxxxa"))
                    	mimeValue = "audio/*";
					else if(ext.equals(".xxxxxl"))
						mimeValue = "*/*";
                    else
                    	mimeValue = MimeUtils.getMimeFromExtension(ext);
                    media.setMimeType(mimeValue);
                    media.setMediaType(mediaTypeFromExtension(ext));
					String prefix;
					if(VersionUtils.isAtLeastQ())
						prefix = directoryForType(media.getMediaType()) + "/Default/";
                    else
					{
						String path = null;
						if(media.getVolumeName() != null)
						{
							String[] roots = StorageUtils.getStoragePaths(context);
							if(roots != null)
							{
								for (String root : roots)
								{
									if (media.getVolumeName() != null && root.toLowerCase().contains(media.getVolumeName().toLowerCase()))
									{
										path = root + "/" + directoryForType(media.getMediaType()) + "/Default/" + currentTimeHex;
										break;
									}
								}
							}
						}
						if(path == null)
							prefix = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + directoryForType(media.getMediaType())) + "/Default/" + currentTimeHex;
						else
							prefix = path;
					}
					media.setPath(prefix);
            	}

            	// Runs before the folder step because the pre-Q folder path ends in
            	// media.getName(), so the title becomes the file name there; for a fresh item
            	// without a usable title, that name is still the hex time.
            	String title = values[2];
        		if(!MediaUtils.isBlankOrMasterCode(title))
            	{
            		media.setName(title);
					media.setTitle(title);
            	}

        		String location = values[1];
        		// A folder name replaces Default: on Q the path becomes <type
        		// directory>/<folder>/, and before Q <root>/<type directory>/<folder>/<name>. Here
        		// the root match is case-sensitive, unlike the extension step. Example on Q:
        		// fields Trip and .xxxxxp give Pictures/Trip/, which normalizeStoragePath keeps
        		// because Pictures is allowed for images.
        		if(!MediaUtils.isBlankOrMasterCode(location))
            	{
						String prefix;
						if(VersionUtils.isAtLeastQ())
							prefix = directoryForType(media.getMediaType()) + "/" + location + "/";
						else
						{
							String path = null;
							if(media.getVolumeName() != null)
							{
								String[] roots = StorageUtils.getStoragePaths(context);
								if(roots != null)
								{
									for (String root : roots)
									{
										if (root.contains(media.getVolumeName()))
										{
											path = root + "/" + directoryForType(media.getMediaType()) + "/" + location + "/" + media.getName();
											break;
										}
									}
								}
							}
							if(path == null)
								prefix =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + directoryForType(media.getMediaType()) + "/" + location + "/" + media.getName();
							else
								prefix = path;
            			}
						media.setPath(prefix);
            	}

				// Only a key of exactly seven fields can mark the item locked, whereas
				// hasEncryptedMarker also checks field 6 of longer keys.
				if (values.length == 7)
	            {
					String encryptedTag = values[6];
					if(!TextUtils.isEmpty(encryptedTag) && encryptedTag.equals("AK8SPOMC"))
						media.setLocked(true);
            	}
            }
        }
        catch(Exception e) {}

		// Applied to every non-cached result on Q, including the defaults left by a failed parse.
		if(VersionUtils.isAtLeastQ())
			normalizeStoragePath(media);

        return media;
    }

	/**
	 * True when the item's path begins with any root StorageUtils reports; a null path or a null
	 * root list gives false.
	 */
	private boolean isUnderStorageRoot(LockedMedia media)
	{
		if(media.getPath() == null)
			return false;
		String[] roots = StorageUtils.getStoragePaths(context);
		if(roots == null)
			return false;
		for (String root : roots)
		{
			if (media.getPath().startsWith(root))
				return true;
		}
		return false;
	}

    public void fixWritablePath(LockedMedia media, String key) //如果不可写就做一个可写记录
	{
		String[] values = key.split("9KS4");
		if(!VersionUtils.isAtLeastQ())
		{
			File file = new File(media.getPath());
			if(!file.canWrite())
			{
				String location = extractFolderName(file.getAbsolutePath());
				// The key's folder is used only when the path itself yields none.
				if(TextUtils.isEmpty(location) && values != null && values.length >= 6)
					location = values[1];
				if(TextUtils.isEmpty(location))
					location = "Default";
				StringBuilder path = new StringBuilder();
				path.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(directoryForType(media.getMediaType())).append("/").append(location).
					append("/").append(file.getName());
				media.setPath(path.toString());
			}
		}
	}

    // Record key: time, folder, name, id, extension, storage root and encryption flag joined by the separator.
    public String buildRecordKey(String path, long id, boolean encrypted)
	{
	        // Missing pieces become the unencrypted token, so every key keeps seven fields. No
	        // field may contain the separator text, because readers split on it and go by
	        // position. Example: /storage/emulated/0/DCIM/Camera/a.jpg with id 255 under root
	        // /storage/emulated/0 gives <hex time>, Camera, the MediaUtils file name, ff, the
	        // MimeUtils extension, 0 and the flag.
	        String volumeName = null;
	        String[] roots = StorageUtils.getStoragePaths(context);
			if(roots != null)
	        {
	            int length = roots.length;
				for(int i = 0; i < length; ++i)
				{
					String root = roots[i];
	                if (path.startsWith(root))
					{
	                    // Field 5 holds the root's last segment, as buildRecordKeyFromCursor stores.
	                    volumeName = root.substring(root.lastIndexOf('/') + 1);
	                    break;
	                }
	            }
	        }

        String location = extractFolderName(path);
        String fileName = MediaUtils.getFileNameFromPath(path);
        if(TextUtils.isEmpty(location))
            location = "ASDF09LS";
        String extension = MimeUtils.getExtension(path);
        if(fileName == null)
            fileName = "ASDF09LS";
        if(volumeName == null)
            volumeName = "ASDF09LS";
        if(TextUtils.isEmpty(extension))
            extension = "ASDF09LS";
		StringBuilder key = new StringBuilder();
		// Field 0 is the current time in hex, so two keys built for the same file differ; among
		// the readers, only isValidRecord checks it, and only as a hex number.
		key.append(Long.toHexString(System.currentTimeMillis())).append("9KS4").append(location).append("9KS4").
				append(fileName).append("9KS4").append(Long.toHexString(id));
		if(extension != null)
            key.append("9KS4").append(extension);
        else
            key.append("9KS4").append(".xxxxxn");
        key.append("9KS4").append(volumeName);
		if(encrypted)
            key.append("9KS4").append("AK8SPOMC");
		else
            key.append("9KS4").append("ASDF09LS");
        return key.toString();
    }

	/**
	 * Builds the same seven-field key from the cursor's current row instead of a path. The name
	 * comes from the path column's last segment, then DISPLAY_NAME, then the unencrypted token.
	 * The media type defaults to MEDIA_TYPE_IMAGE when its column is missing and is used only to
	 * choose a marker extension when no real one is found.
	 */
	public String buildRecordKeyFromCursor(Cursor cursor, long id, boolean encrypted)
	{
        int mediaType;
        String volumeName = null, extension, name = null, location = null, record = null;

		int index;
		if(VersionUtils.isAtLeastQ())
			index = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
		else
			index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		if(index >= 0)
		{
			record = cursor.getString(index);
			if(record != null)
				location = extractFolderName(record);
		}
		if(record != null)
			name = MediaUtils.getFileNameFromPath(record);
		if(TextUtils.isEmpty(location))
			location = "ASDF09LS";

        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if(index >= 0)
            mediaType = cursor.getInt(index);
        else
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

        // MimeTypeMap returns extensions without a leading dot, such as jpg for image/jpeg, and
        // null for a type it does not know, which leads to the marker choice below.
        index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if(index >= 0)
        {
			String mimeType = cursor.getString(index);
            if(mimeType != null)
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            else
                extension = MimeUtils.getExtension(record);
        }
        else
            extension = null;

        if(name == null)
		{
			index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        	if(index >= 0)
            	name = cursor.getString(index);
        	if(TextUtils.isEmpty(name))
            	name = "ASDF09LS";
		}

		if(VersionUtils.isAtLeastQ())
		{
			index = cursor.getColumnIndex(MediaStore.Files.FileColumns.VOLUME_NAME);
			if(index >= 0)
				volumeName = cursor.getString(index);
		}
		else
		{
			// Before Q, record is dereferenced for each root, so the cursor must supply a non-null
			// DATA value whenever StorageUtils returns roots.
			String[] roots = StorageUtils.getStoragePaths(context);
			if(roots != null)
			{
				for (String root : roots)
				{
					if (record.startsWith(root))
					{
						int slash = root.lastIndexOf('/');
						if (slash >= 0)
							volumeName = root.substring(slash + 1);
						else
							volumeName = root;
						break;
					}
				}
			}
		}

        if(volumeName == null)
            volumeName = "ASDF09LS";

		StringBuilder key = new StringBuilder();
		key.append(Long.toHexString(System.currentTimeMillis())).append("9KS4").append(location).append("9KS4").
				append(name).append("9KS4").append(Long.toHexString(id));

        // The marker choice mirrors mediaTypeFromExtension, so toMedia recovers image, video,
        // audio and type 4 from the key; any other type gets .xxxxxn.
        if(extension != null)
            key.append("9KS4").append(extension);
		else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
			key.append("9KS4").append(".xxxxxp");
		else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
			key.append("9KS4").append(".xxxxxv");
		else if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
			key.append("9KS4").append(".xxxxxa");
		else if(mediaType == 4)
			key.append("9KS4").append(".xxxxxl");
		else
			key.append("9KS4").append(".xxxxxn");
        key.append("9KS4").append(volumeName);
		if(encrypted)
            key.append("9KS4").append("AK8SPOMC");
		else
            key.append("9KS4").append("ASDF09LS");
        return key.toString();
    }

    /**
     * Creates the writable instance on first use under the lock; the context from that first call
     * is kept until release, and later contexts are ignored.
     */
    public static LockedMediaDb getInstance(Context context)
	{
		//need lock
		synchronized(lock)
		{
			if(instance == null)
				instance = new LockedMediaDb(context, true);
	        return instance;
		}
	}

	/**
	 * Closes the database and drops the helper, swallowing any error; the static instance still
	 * points here, so getInstance keeps returning this closed object unless release is used.
	 */
	public void close()
	{
		//need lock
		synchronized(lock)
		{
			try
			{
				if(database != null)
					database.close();
				database = null;
				helper = null;
			}
			catch(Exception e)
			{

			}
		}
	}

	/**
	 * Returns the number of rows removed; unlike queryRows and updateRows, it lets exceptions
	 * reach the caller.
	 */
	public int deleteRows(String whereClause, String[] whereArgs)
	{
		//need lock
		synchronized(lock)
		{
			return database.delete("t_locked_medias", whereClause, whereArgs);
		}
	}

	/**
	 * Reads one row by _ID, or returns null when no row matches or anything fails. The projection
	 * names both DATA and RELATIVE_PATH plus column_my_ext and is_encrypt, so the table must hold
	 * all of them, or the query fails inside queryRows and null comes back. The path is read from
	 * RELATIVE_PATH on Q and from DATA before.
	 */
	public LockedMedia getById(long id)
	{
        int encrypted = 0;
        String[] columns = {MediaStore.Files.FileColumns._ID, //0
							MediaStore.Files.FileColumns.DATA,
							"column_my_ext",
							"is_encrypt",
							MediaStore.Files.FileColumns.DATE_TAKEN,
							MediaStore.Files.FileColumns.MIME_TYPE, //5
							MediaStore.Files.FileColumns.VOLUME_NAME,
							MediaStore.Files.FileColumns.MEDIA_TYPE,
                			MediaStore.Files.FileColumns.DISPLAY_NAME,
                			MediaStore.Files.FileColumns.TITLE,
							MediaStore.Files.FileColumns.RELATIVE_PATH,
							MediaStore.Files.FileColumns.DATE_ADDED,
							MediaStore.Files.FileColumns.DATE_MODIFIED};
        String selection = MediaStore.Files.FileColumns._ID + "=?";
        String selectionArgs[] = {Long.toString(id)};
        Cursor cursor = queryRows(columns, selection, selectionArgs, null);
        if(cursor != null)
        {
			try
			{
				if (cursor.moveToFirst())
				{
					// getColumnIndexOrThrow makes a missing path, name or type column throw, which
					// the catch turns into null.
					String path = cursor.getString(VersionUtils.isAtLeastQ() ? cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH) : cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
					String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
					int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
					int dateColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN);
					// Dates default to now only when their column is absent from the cursor.
					long dateTaken = System.currentTimeMillis();
					if (dateColumn >= 0)
						dateTaken = cursor.getLong(dateColumn);

					int dateAddedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
					long dateAdded = System.currentTimeMillis();
					if (dateAddedColumn >= 0)
						dateAdded = cursor.getLong(dateAddedColumn);

					int dateModifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
					long dateModified = System.currentTimeMillis();
					if (dateModifiedColumn >= 0)
						dateModified = cursor.getLong(dateModifiedColumn);

					int extensionColumn = cursor.getColumnIndex("column_my_ext");
					String extension = null;
					if (extensionColumn >= 0)
						extension = cursor.getString(extensionColumn);

					int encryptedColumn = cursor.getColumnIndex("is_encrypt");
					if (encryptedColumn >= 0)
						encrypted = cursor.getInt(encryptedColumn);

					LockedMedia media = new LockedMedia(name, path, mediaType);
					int titleColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
					if (titleColumn >= 0)
						media.setTitle(cursor.getString(titleColumn));

					// Only an is_encrypt value of exactly 1 marks the item locked.
					if (encrypted == 1)
						media.setLocked(true);

					int mimeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
					if (mimeColumn >= 0)
						media.setMimeType(cursor.getString(mimeColumn));

					media.setDateTaken(dateTaken);
					media.setDateAdded(dateAdded);
					media.setDateModified(dateModified);
					media.setId(id);
					media.setExtension(extension);

					int vnColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.VOLUME_NAME);
					if (vnColumn >= 0)
					{
						String diskName = cursor.getString(vnColumn);
						// An empty volume name leaves volumeName at the null the constructor set.
						if (!TextUtils.isEmpty(diskName))
							media.setVolumeName(diskName);
					}

					return media;
				}
				else
					return null;
			}
			catch(Exception e)
			{
				return null;
			}
			finally
			{
				// Runs on every path, including the returns above, and ignores a failure to close.
				try
				{
					cursor.close();
				}
				catch(Throwable t)
				{

				}
			}
        }
        else
            return null;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
	 */
	public long insertRow(ContentValues v)
	{
        //need lock
		synchronized(lock)
		{
			return database.insert("t_locked_medias", null, v);
		}
	}

	/**
	 * Returns null when the query throws, for example on an unknown column; the caller owns any
	 * returned cursor and must close it.
	 */
	public Cursor queryRows(String[] columns, String selection, String[] selectionArgs, String sortOrder)
	{
        //need lock
		synchronized(lock)
		{
			Cursor cursor = null;
			try
			{
				cursor = database.query("t_locked_medias", columns, selection, selectionArgs,
									null, null, sortOrder);
			}
			catch(Exception e)
			{
				cursor = null;
			}
			return cursor;
		}
	}

	/**
	 * Returns the number of rows changed, or 0 when the update throws, so a failure and a match of
	 * no rows look the same to the caller.
	 */
	public int updateRows(ContentValues v, String whereClause, String[] whereArgs)
	{
        //need lock
		synchronized(lock)
		{
			int changed = 0;
			try
			{
				changed = database.update("t_locked_medias", v, whereClause, whereArgs);
			}
			catch(Exception e)
			{

			}
			return changed;
		}
	}

    /**
     * Ignores -1, the id LockedMedia starts with, and swallows every error, including the one
     * deleteRows throws after close.
     */
    public void deleteById(long id)
	{
        if(id == -1)
            return;
        try
        {
            deleteRows(MediaStore.Files.FileColumns._ID + "=?", new String[]{Long.toString(id)});
        }
        catch(Throwable t)
        {
        }
    }
}
