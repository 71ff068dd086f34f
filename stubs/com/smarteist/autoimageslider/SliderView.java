// Stand-in for the image slider library's view: the library is not served by the registry here.
// A FrameLayout holding a ViewPager over the SliderViewAdapter and a "page / count" indicator.
// Pages always run from first to last (the app turns looping off).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {
    public interface OnSliderPageListener {
        void onSliderPageChanged(int position);
    }

    private final ViewPager pager;
    private final TextView indicator;
    private OnSliderPageListener pageListener;

    /**
     * Only the constructor used when inflating from a layout exists here; the library also has
     * SliderView(Context) and a constructor taking a style attribute.
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (pageListener != null)
                    pageListener.onSliderPageChanged(position);
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        pager.setAdapter(adapter);
        updateIndicator();
    }

    /** Only the finite mode exists here; the app passes false. */
    public void setInfiniteAdapterEnabled(boolean enabled) {
    }

    public void setCurrentPagePosition(int position) {
        pager.setCurrentItem(position, false);
        updateIndicator();
    }

    public int getCurrentPagePosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPageListener(OnSliderPageListener listener) {
        pageListener = listener;
    }

    /**
     * Returns the TextView that shows "page / count", where the library returns its own dot
     * indicator view.
     */
    public View getPagerIndicator() {
        return indicator;
    }

    public ViewPager getSliderPager() {
        return pager;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        if (animation == SliderAnimations.ZOOMOUTTRANSFORMATION)
            pager.setPageTransformer(false, SliderView::zoomOut);
    }

    /** Pages beside the current one shrink to 85% and fade to half. */
    private static void zoomOut(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.min(1, Math.abs(position)));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }

    private void updateIndicator() {
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        indicator.setText(count == 0 ? "" : (pager.getCurrentItem() + 1) + " / " + count);
    }
}
