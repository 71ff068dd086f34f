// Stand-in for the ad SDK's AdRequest: the SDK with the API this app calls is not served by the
// registry here, and a real one could not run without the maker's ad account. Carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * No setters, unlike the SDK's Builder.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
