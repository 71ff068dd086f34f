/*
 * Splash screen built on the shared SplashActivity. After the parent setup it shows the app logo
 * in the loading view, using the default loader color for both color arguments, and sets a fixed
 * background color on the loading parent.
 */
package com.cyvelor.photovault;

import android.os.Bundle;
import android.view.View;

import com.cyvelor.common.SplashActivity;

public class MainSplashActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoadingView(R.mipmap.photo_vault_logo,
                R.color.loader_default_color,
                R.color.loader_default_color);
        View loadingParent = findViewById(R.id.loading_parent);
        loadingParent.setBackgroundColor(724285);
    }
}
