/*
 * Publishes the locked folders as pairs of folder name and file paths, built by a background scan
 * of the hidden folder. The constructor starts a first load, and reload cancels any running scan
 * before starting another on the thread pool; the result reaches observers through setValue on the
 * main thread. The scan puts the trash pair in the list, removes empty subfolders, stray files,
 * nested directories and files that fail the record check, and sorts the rest by name.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.db.LockedMediaDb;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockedFilesLiveData extends MutableLiveData<List<Pair<String, List<String>>>> {

	/**
	 * Held softly; once cleared the scan returns null and observers receive a null list.
	 */
	SoftReference<Context> contextRef;
	LoadFoldersTask loadTask;

	public LockedFilesLiveData(Context context) {
		contextRef = new SoftReference<>(context);
		reload();
	}

	@Nullable
	Context getContext() {
		return contextRef != null ? contextRef.get() : null;
	}

	public void reload() {
		if(loadTask != null) {
			// A cancelled task gets no onPostExecute, so an older scan still running cannot
			// overwrite the newer result.
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadFoldersTask(this);
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static class LoadFoldersTask extends AsyncTask<Void, Void, List<Pair<String, List<String>>>> {
		private SoftReference<LockedFilesLiveData> liveDataRef;

		public LoadFoldersTask(LockedFilesLiveData liveData) {
			liveDataRef = new SoftReference<>(liveData);
		}

		@Override
		protected List<Pair<String, List<String>>> doInBackground(Void... voids) {
			List<Pair<String, List<String>>> retList = new ArrayList<Pair<String, List<String>>>();
			LockedFilesLiveData liveData = liveDataRef.get();
			if(liveData == null) return null;
			Context context = liveData.getContext();
			if(context == null) return null;

			// The trash entry is always listed, with an empty path list.
			retList.add(new Pair<>("trash82LSAFYD", new ArrayList<>()));

			String encryptedFolder = AppPreferences.getHiddenFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath());
			File folder = new File(encryptedFolder);
			// A plain file at the hidden path is removed so mkdirs can create the directory.
			if(!folder.isDirectory()) {
				folder.delete();
			}
			if(!folder.exists()) {
				folder.mkdirs();
			}

			File[] encryptedFolders = folder.listFiles();
			if(encryptedFolders == null) return retList;
			for(File subFolder : encryptedFolders) {
				if(subFolder == null) continue;
				if(subFolder.isDirectory()) {
					File[] files = subFolder.listFiles();
					if(files == null || files.length == 0) {
						StorageUtils.deleteFile(subFolder, context); // delete useless folders
						continue;
					}

					// Matched ignoring case, so two subfolders differing only in case share one
					// path list: the second adds its paths to the first pair and no new pair is
					// made.
					List<String> filePaths = findFolder(retList, subFolder.getName());
					boolean isNew = (filePaths == null);
					for(File f : files) {
						if(f.isDirectory() || !LockedMediaDb.isValidRecord(f.getName())) {
							if(f.isDirectory()) {
								StorageUtils.handleNestedFolder(context, f.getAbsolutePath(), null);// this is a nested directory which shouldn't be there
								StorageUtils.deleteFile(f, context); // delete this nested directory
							} else if(!LockedMediaDb.isValidRecord(f.getName())) {
								StorageUtils.deleteFile(f, context); // delete this invalid file
							}
						} else {
							if (filePaths == null)
								filePaths = new ArrayList<>();
							filePaths.add(f.getAbsolutePath());
						}
					}
					// A subfolder whose files were all invalid leaves filePaths null and is not
					// listed.
					if (filePaths != null && isNew) {
						retList.add(new Pair<String, List<String>>(subFolder.getName(), filePaths));
					}
				} else {
					subFolder.delete(); // delete this useless file
				}
			}
			Collections.sort(retList, new FolderComparator());
			return retList;
		}

		List<String> findFolder(List<Pair<String, List<String>>> list, String folderName) {
			if(list == null) return null;
			for(Pair<String, List<String>> p : list) {
				if(p != null && p.first != null) {
					if(p.first.equalsIgnoreCase(folderName))
						return p.second;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Pair<String, List<String>>> result) {
			LockedFilesLiveData liveData = liveDataRef.get();
			if(liveData != null) {
				liveData.setValue(result);
			}
		}

		private class FolderComparator implements Comparator<Pair<String, List<String>>> {
			@Override
			public int compare(Pair<String, List<String>> o1, Pair<String, List<String>> o2) {
				// Null names sort first, then the trash entry, then the rest by case-sensitive
				// String order, so Zoo comes before apple.
				if(o1.first == null && o2.first != null) return -1;
				if(o1.first !=null && o2.first == null) return 1;
				if(o1.first.equals(o2)) return 0;
				if(o1.first.equals("trash82LSAFYD")) return -1;
				if(o2.first.equals("trash82LSAFYD")) return 1;
				return o1.first.compareTo(o2.first);
			}
		}
	}
}
