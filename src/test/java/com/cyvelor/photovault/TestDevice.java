package com.cyvelor.photovault;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The device's shared storage, which Robolectric leaves without a volume. */
public final class TestDevice {
    private TestDevice() {
    }

    public static File addStorage() {
        File root = ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }
}
