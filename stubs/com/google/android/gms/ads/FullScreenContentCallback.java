// Stand-in for the ad SDK's FullScreenContentCallback: the SDK with the API this app calls is not
// served by the registry here, and a real one could not run without the maker's ad account. Never
// called here, since no full-screen ad is ever shown.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
