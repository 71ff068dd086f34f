/*
 * Builds a FolderViewModel from the stored application and filter name for any requested class and
 * returns it cast unchecked to that class's type.
 */
package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

	private Application application;
	private String filterName;

	public ViewModelFactory(Application application, String filterName) {
		this.application = application;
		this.filterName = filterName;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		return (T) new FolderViewModel(application, filterName);
	}
}
