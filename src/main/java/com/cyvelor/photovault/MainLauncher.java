/*
 * Empty class kept by @Keep; MainActivity enables or disables its component to restore the normal
 * launcher entry.
 */
package com.cyvelor.photovault;

import androidx.annotation.Keep;

@Keep
public class MainLauncher {
}
