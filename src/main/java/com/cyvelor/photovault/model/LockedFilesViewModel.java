package com.cyvelor.photovault.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class LockedFilesViewModel extends AndroidViewModel {

	private static final String TAG = "LockedFilesViewModel";

	/**
	 * Locked folders with the paths of their files, loaded in the background.
	 */
	@NonNull
	protected final LockedFilesLiveData folders;

	/**
	 * Building the live data starts the folder scan at once, so it runs once per ViewModel until
	 * reload is called.
	 */
	public LockedFilesViewModel(@NonNull Application application) {
		super(application);
		folders = new LockedFilesLiveData(application);
	}

	public LockedFilesLiveData getFolders()
	{
		return folders;
	}
}
