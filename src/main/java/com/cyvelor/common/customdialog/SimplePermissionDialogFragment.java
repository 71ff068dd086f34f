/*
 * Shows a permission prompt whose body is a PermissionView, which holds a title, an app name, an
 * app icon and a looping touch animation. It reports the user's answer to a PermissionListener as
 * onAllow or onDeny, passing the request code and the view. newInstance fills the fields from a
 * Bundle and attaches the listener. onCreateDialog makes the host activity the listener when none
 * is reachable, and reloads the fields from the bundle that onSaveInstanceState writes under the
 * same keys. The positive button, the negative button and the back key each notify the listener
 * first and then release the view's animation, so no delayed restart stays posted.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.cyvelor.photovault.R;

import java.lang.ref.SoftReference;

public class SimplePermissionDialogFragment extends DialogFragment
{
	private final static String KEY_ID = "dlg_id";
	private final static String KEY_TEXT = "dlg_text";
	private final static String KEY_APP_NAME = "dlg_app_name";
	private final static String KEY_ICON_ID = "dlg_icon_id";
	/**
	 * Held through a SoftReference, so a callback is skipped once the reference has been cleared;
	 * onCreateDialog then rebinds to the activity if it implements PermissionListener.
	 */
	SoftReference<PermissionListener> listenerRef;
	int iconId;
	String text, appName;
	protected int requestCode;
	/**
	 * Setting either button field to -1 leaves that button out of the dialog.
	 */
	protected int positiveButtonText = R.string.common_dialog_ok;
	protected int negativeButtonText = R.string.common_dialog_cancel;

	PermissionView permissionView;
	
	public static SimplePermissionDialogFragment newInstance(int requestCode, String text, String appName, int iconId, PermissionListener listener)
	{
		Bundle args = new Bundle();
		args.putInt(KEY_ID, requestCode);
		args.putString(KEY_TEXT, text);
		args.putString(KEY_APP_NAME, appName);
		args.putInt(KEY_ICON_ID, iconId);

		SimplePermissionDialogFragment dlg = new SimplePermissionDialogFragment();
		// The bundle is only read into fields here and never attached as fragment arguments. After
		// recreation, the fields come back only from the saved state reloaded in onCreateDialog.
		dlg.restoreArgs(args);
		dlg.setListener(listener);
		return dlg;
	}
	
	void restoreArgs(Bundle args)
	{
		requestCode = args.getInt(KEY_ID);
		text = args.getString(KEY_TEXT);
		appName = args.getString(KEY_APP_NAME);
		iconId = args.getInt(KEY_ICON_ID);
	}
	
	@NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
        // Covers a fragment the system recreated, where setListener was never called, and a
        // listener whose soft reference was cleared.
        if ((listenerRef == null || listenerRef.get() == null) && getActivity() instanceof PermissionListener)
        {
            this.listenerRef = new SoftReference<>((PermissionListener) getActivity());
        }

        if (savedInstanceState != null)
        	restoreArgs(savedInstanceState);

        // Built after restoreArgs, so a recreated dialog shows the restored text, app name and
        // icon.
        permissionView = new PermissionView(getContext(), text, appName, iconId);

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
        		.setView(permissionView.getRootView())
        		.setMode(2)
        		;
        if (positiveButtonText != -1)
        {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int id)
	                {
	                    if (listenerRef != null && listenerRef.get() != null)
	                        listenerRef.get().onAllow(requestCode, permissionView != null ? permissionView.rootView : null);
	                    // Released only after the listener has had the view. Nulling the field
	                    // means any later path passes a null view and skips a second release.
	                    if (permissionView != null) {
							permissionView.release();
							permissionView = null;
						}
	                }
	            });
        }
        if (negativeButtonText != -1)
        {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int id)
	                {
                        if (listenerRef != null && listenerRef.get() != null)
                            listenerRef.get().onDeny(requestCode, permissionView != null ? permissionView.rootView : null);
	                    if (permissionView != null) {
	                        permissionView.release();
	                        permissionView = null;
	                    }
	                }
	            });
        }
        Dialog dialog = builder.create();
        // the back key counts as a denial
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onDeny(requestCode, permissionView != null ? permissionView.rootView : null);
				if (permissionView != null) {
					permissionView.release();
					permissionView = null;
				}
                dialogInterface.dismiss();
            }
            // Only the back key is consumed, closing the dialog through the dismiss above; other
            // keys still reach the buttons.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        // An outside tap cannot close the dialog without the listener hearing an answer.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		saveArgs(savedInstanceState);
	}
	
	void saveArgs(Bundle args)
	{
		args.putInt(KEY_ID, requestCode);
		args.putString(KEY_TEXT, text);
		args.putString(KEY_APP_NAME, appName);
		args.putInt(KEY_ICON_ID, iconId);
	}

	void setListener(PermissionListener listener)
	{
		this.listenerRef = new SoftReference<PermissionListener>(listener);
	}

	/**
	 * Builds the dialog body and runs the animated drawable in a loop, with a pause between runs,
	 * until release is called.
	 */
	class PermissionView {
		View rootView;
		AppCompatImageView animImage;
		AnimatedVectorDrawableCompat animDrawable;
		public PermissionView(Context context, String text, String appName, int iconId) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent, so the dialog builder places the root view, and layout
			// params declared on the root in XML are not applied.
			rootView = inflater.inflate(R.layout.simple_permission_layout, null);
			TextView textView = rootView.findViewById(R.id.permission_title);
			textView.setText(text);
			textView = rootView.findViewById(R.id.app_name);
			textView.setText(appName);
			animImage = rootView.findViewById(R.id.anim_image);
			AppCompatImageView icon = rootView.findViewById(R.id.app_icon);
			icon.setImageResource(iconId);
			animDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_open_anim);
			animImage.setImageDrawable(animDrawable);
			// restart the animation one second after it ends
			animDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					// After release sets animImage to null, an ending run posts no further
					// restart.
					if (animImage != null)
						animImage.postDelayed(animationRunner, 1000);
				}
			});
			animDrawable.start();
		}

		/**
		 * Posted 1000 ms after each run ends, which gives a one-second pause between loops.
		 */
		Runnable animationRunner = new Runnable() {
			@Override
			public void run() {
				if (animDrawable != null)
					animDrawable.start();
			}
		};

		public void release() {
			// The pending restart is removed before animImage is dropped, because the runnable can
			// only be cancelled through the view it was posted on.
			if (animImage != null) {
				animImage.removeCallbacks(animationRunner);
				animImage = null;
			}
			if (animDrawable != null) {
				// The drawable is stopped, stripped of its callback and dropped only while it is
				// running. During the pause between loops, only the pending restart is removed.
				if (animDrawable.isRunning()) {
					animDrawable.clearAnimationCallbacks();
					animDrawable.stop();
					animDrawable = null;
				}
			}
		}

		public View getRootView() {
			return rootView;
		}
	}
}
