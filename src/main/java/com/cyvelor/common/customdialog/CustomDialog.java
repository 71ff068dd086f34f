/*
 * Thin builder around the AppCompat AlertDialog.Builder. Each setter passes its value on and
 * returns this for chaining, and create returns the built dialog without showing it.
 */
package com.cyvelor.common.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog showing a custom view above its buttons.
 */
public class CustomDialog
{
	public static class Builder
	{
		private final AlertDialog.Builder builder;

		/**
		 * The activity is the dialog's context, so the activity's theme styles the dialog.
		 */
		public Builder(Activity activity)
		{
			builder = new AlertDialog.Builder(activity);
		}

		public Builder setView(View view)
		{
			builder.setView(view);
			return this;
		}

		/**
		 * Every mode shows the view above the buttons.
		 */
		public Builder setMode(int mode)
		{
			// The mode argument is neither read nor stored.
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			builder.setNegativeButton(textId, listener);
			return this;
		}

		public Dialog create()
		{
			return builder.create();
		}
	}
}
