// Stand-in for the ad SDK's LoadAdError: the SDK with the API this app calls is not served by the
// registry here, and a real one could not run without the maker's ad account. Every ad load in
// these stand-ins ends with one of these.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
