// Stand-in for the ad SDK's AdSize: the SDK with the API this app calls is not served by the
// registry here, and a real one could not run without the maker's ad account. No ad is ever
// served, so an adaptive banner size asks for no height: the app reserves no empty band.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Height is always 0 here; the SDK works out a height from the screen.
        return new AdSize(widthDp, 0);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
