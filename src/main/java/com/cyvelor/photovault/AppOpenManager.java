package com.cyvelor.photovault;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyvelor.common.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the flag is shared by every instance. It is set only once the ad is on screen and
     * cleared on dismiss.
     */
    private static boolean isShowingAd;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final PhotoVaultApplication application;
    private Activity currentActivity;

    private long loadTime = 0;

    /**
     * Activity callbacks keep currentActivity current. The process observer makes onStart run when
     * the whole app comes to the foreground.
     */
    public AppOpenManager(PhotoVaultApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Request an ad. */
    public void loadAd() {
        // Do not load an ad if an unused one is still available.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Store both the ad and its load time before trying to show it, because
                        // isAdAvailable checks both.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                        // Ads are shown only over a SplashActivity, so a load that finishes after
                        // the splash is gone stays cached.
                        AppOpenManager.this.showAdIfAvailable();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On the splash screen, continue to the main screen.
                        if (AppOpenManager.this.currentActivity != null &&
                                AppOpenManager.this.currentActivity instanceof SplashActivity) {
                            ((SplashActivity)AppOpenManager.this.currentActivity).cancelPendingStart();
                            // Without an ad the splash goes straight to MainActivity and closes,
                            // so the user is not left on it.
                            AppOpenManager.this.currentActivity.startActivity(new Intent(AppOpenManager.this.currentActivity, MainActivity.class));
                            AppOpenManager.this.currentActivity.finish();
                        }
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(this.application, "YOUR_APP_OPEN_AD_UNIT_ID", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            // Captured once so the callbacks below act on the splash that showed the ad, even if
            // currentActivity changes later.
            final Activity current = this.currentActivity;
            if (current == null || !(current instanceof SplashActivity))
                return;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            // The ad is already cleared, so this reload is not skipped by the
                            // availability check in loadAd.
                            AppOpenManager.this.loadAd();

                            // Only the captured splash is forwarded to MainActivity; other
                            // activities stay where they are.
                            if (current != null && current instanceof SplashActivity) {
                                current.startActivity(new Intent(application, MainActivity.class));
                                current.finish();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad that failed is dropped, so loadAd fetches a new one.
                            AppOpenManager.this.appOpenAd = null;
                            AppOpenManager.this.loadAd();

                            if (current != null && current instanceof SplashActivity) {
                                current.startActivity(new Intent(application, MainActivity.class));
                                current.finish();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show() so that no show event is missed.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(this.currentActivity);
            ((SplashActivity)current).cancelPendingStart();
        } else {
            // With no ad to show, the splash keeps MainActivity as its target. onAdLoaded calls
            // back here once the load completes.
            if (this.currentActivity != null && this.currentActivity instanceof SplashActivity) {
                ((SplashActivity)currentActivity).setTargetActivity(MainActivity.class, false);
            }
            loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The target is set on every splash start, before any ad callback can run for it.
        currentActivity = activity;
        if (activity != null && activity instanceof SplashActivity)
            ((SplashActivity)activity).setTargetActivity(MainActivity.class, false);
    }

    /** Creates and returns ad request. */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Checks whether the ad was loaded less than the given number of hours ago. */
    private boolean isLoadTimeWithin(long numHours) {
        // Example: four hours is 3600000 * 4 = 14400000 ms, so an ad loaded 14400001 ms ago counts
        // as expired.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // An ad counts as usable only if it exists and was loaded less than four hours ago.
        return appOpenAd != null && isLoadTimeWithin(4);
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // This fires on process start and on each return from background, not on every activity
        // start.
        showAdIfAvailable();
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This clears the reference no matter which activity was destroyed.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}
