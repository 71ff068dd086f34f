/*
 * Creates the single AppOpenManager when the process starts, before any activity, and keeps it in
 * a field for the life of the process.
 */
package com.cyvelor.photovault;

import android.app.Application;

/**
 * Application class named in the manifest. Creating the AppOpenManager registers its activity
 * and process lifecycle callbacks, so it follows the app from the first activity on.
 */
public class PhotoVaultApplication extends Application {
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        appOpenManager = new AppOpenManager(this);
    }
}
