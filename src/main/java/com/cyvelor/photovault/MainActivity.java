/*
 * Home screen of the vault. It shows a two-column grid menu built by MainMenuAdapter, a navigation
 * drawer, a toolbar icon that opens settings, and a banner ad loaded once its container is laid
 * out. ensurePasswordSet gates the lock screen and enabling the disguise by sending the user to
 * password setup when the number password or security question is missing. The disguise toggle
 * enables one of the MainLauncher and CalculatorLauncher components and disables the other, and
 * stores the choice in preferences. The back key opens an exit dialog that resets the last login
 * time before finishing.
 */
package com.cyvelor.photovault;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.admoblib.AdSizeUtils;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.materialdlg.CommonDialogs;
import com.cyvelor.photovault.dialogs.DialogFactory;
import com.cyvelor.photovault.lock.NumberLoginActivity;
import com.cyvelor.photovault.lock.PasswordStore;
import com.cyvelor.photovault.lock.PatternLoginActivity;
import com.cyvelor.photovault.lock.SetNumberPasswordActivity;
import com.cyvelor.photovault.model.MediaConstants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import util.VersionUtils;

import kotlin.Unit;

public class MainActivity extends LanguageActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    public static final String APP_OPEN_AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    /**
     * Static flag. Within this class it is only ever cleared, in onDestroy.
     */
    public static boolean sIsRunning = false;
    MainMenuAdapter menuAdapter;
    AdView adView;
    ViewGroup bannerContainer;

    /**
     * Enables MainLauncher and disables CalculatorLauncher, leaving one launcher component
     * enabled. DONT_KILL_APP keeps the process running while the components change.
     */
    private Unit showMainLauncher(MaterialDialog dialog) {
        AppPreferences.setCalculatorDisguise(this, false);
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(getPackageName(), com.cyvelor.photovault.MainLauncher.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(getPackageName(), com.cyvelor.photovault.CalculatorLauncher.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        return Unit.INSTANCE;
    }

    /**
     * Mirror of showMainLauncher: the calculator component is enabled and the main one disabled.
     */
    private Unit showCalculatorLauncher(MaterialDialog dialog) {
        AppPreferences.setCalculatorDisguise(this, true);
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(getPackageName(), com.cyvelor.photovault.MainLauncher.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(getPackageName(), com.cyvelor.photovault.CalculatorLauncher.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        return Unit.INSTANCE;
    }

    /**
     * Sets the last login time to 0 before finishing.
     */
    private Unit onExitConfirmed(MaterialDialog dialog) {
        AppPreferences.setLastLoginTime(this, 0);
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Builds a new AdView on each call. removeAllViews keeps only one ad view in the container.
     * The adaptive size is measured from the container, and the minimum height reserves that space
     * before the ad arrives.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        final AdSize adSize = AdSizeUtils.getAdaptiveBannerSize(this, bannerContainer);
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Keep min height
        bannerContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    private void setupBanner() {
        bannerContainer = findViewById(R.id.bannerContainer);
        // post delays the ad load until the container has been laid out, so the adaptive size can
        // use its real width.
        bannerContainer.post(this::onBannerReady);
    }

    /**
     * Returns true only when both the number password and the security question are non-empty.
     * Otherwise it marks password setup as in progress, opens SetNumberPasswordActivity and
     * returns false. When only the question is missing, it stores an empty question first.
     */
    public static boolean ensurePasswordSet(Context context) {
        String password = PasswordStore.getNumberPassword(context);

        if (password == null || password.length() == 0) {
            PasswordStore.setPwdInStep(context, true);
            context.startActivity(new Intent(context, SetNumberPasswordActivity.class));
            return false;
        }
        else {
            String question = PasswordStore.getSecurityQuestion(context);
            if (question == null || question.length() == 0) {
                // History password, set a empty question and trigger it
                PasswordStore.setPwdInStep(context, true);
                PasswordStore.setSecurityQuestion(context, "");
                context.startActivity(new Intent(context, SetNumberPasswordActivity.class));
                return false;
            }
        }
        return true;
    }

    public void openImages() {
        Intent intent = new Intent(this, VideoImageActivity.class);
        intent.putExtra("key_fragment_filter", MediaConstants.MediaFilter.ONLY_IMAGES.toString());
        startActivity(intent);
    }

    public void openVideos() {
        Intent intent = new Intent(this, VideoImageActivity.class);
        intent.putExtra("key_fragment_filter", MediaConstants.MediaFilter.ONLY_VIDEOS.toString());
        startActivity(intent);
    }

    public void openLockScreen() {
        if (!ensurePasswordSet(this))
            return;

        Intent intent;
        String pattern = PasswordStore.getPatternPassword(this);
        // Number login is used unless pattern login is the default and a non-empty pattern is
        // stored.
        if (!PasswordStore.isDefaultPatternLogin(this) || pattern == null || pattern.length() <= 0)
            intent = new Intent(this, NumberLoginActivity.class);
        else
            intent = new Intent(this, PatternLoginActivity.class);

        // NEW_TASK is needed because the activity is started from the application context rather
        // than from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Loads the AsyncTask class here on the main thread. Any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        setContentView(R.layout.activity_main);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        Drawable drawable = toolbar.getNavigationIcon();
        // The toolbar must define a navigation icon, because the drawable is tinted with no null
        // check.
        drawable.setTint(getResources().getColor(R.color.title_text_color));
        toolbar.setNavigationOnClickListener(v -> MainActivity.this.openOptions(v));
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        boolean ratePrompt = false;
        int enterCount = AppPreferences.getEnterMainCount(this);
        // The review prompt shows when the count modulo 10 is 5 and reviews are enabled. In that
        // case the count is not incremented, so it stays at 5. For example, a count of 5 prompts
        // and stays 5, while a count of 7 becomes 8.
        if ((enterCount % 10) == 5 && AppPreferences.isPromptReview(this)) {
            ratePrompt = true;
        } else {
            AppPreferences.setEnterMainCount(this, enterCount + 1);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives the same layout manager used by the RecyclerView, plus the
        // rate-prompt decision.
        menuAdapter = new MainMenuAdapter(this, gridLayoutManager, ratePrompt);
        recyclerView.setAdapter(menuAdapter);

        setupNothing();

        // Collapses the app bar when the menu contains a rate item.
        if (menuAdapter.hasRateItem()) {
            AppBarLayout bar = findViewById(R.id.appbar_layout);
            bar.setExpanded(false);
        }

        // On versions that need the manage-storage permission, the dialog is shown on each create
        // until it is granted.
        if (VersionUtils.needsManageStorage()) {
            if (!Environment.isExternalStorageManager()) {
                DialogFactory.showManageStoragePermissionDialog(this);
            }
        }

        setupBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner AdView if it was created.
        if (adView != null)
            adView.destroy();

        sIsRunning = false;
    }

    public void openAudio() {
        Intent intent = new Intent(this, SelectAudioActivity.class);
        startActivity(intent);
    }

    public void openFiles() {
        Intent intent = new Intent(this, SelectFileActivity.class);
        startActivity(intent);
    }

    public void openScan() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the back key is consumed, and it opens the exit confirmation. Other keys return
        // false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            CommonDialogs.showExitDialog(this, this::onExitConfirmed);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showDisableDisguiseDialog() {
        DialogFactory.showRestartHint(this, false, this::showMainLauncher);
    }

    public void showEnableDisguiseDialog() {
        // Enabling the disguise requires a complete password setup first, while disabling it does
        // not.
        if (!ensurePasswordSet(this))
            return;

        DialogFactory.showRestartHint(this, true, this::showCalculatorLauncher);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Always returns true, so any item counts as selected, including ones with no case.
        switch (item.getItemId()) {
            case R.id.nav_menu_share:
                VersionUtils.shareApp(this);
                break;
            case R.id.nav_menu_feedback:
                VersionUtils.sendFeedback(this, "feedback@developer.example");
                break;
            case R.id.nav_menu_about:
                VersionUtils.showAboutDialog(this, "Example Developer", "feedback@developer.example");
                break;
            case R.id.nav_menu_change_language:
                CommonDialogs.showLanguageDialog(this);
                break;
            case R.id.nav_menu_privacy_policy:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://privacy-policy.example/photo-vault-privacy-policy.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
                break;

        }
        return true;
    }

    private void openOptions(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void onBannerReady() {
        loadBannerAd();
    }

    private void setupNothing() {

    }
}
