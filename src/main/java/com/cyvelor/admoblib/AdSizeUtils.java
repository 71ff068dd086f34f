/*
 * Works out an anchored adaptive banner size from the container's width in dp, using the banner
 * size the Mobile Ads SDK gives for the current orientation.
 */
package com.cyvelor.admoblib;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

public class AdSizeUtils {

    /**
     * Anchored adaptive banner size for the container's width in dp. A container not laid out yet
     * (width 0) counts as the full display width.
     */
    public static AdSize getAdaptiveBannerSize(Activity activity, ViewGroup container) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthPixels = container.getWidth();
        if (widthPixels == 0f)
            widthPixels = metrics.widthPixels;
        // Pixels are divided by density and truncated: a 1080 px container at density 2.75 gives
        // 392 dp.
        int adWidth = (int) (widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
