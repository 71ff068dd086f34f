// Stand-in for the ad SDK's AdError: the SDK with the API this app calls is not served by the
// registry here, and a real one could not run without the maker's ad account.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getCode, getMessage and getDomain getters.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
