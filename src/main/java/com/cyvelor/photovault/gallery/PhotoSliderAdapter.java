/*
 * Supplies the gallery slider's pages, one per PhotoItem, and reports user actions through
 * PhotoActionListener. onBindViewHolder picks an icon from the media type. It then shows the media
 * either with Glide in a plain image view or in the subsampling view, adds a selection checkbox
 * when selectable, and adds a play button for videos. In file mode the type and mime used for the
 * icon come from LockedMediaDb, and buildFullPath turns the database record into the title text.
 * Selection state lives in each PhotoItem's selected flag, changed by checkbox taps or from
 * outside through updateSelection.
 */
package com.cyvelor.photovault.gallery;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.db.LockedMediaDb;
import com.smarteist.autoimageslider.SliderViewAdapter;

import util.VersionUtils;

import app.databinding.RowGalleryBinding;

import util.FileTypeUtils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Slider pages for a list of media items. In media store mode each item's path is a numeric id
 * that is parsed with Long.parseLong and passed to MediaUtils.getMediaUri. Otherwise it is
 * a file path that is looked up in LockedMediaDb.
 */
public class PhotoSliderAdapter extends SliderViewAdapter<PhotoSliderAdapter.PhotoViewHolder> {
    /**
     * onItemSelectionChanged and the two video callbacks are fired by this adapter; GalleryView
     * fires onPageChanged.
     */
    public interface PhotoActionListener {
        void onItemSelectionChanged(String photoPath, boolean selected);
        void onPageChanged();
        void onVideoPathClicked(String path);
        void onVideoUriClicked(Uri uri);
    }

    // Helper class for media item with type
    public static class PhotoItem {
        /**
         * Numeric id string in media store mode, file path otherwise; updateSelection matches
         * items by this value.
         */
        String path;
        boolean selected;
        /**
         * Compared against the MediaStore.Files.FileColumns MEDIA_TYPE constants to choose how the
         * page is drawn.
         */
        int mediaType;
        String mimeType;
        public PhotoItem(String photoPath, boolean photoSelected, int type, String mime) {
            path = photoPath;
            selected = photoSelected;
            mediaType = type;
            mimeType = mime;
        }
    }

    private List<PhotoItem> items;
    /**
     * Held softly; onBindViewHolder and buildFullPath stop early once it has been cleared.
     */
    private SoftReference<Context> contextRef;
    private PhotoActionListener listener;
    /**
     * Fixed at construction; mediaStoreMode decides how every path is turned into a loadable
     * source.
     */
    boolean mediaStoreMode, selectable;

    public PhotoSliderAdapter(Context context, List<PhotoItem> itemList, boolean storeMode, boolean allowSelect) {
        items = itemList;
        contextRef = new SoftReference<Context>(context);
        mediaStoreMode = storeMode;
        selectable = allowSelect;
    }

    /**
     * Flips the stored flag and redraws only this holder's checkbox, then tells the listener the
     * new state; an index outside the list is ignored.
     */
    private void toggleSelection(int pos, final PhotoViewHolder holder, String path, View v) {
        if(pos < 0 || pos >= items.size())
            return;
        items.get(pos).selected = !items.get(pos).selected;
        if(items.get(pos).selected) {
            holder.binding.imgGalleryCheckbox.setImageResource(R.drawable.ic_checked);
        }else {
            holder.binding.imgGalleryCheckbox.setImageResource(R.drawable.ic_unchecked);
        }
        if(listener != null) {
            listener.onItemSelectionChanged(path, items.get(pos).selected);
        }
    }

    /**
     * In media store mode the path must be a decimal id, or Long.parseLong throws
     * NumberFormatException.
     */
    private void onPlayClicked(String path, View v) {
        if(listener != null) {
            if(mediaStoreMode)
                listener.onVideoUriClicked(MediaUtils.getMediaUri(Long.parseLong(path)));
            else
                listener.onVideoPathClicked(path);
        }
    }

    /**
     * Returns null when the context is gone, the record is missing, or its path or name is empty.
     * Below Android Q the record's path is returned as is. From Q on, the volume is resolved to a
     * storage root and joined with the path and name.
     */
    String buildFullPath(String path) {
        final Context context = contextRef.get();
        if(context == null)
            return null;
        final LockedMediaDb.LockedMedia media = LockedMediaDb.getInstance(context).toMedia(path, true);
        if(media == null)
            return null;
        String result = media.getPath();
        String name = media.getName();
        if(TextUtils.isEmpty(result) || TextUtils.isEmpty(name))
            return null;
        if(VersionUtils.isAtLeastQ()) {
            String volume = media.getVolumeName();
            if (TextUtils.isEmpty(volume))
                return null;
            String[] volumes = StorageUtils.getStoragePaths(context);
            // The primary volume maps to the first storage path, or to the external storage
            // directory when none are listed.
            if (volume.equals("external_primary")) {
                if (volumes == null || volumes.length < 1)
                    volume = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                else
                    volume = volumes[0];
            } else {
                if (volumes != null) {
                    for (String v : volumes) {
                        // Other volumes take the first storage path that contains the volume name,
                        // e.g. "ABCD-1234" matches "/storage/ABCD-1234".
                        if (v != null && v.lastIndexOf(volume) >= 0) {
                            volume = v;
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(volume))
                    volume = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            // With volume "/storage/emulated/0" and name "a.jpg": path "/" gives
            // "/storage/emulated/0/a.jpg"; "DCIM/" and "DCIM" both give
            // "/storage/emulated/0/DCIM/a.jpg".
            if (result.equals("/"))
                result = volume + "/" + name;
            else if (result.endsWith("/")) {
                result = volume + "/" + result + name;
            } else
                result = volume + "/" + result + "/" + name;
        }
        return result;
    }

    /**
     * Out-of-range positions give null here and false in the two type checks below.
     */
    public String getPathAt(int position) {
        if(position < 0 || position >= items.size())
            return null;
        return items.get(position).path;
    }

    public boolean isPhotoAt(int position) {
        if(position < 0 || position >= items.size())
            return false;
        return (items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
    }

    public boolean isVideoAt(int position) {
        if(position < 0 || position >= items.size())
            return false;
        return (items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder holder, final int position) {
        // Leaves the page unbound if the context has been cleared.
        final Context context = contextRef.get();
        if(context == null)
            return;
        final String path = items.get(position).path;
        boolean unsupportedFile = false;
        // The title is hidden in media store mode; in file mode it is set only when buildFullPath
        // returns a non-empty path.
        if(mediaStoreMode) {
            holder.binding.tvTitle.setVisibility(View.GONE);
        } else {
            final String fullPath = buildFullPath(path);
            if (!TextUtils.isEmpty(fullPath)) {
                holder.binding.tvTitle.setVisibility(View.VISIBLE);
                holder.binding.tvTitle.setText(fullPath);
            }
            // Names carrying the encrypted marker count as unsupported, which later hides the play
            // button.
            unsupportedFile = LockedMediaDb.hasEncryptedMarker(MediaUtils.getFileNameFromPath(path));
        }
        int type = items.get(position).mediaType;
        String mime = items.get(position).mimeType;
        // In file mode the database's type and mime replace the item's own, but only for icon
        // choice; the branches below still test the item's mediaType.
        if(!mediaStoreMode) {
            type = LockedMediaDb.getMediaType(path);
            mime = LockedMediaDb.getMimeType(path);
        }
        // Video, image and audio get fixed icons; any other type gets one from its mime type. The
        // icon is also the Glide placeholder.
        int icon;
        if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            icon = R.drawable.ic_file_video;
        else if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            icon = R.drawable.ic_file_photo;
        else if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)
            icon = R.drawable.ic_file_audio;
        else
            icon = FileTypeUtils.getIconForMimeType(mime);
        holder.binding.imgImageView.setImageResource(icon);
        // Videos, and items whose path carries the encrypted marker, load through Glide into the
        // plain image view.
        if((items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) || LockedMediaDb.hasEncryptedMarker(items.get(position).path)) {
            holder.binding.imgSubsampleView.setVisibility(View.INVISIBLE);
            holder.binding.imgImageView.setVisibility(View.VISIBLE);
            if(mediaStoreMode) {
                Glide.with(context).load(MediaUtils.getMediaUri(Long.parseLong(path))).placeholder(icon).into(holder.binding.imgImageView);
            } else {
                Glide.with(context).load(path).placeholder(icon).into(holder.binding.imgImageView);
            }
        } else if(items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // Image type 17 or -1 from FileTypeUtils goes through Glide; every other image type
            // goes to the subsampling view.
            int imageType = FileTypeUtils.getImageType(items.get(position).mimeType);
            if(imageType == 17 || imageType == -1) {
                holder.binding.imgSubsampleView.setVisibility(View.INVISIBLE);
                holder.binding.imgImageView.setVisibility(View.VISIBLE);
                if (mediaStoreMode) {
                    Glide.with(context).load(MediaUtils.getMediaUri(Long.parseLong(path))).placeholder(icon).into(holder.binding.imgImageView);
                } else {
                    Glide.with(context).load(path).placeholder(icon).into(holder.binding.imgImageView);
                }
            } else {
                // Only one of the two views is visible at a time, so the hidden one cannot cover
                // the shown media.
                holder.binding.imgSubsampleView.setVisibility(View.VISIBLE);
                holder.binding.imgImageView.setVisibility(View.INVISIBLE);
                if (mediaStoreMode) {
                    holder.binding.imgSubsampleView.setImage(ImageSource.uri(MediaUtils.getMediaUri(Long.parseLong(path))));
                } else {
                    holder.binding.imgSubsampleView.setImage(ImageSource.uri(path));
                }
            }
        }
        else if(items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            holder.binding.imgSubsampleView.setVisibility(View.INVISIBLE);
            holder.binding.imgImageView.setVisibility(View.VISIBLE);
            // In media store mode audio shows only the static icon; nothing is loaded.
            if (!mediaStoreMode) {
                Glide.with(context).load(path).placeholder(icon).into(holder.binding.imgImageView);
            }
        } else {
            holder.binding.imgSubsampleView.setVisibility(View.INVISIBLE);
            holder.binding.imgImageView.setVisibility(View.VISIBLE);
            // Types not matched above are treated like audio: the icon alone in media store mode,
            // a Glide load of the path otherwise.
            if(!mediaStoreMode) {
                Glide.with(context).load(path).placeholder(icon).into(holder.binding.imgImageView);
            }
        }
        // The click listener is set again on each bind, and the checkbox image comes from the
        // stored flag, so a reused holder shows the right state.
        if(selectable) {
            holder.binding.imgGalleryCheckbox.setVisibility(View.VISIBLE);
            holder.binding.imgGalleryCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(position, holder, path, v);
                }
            });
            if (items.get(position).selected) {
                holder.binding.imgGalleryCheckbox.setImageResource(R.drawable.ic_checked);
            } else {
                holder.binding.imgGalleryCheckbox.setImageResource(R.drawable.ic_unchecked);
            }
        } else {
            holder.binding.imgGalleryCheckbox.setVisibility(View.INVISIBLE);
        }
        // unsupportedFile is only set in file mode, so every media store video gets a play button.
        if((items.get(position).mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) && !unsupportedFile) {
            holder.binding.playIcon.setVisibility(View.VISIBLE);
            holder.binding.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayClicked(path, v);
                }
            });
        } else {
            holder.binding.playIcon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public PhotoSliderAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        RowGalleryBinding binding = RowGalleryBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new PhotoViewHolder(binding);
    }

    /**
     * Replaces the list and rebinds every page.
     */
    public void setItems(List<PhotoItem> itemList) {
        items = itemList;
        notifyDataSetChanged();
    }

    /**
     * Sets the flag on the first item whose path equals the given one and rebinds; nothing happens
     * when the list is null or no path matches.
     */
    public void updateSelection(String path, boolean selected) {
        if(items == null)
            return;
        for(int i=0; i < items.size(); i++) {
            PhotoItem item = items.get(i);
            if((item.path != null) && (item.path.equals(path))) {
                item.selected = selected;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Has no range check, so callers must pass an index inside the list.
     */
    public boolean isSelectedAt(int pos) {
        return items.get(pos).selected;
    }

    public void setListener(PhotoActionListener l) {
        listener = l;
    }

    static class PhotoViewHolder extends SliderViewAdapter.ViewHolder {
        RowGalleryBinding binding;

        public PhotoViewHolder(RowGalleryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
