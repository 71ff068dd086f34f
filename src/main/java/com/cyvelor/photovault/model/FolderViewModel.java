package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;

public class FolderViewModel extends GroupedCursorViewModel<GroupedCursorLiveData> {

	/**
	 * Assigned only by setArgs; the constructor itself never sets it, yet createSource reads it.
	 */
	String folderKey;

	public FolderViewModel(@NonNull Application application, String folderKey) {
		super(application, folderKey);
	}

	@NonNull
	@Override
	protected GroupedCursorLiveData createSource(@NonNull Application application) {
		return new GroupByDateCursorLiveData(application, folderKey);
	}

	@Override
	protected void setArgs(Object args) {
		folderKey = (String) args;
	}
}
