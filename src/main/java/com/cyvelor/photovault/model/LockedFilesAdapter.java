/*
 * Shows locked media in a RecyclerView on two levels: with no folder open each row is one pair of
 * the items list, and once a folder is opened each row is one file path of that folder. The
 * openedFolder field decides the row type, the row count and which list bindItemRow indexes, so
 * every change to it is followed by a full refresh. Taps on folder rows open them, a long press
 * inside a folder starts selection mode, and checkbox taps toggle paths in a shared selection set.
 * Changes are reported to a SelectionListener held only through a soft reference, so every caller
 * checks it for null.
 */
package com.cyvelor.photovault.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.db.LockedMediaDb;
import com.cyvelor.photovault.gallery.PhotoSliderAdapter;
import com.cyvelor.photovault.widget.ShapedImageView;

import util.FileTypeUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LockedFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Callbacks to the host; onItemToggled gets true from the long press that starts selection
	 * mode and false from a checkbox tap.
	 */
	public interface SelectionListener
	{
		public void onItemToggled(int pos, boolean longClick);
		public void onStateChanged();
		public void onFolderChanged();
		public void onItemClick(View v, int position, String name);
	}

	/**
	 * Turns a data set's change or invalidation into a refresh of every row.
	 */
	private class AdapterDataObserver extends DataSetObserver 
	{
		@Override
		public void onChanged() {
			super.onChanged();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			notifyDataSetChanged();
		}
	}

    private Context context;
	/**
	 * Turned on by the first long press inside a folder or by setSelectionMode; while on, file
	 * rows show checkboxes.
	 */
	boolean selectionMode = false;
	/**
	 * Insertion-ordered, so getSelectedPairs and getSelectedNames return paths in the order they
	 * were selected.
	 */
	Set<String> selectedNames; // full file name
	/**
	 * Null while the folder list is shown; otherwise the name of the pair whose path list is
	 * displayed.
	 */
	String openedFolder;
	/**
	 * Each pair is a folder name with its file paths; a null second value marks a flat entry with
	 * no path list.
	 */
	List<Pair<String, List<String>>> items;
	/**
	 * The listener may be collected under memory pressure, so getListener can return null at any
	 * call.
	 */
	private SoftReference<SelectionListener> listenerRef;

	public LockedFilesAdapter(SelectionListener listener, List<Pair<String, List<String>>> folders, Context context) {
		items=folders;
		this.context = context;
		selectedNames=new LinkedHashSet<>();
		openedFolder=null;
		listenerRef = new SoftReference<>(listener);
	}

	/**
	 * The placeholder icon is chosen from the extension parsed out of the name, and Glide is told
	 * to keep nothing of this media in its disk cache.
	 */
	static void loadThumbnail(Context context, String fullName, AppCompatImageView imageView) {
        String extension = extractExtension(fullName);
		int placeholderRes = FileTypeUtils.getIconRes(extension);
		Glide.with(context).load(fullName).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeholderRes).into(imageView);
    }
	/**
	 * The file name must split into at least six fields on the separator; the fifth field is the
	 * extension, three marker values are mapped to mp4, mp3 and jpeg, and any other value is
	 * returned unchanged, so a name whose fifth field is .xxxxxa gives mp3. Because split drops
	 * trailing empty strings, a name whose last fields are empty yields fewer than six fields and
	 * so null.
	 */
	static String extractExtension(String fullName) {
		String key = MediaUtils.getFileNameFromPath(fullName);
		if(TextUtils.isEmpty(key)) return null;
		String[] fields = key.split("9KS4");
		if(fields == null || fields.length < 6) return null;
		String secondExt = fields[4];
		if(TextUtils.isEmpty(secondExt)) return null;
		if(secondExt.equals(".xxxxxv"))
			secondExt = "mp4";
		else if(secondExt.equals(".xxxxxa"))
			secondExt = "mp3";
		else if(secondExt.equals(".xxxxxp"))
			secondExt = "jpeg";
		return secondExt;
	}

	/**
	 * Toggles the path and redraws only its row, using the position captured when the row was
	 * bound; a holder no longer attached to the adapter is ignored.
	 */
	private void onItemClick(ItemViewHolder holder, final String name, final int position, View view) {
		if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
			return;
		}
		if (selectedNames.contains(name))
			selectedNames.remove(name);
		else
			selectedNames.add(name);
		notifyItemChanged(position);
		SelectionListener listener = getListener();
		if (listener != null) {
			listener.onItemToggled(position, false);
			listener.onStateChanged();
		}
	}

	/**
	 * Only the first long press inside a folder changes anything: it starts selection mode with
	 * just this path selected and refreshes every row so all checkboxes appear. Returning true
	 * consumes the long press even when nothing changed, so no click follows it.
	 */
	private boolean onItemLongClick(ItemViewHolder holder, final String name, final int position, View v) {
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }
		if(!selectionMode && openedFolder != null) {
			selectionMode = true;
			selectedNames.clear();
			selectedNames.add(name);
			SelectionListener listener = getListener();
			if(listener != null) {
				listener.onItemToggled(position, true);
				listener.onStateChanged();
			}
			notifyDataSetChanged();
		}
        return true;
    }

	/**
	 * Opens the tapped folder; the full refresh is needed because the row type and count of every
	 * position change once openedFolder is set.
	 */
	private void onAlbumClick(AlbumViewHolder holder, final int position, View v) {
		if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
			return;
		}
		openedFolder = items.get(position).first;
		SelectionListener listener = getListener();
		if(listener != null) {
			listener.onFolderChanged();
			listener.onStateChanged();
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns null when the cursor has no bucket display name column.
	 */
	public static String getBucketName(Cursor data)
	{
        final int idx = data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (idx < 0)
            return null;
        return data.getString(idx);
    }

	/**
	 * Returns -1 when the cursor has no _ID column.
	 */
	public static long getRowId(Cursor cursor)
	{
        int colIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        if (colIdx < 0)
            return -1;
        return cursor.getLong(colIdx);
    }

    public static Uri getFilesUri(long rowId)
	{
        return MediaStore.Files.getContentUri("external", rowId);
    }

	public boolean isSelectingInFolder() {
		return openedFolder != null && selectionMode;
	}

	/**
	 * Returns to the folder list and reports whether a folder was open; selection mode and the
	 * selected set are left untouched.
	 */
	public boolean clearFolder() {
		if(openedFolder != null) {
			openedFolder = null;
			SelectionListener listener = getListener();
			if (listener != null) {
				listener.onFolderChanged();
				listener.onStateChanged();
			}
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Binds one path of the opened folder, with position indexing that folder's list. Every view
	 * state and both click listeners are set on each call because rows are recycled and would
	 * otherwise keep another file's state.
	 */
	void bindItemRow(ItemViewHolder holder, final int position) {
		if(openedFolder == null) return;
		List<String> folderItems = getCurrentFolderItems();
		String fullName = folderItems != null ? folderItems.get(position) : null;
		if(fullName == null) return;
		String key = MediaUtils.getFileNameFromPath(fullName);
		boolean encrypted = LockedMediaDb.hasEncryptedMarker(key);
		// Cleared first so a recycled row shows no stale title when the record has neither title
		// nor name.
		holder.titleView.setText(null);
		if(!TextUtils.isEmpty(key)) {
			LockedMediaDb.LockedMedia media = LockedMediaDb.getInstance(context).toMedia(fullName, true);
			if(!TextUtils.isEmpty(media.getTitle())) {
				holder.titleView.setText(media.getTitle());
			} else if(!TextUtils.isEmpty(media.getName())) {
				holder.titleView.setText(media.getName());
			}
		}
		// INVISIBLE rather than GONE keeps the overlays' space in the layout either way.
		if(encrypted) {
			holder.encryptedTitle.setVisibility(View.VISIBLE);
			holder.encryptedImage.setVisibility(View.VISIBLE);
			holder.encryptedMask.setVisibility(View.VISIBLE);
		} else {
			holder.encryptedTitle.setVisibility(View.INVISIBLE);
			holder.encryptedImage.setVisibility(View.INVISIBLE);
			holder.encryptedMask.setVisibility(View.INVISIBLE);
		}
		loadThumbnail(context, fullName, holder.thumbnail);

		if(selectionMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// Membership is by full path, the same key the checkbox tap toggles in onItemClick.
			if(selectedNames.contains(fullName)) {
				holder.checkbox.setImageResource(R.drawable.ic_checked);
				holder.selectedMask.setVisibility(View.VISIBLE);
			} else {
				holder.checkbox.setImageResource(R.drawable.ic_unchecked);
				holder.selectedMask.setVisibility(View.INVISIBLE);
			}
			holder.checkbox.setOnClickListener(v -> onItemClick(holder, fullName, position, v));
		} else {
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.selectedMask.setVisibility(View.INVISIBLE);
		}

		// The play icon shows only for video files that are not encrypted.
		boolean isVideo = (LockedMediaDb.getMediaType(fullName) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		if (isVideo && !encrypted)
			holder.playIcon.setVisibility(View.VISIBLE);
		else
			holder.playIcon.setVisibility(View.INVISIBLE);

		// Set on every row, so a long press on an encrypted row can also start selection mode.
		holder.itemView.setOnLongClickListener((v) -> onItemLongClick(holder, fullName, position, v));
		// encrypted items are not opened by a click outside selection mode
		if(encrypted && !selectionMode) {
			holder.itemView.setOnClickListener((v)-> onNoopClick(v));
		} else {
			// Outside the encrypted case the tap goes to the listener with the bound position and
			// path, in selection mode too.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
						return;
					}
					SelectionListener listener = getListener();
					if (listener != null)
						listener.onItemClick(v, position, fullName);
				}
			});
		}
	}

	private static void onNoopClick(View v) {
		// intentionally ignores the click
	}

	/**
	 * Binds one folder row. The trash pair carries an empty path list, so it must be caught by
	 * name before the first path is read for the thumbnail, which would throw on an empty list.
	 */
	void bindAlbumRow(AlbumViewHolder holder, final int pos) {
		String name = items.get(pos).first;
		// A row with a null name keeps whatever it showed when last bound.
		if(name == null) return;
		holder.albumTitle.setText(name);

		if(items.get(pos).second == null) {
			// A recycled row drops the thumbnail and click listener of what it showed before.
			Glide.with(context).clear(holder.thumbnail);
			holder.itemView.setOnClickListener(null);
			return;
		}
		if(name.equals("trash82LSAFYD")) {
			holder.thumbnail.setImageResource(R.drawable.ic_trash_can);
			holder.albumTitle.setText(R.string.folder_trash_can);
		} else {
			String nameFile = items.get(pos).second.get(0);
			loadThumbnail(context, nameFile, holder.thumbnail);
			holder.albumTitle.setText(name);
		}
        holder.itemView.setOnClickListener((v) -> onAlbumClick(holder, pos, v));
	}

	/**
	 * Replaces the selection with everything on screen: at the folder list only flat entries,
	 * keyed by their first value, and inside a folder every path. With items null the set is
	 * cleared but no refresh or callback happens.
	 */
	public void selectAll() {
		selectedNames.clear();
		if(items == null) return;
		if(openedFolder == null) {
			for(Pair<String, List<String>> p : items) {
				if(p.second == null && p.first != null) { // only flat items
					selectedNames.add(p.first);
				}
			}
		} else {
			List<String> fullSet = getCurrentFolderItems();
			if(fullSet != null) {
				for (String fullName : fullSet) {
					selectedNames.add(fullName);
				}	
			}
		}
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if(listener != null) {
			listener.onStateChanged();
		}
	}

	/**
	 * Selection is cleared since its paths may not be in the new list; if the opened folder is
	 * missing or now empty the adapter falls back to the folder list, though selection mode is
	 * kept and the listener is not called.
	 */
	public void setItems(List<Pair<String, List<String>>> items) {
		selectedNames.clear();
		this.items = items;
		if(openedFolder != null) {
			// check whether the items in open folder is empty
			List<String> filePaths = getCurrentFolderItems();
			if(filePaths == null || filePaths.size() == 0) {
				openedFolder = null;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Leaving selection mode clears the set; entering it keeps whatever is already selected.
	 */
	public void setSelectionMode(boolean mode) {
		selectionMode = mode;
		if(!mode) {
			selectedNames.clear();
		}
		SelectionListener listener = getListener();
		if(listener != null) {
			listener.onStateChanged();
		}
		notifyDataSetChanged();
	}

	/**
	 * True only when exactly one path is selected and its media type is image.
	 */
	public boolean isSingleImageSelected() {
		if(selectedNames.size() == 1) {
			Iterator<String> it = selectedNames.iterator();
			String fullName = it.next();
			if(fullName != null) {
				return (LockedMediaDb.getMediaType(fullName) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
			}
		}
		return false;
	}

	/**
	 * True only when exactly one path is selected and its media type is video.
	 */
	public boolean isSingleVideoSelected() {
		if(selectedNames.size() == 1) {
			Iterator<String> it = selectedNames.iterator();
			String fullName = it.next();
			if(fullName != null) {
				return (LockedMediaDb.getMediaType(fullName) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
			}
		}
		return false;
	}

	/**
	 * With items null the set is cleared but rows are not refreshed and the listener is not told.
	 */
	public void clearSelection() {
		selectedNames.clear();
		if(items == null) return;
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if(listener != null) {
			listener.onStateChanged();
		}
	}

	/**
	 * Refreshes every row but never calls the listener, unlike a checkbox tap.
	 */
	public void setSelected(String fullName, boolean selected) {
		if(selected) {
			selectedNames.add(fullName);
			notifyDataSetChanged();
		} else {
			selectedNames.remove(fullName);
			notifyDataSetChanged();
		}
	}

	/**
	 * At the folder list only flat entries count, so a list holding only folders counts as all
	 * selected; inside a folder an unknown name gives false and an empty folder gives true. With
	 * three paths and two selected, the loop returns false at the unselected one.
	 */
	public boolean isAllSelected() {
		if(items == null) {
			return false;
		} else {
			if(openedFolder == null) {
				for(Pair<String, List<String>> p : items) {
					if(p.second == null && !selectedNames.contains(p.first)) // only flat items
						return false;
				}
			} else {
				List<String> folderItems = getCurrentFolderItems();
				if(folderItems != null) {
					for(String name : folderItems) {
						if(!selectedNames.contains(name))
							return false;
					}
					return true;
				}
				return false;
			}
        }
		return true;
	}

	/**
	 * An opened name with no matching pair gives zero rows.
	 */
	@Override
	public int getItemCount() {
		if(items == null) return 0;
		if(openedFolder == null) return items.size();
		List<String> fullSet = getCurrentFolderItems();
		if(fullSet != null) return fullSet.size();
		return 0;
	}

    /**
     * Linear search by exact name; with no folder open, equals on null never matches, so null is
     * returned. The stored list itself is returned, not a copy.
     */
    public List<String> getCurrentFolderItems() {
		if(items == null) return null;
		for(Pair<String, List<String>> p : items) {
			if(p.first.equals(openedFolder)) {
				return p.second;
			}
		}
		return null;
	}

	SelectionListener getListener() {
        if (listenerRef == null) {
            return null;
        }

        return listenerRef.get();
	}

	/**
	 * Lists every path of the opened folder in folder order, each flagged with whether it is
	 * selected plus its media and MIME type; null with no folder open or an empty folder.
	 */
	public List<PhotoSliderAdapter.PhotoItem> getSelectedMediaInfos() {
		List<String> fullSet = getCurrentFolderItems();
		if(fullSet == null || fullSet.size() == 0) return null;
		List<PhotoSliderAdapter.PhotoItem> infos = new ArrayList<>();
		for(String fullName : fullSet) {
			boolean selected = selectedNames.contains(fullName);
			infos.add(new PhotoSliderAdapter.PhotoItem(fullName, selected,
					LockedMediaDb.getMediaType(fullName), LockedMediaDb.getMimeType(fullName)));
		}
		return infos;
	}

	/**
	 * Returns null, not an empty list, when nothing is selected. Each pair is a selected path with
	 * its MIME type.
	 */
	public List<Pair<String, String>> getSelectedPairs() {
		List<Pair<String, String>> list = new ArrayList<>();
		if(selectedNames.size() == 0) return null;
		for(String fullName : selectedNames) {
			list.add(new Pair<>(fullName, LockedMediaDb.getMimeType(fullName)));
		}
		return list;
	}

	/**
	 * Null at the folder list even if entries are selected there; otherwise a new list in
	 * selection order.
	 */
	public List<String> getSelectedNames() {
		if(selectedNames.size() == 0 || openedFolder == null) {
			return null;
		}
		List<String> ret = new ArrayList<>();
		for(String name : selectedNames) {
			ret.add(name);
		}
		return ret;
	}

	public boolean hasMultipleSelected() {
		return selectedNames.size() > 1;
	}

	public boolean isSelectionEmpty() {
		return selectedNames.size() == 0;
	}

    /**
     * Neither refreshes rows nor calls the listener.
     */
    public void deselect(String fullName) {
        selectedNames.remove(fullName);
    }

	public void setListener(SelectionListener listener) {
		listenerRef = new SoftReference<>(listener);
	}

	public String getOpenedFolder() {
		return openedFolder;
	}

	class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView albumTitle;
        ShapedImageView thumbnail;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumTitle = itemView.findViewById(R.id.album_title);
            thumbnail = itemView.findViewById(R.id.img_item);
        }
    }

	/**
	 * Every position gets the same type, decided by openedFolder alone.
	 */
	@Override
	public int getItemViewType(int position) {
		if(openedFolder == null)
			return 0; // Folder Item
		else
			return 1; // Detail Item
	}

	/**
	 * The casts rely on onCreateViewHolder building an AlbumViewHolder for type 0 and an
	 * ItemViewHolder for any other type.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if(items == null) return;
		if(getItemViewType(position) == 0)
			bindAlbumRow((AlbumViewHolder)holder, position);
		else
			bindItemRow((ItemViewHolder)holder, position);
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumbnail;
        View selectedMask;
        AppCompatImageView checkbox;
        View playIcon;
        TextView titleView;
        TextView encryptedTitle;
        AppCompatImageView encryptedImage;
        View encryptedMask;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_child_item);
            checkbox = itemView.findViewById(R.id.img_checkbox);
            selectedMask = itemView.findViewById(R.id.selected_mask);
            playIcon = itemView.findViewById(R.id.img_play);
            titleView = itemView.findViewById(R.id.tv_title);
            encryptedTitle = itemView.findViewById(R.id.encrypted_title);
            encryptedImage = itemView.findViewById(R.id.encrypted_image);
            encryptedMask = itemView.findViewById(R.id.encrypted_mask);
        }
    }

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder result;
		if(viewType == 0)
			result = new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.row_album, parent, false));
		else
			result = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.row_locked_item, parent, false));
		return result;
	}
}
