/*
 * A GroupItem that also carries a media row's MediaStore media type, MIME type and whether the
 * file is on the storage root; it defaults to an image with the wildcard MIME type.
 */
package com.cyvelor.photovault.model;

import android.provider.MediaStore;

public class MediaItem extends GroupedCursorLiveData.GroupItem {

	public MediaItem() {
		super();
	}

	/**
	 * These fields are public and also have getters and setters; both ways read and change the
	 * same value.
	 */
	public int type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
	public boolean onStorageRoot = false;
	public String mimeType = "*/*";

	public int getType() {
		return type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public boolean isOnStorageRoot() {
		return onStorageRoot;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setOnStorageRoot(boolean onStorageRoot) {
		this.onStorageRoot = onStorageRoot;
	}
}
