/*
 * Splash screen that posts a delayed runnable when it is created. When the runnable fires, it
 * opens whatever target a caller has set and finishes. The target arrives later through
 * setTargetActivity, which can also open it at once. cancelPendingStart and onDestroy drop the
 * pending runnable. startTarget is the one place that opens the target, and it does nothing until
 * a target is set.
 */
package com.cyvelor.common;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyvelor.photovault.R;

/**
 * Shows the logo with a loader, then opens the target activity after START_DELAY_MS and closes.
 * cancelPendingStart stops that start, for when an app-open ad is shown and its owner opens the
 * target itself.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long START_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so removeCallbacks drops exactly the one that was posted.
     */
    private final Runnable startRunnable = this::startTarget;
    private Class<?> targetActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_splash);
        handler.postDelayed(startRunnable, START_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending start so it cannot fire after the screen is gone.
        handler.removeCallbacks(startRunnable);
        super.onDestroy();
    }

    /**
     * Sets the logo and the loader's two colours: the spinning part and its track.
     */
    public void initLoadingView(@DrawableRes int logoRes, @ColorRes int indicatorColorRes, @ColorRes int trackColorRes) {
        ImageView logo = findViewById(R.id.splash_logo);
        logo.setImageResource(logoRes);
        ProgressBar loader = findViewById(R.id.splash_loader);
        loader.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(this, indicatorColorRes)));
        loader.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, trackColorRes)));
    }

    /**
     * startNow opens the target at once; otherwise it is opened when the delay ends.
     */
    public void setTargetActivity(Class<?> target, boolean startNow) {
        targetActivity = target;
        // With startNow false, the target waits for the posted runnable, which runs only once. If
        // the delay has already passed, nothing opens the target until a later call with startNow
        // true.
        if (startNow) {
            handler.removeCallbacks(startRunnable);
            startTarget();
        }
    }

    public void cancelPendingStart() {
        handler.removeCallbacks(startRunnable);
    }

    private void startTarget() {
        // If no target is set yet when the delay ends, the screen stays. isFinishing stops a
        // second start once finish has been called.
        if (targetActivity == null || isFinishing())
            return;
        startActivity(new Intent(this, targetActivity));
        finish();
    }
}
