/*
 * Builds the main screen's grid of menu rows and turns a tap on a button row into a
 * storage-permission request, followed by a call into the hosting activity. The constructor fills
 * the item list once, optionally with a full-width rate prompt first, and installs a span lookup
 * that reads the same list. A button tap goes through requestFeaturePermission, whose PermissionX
 * callback reaches openFeature only when every requested permission is granted. The rate row's
 * three choices update preferences and remove that row. Every handler reads the activity through a
 * soft reference and does nothing once it has been cleared.
 */
package com.cyvelor.photovault;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.dialogs.DialogFactory;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import util.VersionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, so list positions are adapter positions; any change to the list must
     * be paired with a notify call, as removeItem does.
     */
    List<MainMenuItem> items;
    /**
     * The garbage collector may clear a soft reference, so every use fetches the activity and
     * returns early on null.
     */
    SoftReference<MainActivity> activityRef;

    public MainMenuAdapter(MainActivity activity, GridLayoutManager gridLayoutManager, boolean showRateUs) {
        activityRef = new SoftReference<>(activity);
        items = new ArrayList<>();
        // Added first so that it sits at position 0, which the span lookup relies on to give it
        // the full row width.
        if (showRateUs) {
            items.add(new MainMenuItem(MainMenuItem.MainMenuAction.RATE_5_STARS, -1, -1, -1));
        }
        items.add(new MainMenuItem(MainMenuItem.MainMenuAction.LOCK_IMAGES,
                R.drawable.ic_media, R.string.choose_photos_to_hide));
        items.add(new MainMenuItem(MainMenuItem.MainMenuAction.LOCK_VIDEOS,
                R.drawable.ic_videos, R.string.choose_videos_to_hide));
        items.add(new MainMenuItem(MainMenuItem.MainMenuAction.LOCK_AUDIOS,
                R.drawable.ic_audios, R.string.choose_audios));
        items.add(new MainMenuItem(MainMenuItem.MainMenuAction.CHOOSE_FILES,
                R.drawable.ic_document, R.string.choose_files));
        items.add(new MainMenuItem(MainMenuItem.MainMenuAction.LOCKED_FILES,
                R.drawable.ic_locked_files, R.string.hidden_files));
        // Only one of the two disguise rows is added, chosen from the stored preference at
        // construction time; nothing here rebuilds the list if the preference changes later.
        if (AppPreferences.isCalculatorDisguiseEnabled(activity)) {
            items.add(new MainMenuItem(MainMenuItem.MainMenuAction.DISABLE_CALCULATOR_DISGUISE,
                    R.drawable.ic_calculator_disguise, R.string.disable_calculator_disguise));
        } else {
            items.add(new MainMenuItem(MainMenuItem.MainMenuAction.ENABLE_CALCULATOR_DISGUISE,
                    R.drawable.ic_calculator_disguise, R.string.enable_calculator_disguise));
        }
        // Installed after the list is filled; the lookup reads the list again on every layout
        // pass.
        configureSpanSize(gridLayoutManager);
    }

    /**
     * Holds the rate row's three text buttons; their listeners are attached in onBindViewHolder.
     */
    static class RateViewHolder extends RecyclerView.ViewHolder {
        RateViewHolder(View itemView) {
            super(itemView);
            maybeLaterView = itemView.findViewById(R.id.tv_maybe_later);
            noThanksView = itemView.findViewById(R.id.tv_no_thanks);
            actionView = itemView.findViewById(R.id.tv_action);
        }

        TextView maybeLaterView, noThanksView, actionView;
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView iconView;
        TextView titleView, subtitleView;

        ButtonViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_main_button);
            titleView = itemView.findViewById(R.id.tv_main_button);
            subtitleView = itemView.findViewById(R.id.tv_second_main_button);
        }
    }

    /**
     * Every button row tap goes through the same permission request before its feature opens.
     */
    private void onItemClick(MainMenuItem item, View view) {
        requestFeaturePermission(item.action);
    }

    @Override
    public int getItemViewType(int position) {
        MainMenuItem item = items.get(position);
        // 1: rate-us row, 0: regular button row
        if (item.getAction() == MainMenuItem.MainMenuAction.RATE_5_STARS) {
            return 1;
        }
        return 0;
    }

    private void onNoThanksClick(View view) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Clears the review-prompt preference, then drops the row from the list and the grid.
        suppressRatePrompt(activity);
        removeItem(MainMenuItem.MainMenuAction.RATE_5_STARS);
    }

    private void onMaybeLaterClick(View view) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Adds one to the stored count (for example, 3 becomes 4) and leaves the review-prompt
        // flag untouched, so only this row is dismissed.
        int count = AppPreferences.getEnterMainCount(activity);
        AppPreferences.setEnterMainCount(activity, ++count);
        removeItem(MainMenuItem.MainMenuAction.RATE_5_STARS);
    }

    private void onRateNowClick(View view) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        rateAppAndStopPrompt(activity);
        removeItem(MainMenuItem.MainMenuAction.RATE_5_STARS);
    }

    void rateAppAndStopPrompt(Context context) {
        VersionUtils.rateApp(context);
        AppPreferences.setPromptReview(context, false);
    }

    void suppressRatePrompt(Context context) {
        AppPreferences.setPromptReview(context, false);
    }

    /**
     * Removes only the first row whose action matches and notifies that index; the break also
     * stops the loop from reading indices that shifted after the removal. With no match, the list
     * and the view are left unchanged.
     */
    void removeItem(MainMenuItem.MainMenuAction action) {
        for (int i = 0; i < items.size(); i++) {
            MainMenuItem item = items.get(i);
            if (item.action == action) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    void requestFeaturePermission(final MainMenuItem.MainMenuAction action) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // On API 30 (R) and above, only read access is requested, and all-files access is checked
        // separately once it is granted. Below that, read and write are requested and the feature
        // opens as soon as both are granted. In either branch, a denial leads to no further
        // action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) -> showPermissionRationale(activity, scope, deniedList))
                    .request((allGranted, grantedList, deniedList) -> onStoragePermissionResult(activity, action, allGranted, grantedList, deniedList));
        } else {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList) -> showStorageRationale(activity, scope, deniedList))
                    .request((allGranted, grantedList, deniedList) -> onPermissionResult(action, allGranted, grantedList, deniedList));
        }
    }

    private void onPermissionResult(MainMenuItem.MainMenuAction action, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            openFeature(action);
        }
    }

    private void onStoragePermissionResult(MainActivity activity, MainMenuItem.MainMenuAction action, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            // Even with read access granted, the feature opens only when the app is the external
            // storage manager; otherwise the manage-storage dialog is shown and the tap ends
            // there.
            if (!Environment.isExternalStorageManager()) {
                DialogFactory.showManageStoragePermissionDialog(activity);
            } else {
                openFeature(action);
            }
        }
    }

    /**
     * Maps each action to its activity call. RATE_5_STARS does nothing here because that row's
     * taps go to its own listeners.
     */
    private void openFeature(MainMenuItem.MainMenuAction action) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        switch (action) {
            case LOCK_IMAGES:
                activity.openImages();
                break;
            case LOCK_VIDEOS:
                activity.openVideos();
                break;
            case LOCK_AUDIOS:
                activity.openAudio();
                break;
            case SCAN_FILES:
                activity.openScan();
                break;
            case CHOOSE_FILES:
                activity.openFiles();
                break;
            case LOCKED_FILES:
                activity.openLockScreen();
                break;
            case ENABLE_CALCULATOR_DISGUISE:
                activity.showEnableDisguiseDialog();
                break;
            case DISABLE_CALCULATOR_DISGUISE:
                activity.showDisableDisguiseDialog();
                break;
            case RATE_5_STARS:
                break;
        }
    }

    /**
     * Shows PermissionX's reason dialog for the denied permissions, with the shared rationale text
     * and an OK button.
     */
    private static void showPermissionRationale(MainActivity activity, ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, activity.getResources().getString(R.string.common_permission_rational),
                activity.getResources().getString(R.string.common_dialog_ok));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // View type 0 gets the button layout and any other type gets the rate layout, matching the
        // values from getItemViewType.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.row_main_button, parent, false);
            return new ButtonViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.row_rate_us, parent, false);
            return new RateViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MainMenuItem item = items.get(position);
        if (holder instanceof ButtonViewHolder) {
            ButtonViewHolder vh = (ButtonViewHolder) holder;
            // Listeners are set on every bind because holders are reused for other positions; each
            // lambda captures this position's item.
            vh.itemView.setOnClickListener(v -> onItemClick(item, v));
            vh.iconView.setImageResource(item.iconRes);
            vh.titleView.setText(item.titleRes);
            // -1 marks a missing subtitle. Every button row built by the constructor uses the
            // three-argument MainMenuItem constructor, so its subtitle is hidden.
            if (item.subtitleRes == -1) {
                vh.subtitleView.setVisibility(View.GONE);
            } else {
                vh.subtitleView.setVisibility(View.VISIBLE);
                vh.subtitleView.setText(item.subtitleRes);
            }
        } else if (holder instanceof RateViewHolder) {
            RateViewHolder vh = (RateViewHolder) holder;
            vh.actionView.setOnClickListener(v -> onRateNowClick(v));
            vh.noThanksView.setOnClickListener(v -> onNoThanksClick(v));
            vh.maybeLaterView.setOnClickListener(v -> onMaybeLaterClick(v));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The span lookup calls this linear scan for each position, so its answer follows removals
     * made by removeItem.
     */
    public boolean hasRateItem() {
        for (int i = 0; i < items.size(); i++) {
            MainMenuItem item = items.get(i);
            if (item.action == MainMenuItem.MainMenuAction.RATE_5_STARS) {
                return true;
            }
        }
        return false;
    }

    public void configureSpanSize(GridLayoutManager gridLayoutManager) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The rate-us row at the top takes the full width
                boolean rateItem = hasRateItem();
                // Example: with three spans and the rate row present, position 0 spans 3 and every
                // other position spans 1. Once the row is removed, position 0 is a button and
                // spans 1.
                if (rateItem && position == 0) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    /**
     * Same dialog text as showPermissionRationale, used for the read-and-write request below API
     * 30.
     */
    private static void showStorageRationale(MainActivity activity, ExplainScope scope, List<String> deniedList) {
        scope.showRequestReasonDialog(deniedList, activity.getResources().getString(R.string.common_permission_rational),
                activity.getResources().getString(R.string.common_dialog_ok));
    }
}
