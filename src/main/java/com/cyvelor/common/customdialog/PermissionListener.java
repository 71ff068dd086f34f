/*
 * Callback pair for a permission prompt: one method for allow and one for deny.
 */
package com.cyvelor.common.customdialog;

import android.view.View;

/**
 * Receives the answer of SimplePermissionDialogFragment, with its request code and root view.
 */
public interface PermissionListener
{
	void onAllow(int requestCode, View root);

	void onDeny(int requestCode, View root);
}
