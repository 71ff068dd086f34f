/*
 * Builds a media viewer from the gallery layout: a finite slider of PhotoSliderAdapter pages and,
 * when selection is enabled, a horizontal strip of chosen items backed by SelectedPhotosAdapter.
 * The caller places getView in its screen. It reads the shown page through getCurrentPosition and
 * the path and type helpers, and pushes selection changes in through updateSelection and
 * updateSelectedList. Page changes reach the action listener as onPageChanged without a position,
 * so the listener reads it back with getCurrentPosition.
 */
package com.cyvelor.photovault.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.R;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.List;

public class GalleryView {
    SliderView slider;
    PhotoSliderAdapter adapter;
    SelectedPhotosAdapter selectedAdapter;
    boolean showSelected;
    Context context;
    PhotoSliderAdapter.PhotoActionListener listener;
    private View view;
    public static final String TAG = "com.cyvelor.photovault.gallery.e";

    public GalleryView(Context ctx, PhotoSliderAdapter.PhotoActionListener actionListener, SelectedPhotosAdapter.SelectedListener selectedListener, List<PhotoSliderAdapter.PhotoItem> itemList, List<String> selectedList, boolean hasMediaStore, int startPosition, boolean selectable) {
        listener = actionListener;
        context = ctx;
        // Inflated with no parent, so the caller must attach the returned view itself.
        view = LayoutInflater.from(ctx).inflate(R.layout.gallery_layout, null);
        slider = view.findViewById(R.id.result_gallery);
        slider.getPagerIndicator().setClickable(false);
        adapter = new PhotoSliderAdapter(ctx, itemList, hasMediaStore, selectable);
        adapter.setListener(actionListener);
        slider.setSliderAdapter(adapter);
        // Keeps the slider finite, and its current position is passed unchanged as an index into
        // the adapter's item list by the getters below.
        slider.setInfiniteAdapterEnabled(false);
        // Set after the adapter is attached, so the start page can be chosen from its pages.
        slider.setCurrentPagePosition(startPosition);
        slider.setCurrentPageListener(new SliderView.OnSliderPageListener() {
            @Override
            public void onSliderPageChanged(int pos) {
                notifyPageChanged(actionListener,pos);
            }
        });
        slider.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        RecyclerView recyclerViewSelected = view.findViewById(R.id.selected_list);
        recyclerViewSelected.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        // Create adapter for selected photos
        if(selectable) {
            selectedAdapter = new SelectedPhotosAdapter(ctx, selectedListener, selectedList, hasMediaStore);
            recyclerViewSelected.setAdapter(selectedAdapter);
        } else {
            // INVISIBLE rather than GONE, so the strip still takes its space in the layout.
            recyclerViewSelected.setVisibility(View.INVISIBLE);
        }
        // selectedAdapter stays null when this is false, so updateSelectedList may only be called
        // while isSelectedListShown returns true.
        showSelected = selectable;
    }

    /**
     * Returns null when the slider position is outside the item list, for example when the list is
     * empty.
     */
    public String getCurrentPath() {
        return adapter.getPathAt(getCurrentPosition());
    }

    public boolean isPhotoAtCurrent() {
        return adapter.isPhotoAt(getCurrentPosition());
    }

    public boolean isVideoAtCurrent() {
        return adapter.isVideoAt(getCurrentPosition());
    }

    /**
     * Refreshes the slider's pager adapter, then sets the matching item's flag by path;
     * PhotoSliderAdapter.updateSelection notifies again itself when the path is found.
     */
    public void updateSelection(String path, boolean selected) {
        slider.getSliderPager().getAdapter().notifyDataSetChanged();
        adapter.updateSelection(path, selected);
    }

    /**
     * The page position is not passed on; listeners call getCurrentPosition instead.
     */
    private static void notifyPageChanged(PhotoSliderAdapter.PhotoActionListener l, int pos) {
        l.onPageChanged();
    }

    public static GalleryView create(PhotoSliderAdapter.PhotoActionListener listener, SelectedPhotosAdapter.SelectedListener selectedListener, Context ctx, List<PhotoSliderAdapter.PhotoItem> itemList, List<String> selectedList, boolean hasMediaStore, int position, boolean selectable) {
        return new GalleryView(ctx, listener, selectedListener, itemList, selectedList, hasMediaStore, position, selectable);
    }

    public int getCurrentPosition() {
        return slider.getCurrentPagePosition();
    }

    public View getView(){
        return view;
    }

    public boolean isSelectedListShown() {
        return showSelected;
    }

    /**
     * Adds or removes the path in the strip; needs the view to have been built with selectable
     * true.
     */
    public void updateSelectedList(String path, boolean selected) {
        selectedAdapter.updateSelected(path, selected);
    }
}
