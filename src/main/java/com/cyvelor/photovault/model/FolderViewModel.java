/*
 * Provides a GroupByDateCursorLiveData source for one filter name: the constructor passes the name
 * to the superclass, setArgs stores it in the field, and createSource reads that field when
 * building the source.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;

public class FolderViewModel extends GroupedCursorViewModel<GroupedCursorLiveData> {

	String filterName;

	public FolderViewModel(@NonNull Application application, String filterName) {
		super(application, filterName);
	}

	@NonNull
	@Override
	protected GroupedCursorLiveData createSource(@NonNull Application application) {
		return new GroupByDateCursorLiveData(application, filterName);
	}

	@Override
	protected void setArgs(Object args) {
		filterName = (String) args;
	}
}
