package com.cyvelor.photovault;

import com.cyvelor.photovault.lock.PasswordStore;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The device's shared storage, which Robolectric leaves without a volume. */
public final class TestDevice {
    private TestDevice() {
    }

    public static File addStorage() {
        File root = ShadowEnvironment.addExternalDir("emulated");
        // Robolectric keeps this folder from test to test: each test starts on empty storage.
        deleteContents(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /** PasswordStore caches the preferences of the application it first saw; each test has a new one. */
    public static void forgetPasswordStore() throws ReflectiveOperationException {
        java.lang.reflect.Field cached = PasswordStore.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
