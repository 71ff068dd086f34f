/*
 * Lists files from the MediaStore Files collection, filtered by the search box and by extension
 * masks read from preferences, with a share and delete context menu and selection state reported
 * to the host. refreshData hands the masks to the loader and shows a spinner; the cursor observer
 * hides the spinner and builds the adapter or replaces its cursor. Menu steps share the adapter's
 * cursor: opening the menu records the position, and confirmDelete records the _ID that the delete
 * and its consent retry search for. Sharing passes the row's URI segment and MIME type to
 * StorageUtils, and delete removes the file and then the Files entry.
 */
package com.cyvelor.photovault.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.MediaUtils;
import com.cyvelor.photovault.R;
import com.cyvelor.photovault.SelectFileActivity;
import com.cyvelor.photovault.StorageUtils;
import com.cyvelor.photovault.model.CursorViewModel;
import com.cyvelor.photovault.model.MediaConstants;
import com.cyvelor.photovault.model.MediaFilesLoader;
import com.cyvelor.photovault.model.MediaFilesViewModel;
import com.cyvelor.photovault.model.MediaFilesViewModelFactory;
import com.cyvelor.photovault.model.SelectFileAdapter;
import com.cyvelor.photovault.widget.ContextMenuRecyclerView;
import com.github.ybq.android.spinkit.SpinKitView;

import util.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListFragment extends BaseFragment {

    /**
     * Item ids added in onCreateContextMenu and matched in onContextItemSelected; they must stay
     * distinct.
     */
    private static final int MENU_DELETE_ID = 5;
    private static final int MENU_SHARE_ID = 14;
    private CursorViewModel<MediaFilesLoader> viewModel;
    SelectFileAdapter adapter;
    /**
     * Set in onCreateView; refreshData and the observer need it to be non-null.
     */
    SpinKitView loadingView;
    /**
     * Request code for the consent screen; only an OK result under it retries the delete.
     */
    private int deleteRequestCode = 101;   // 访问app不拥有的媒体需要的权限
    /**
     * Cursor row captured when the context menu opens.
     */
    private int selectedPosition;
    /**
     * _ID of the row chosen for delete. The delete and its consent retry in onActivityResult find
     * the row by it, since the list may reload in between.
     */
    private long selectedId;

    /**
     * Needs the cursor on a valid row. Both values are stored before the dialog shows because the
     * cursor may move or be replaced before OK is tapped. Cancel deletes nothing.
     */
    private void confirmDelete(Cursor c) {
        selectedPosition = c.getPosition();
        selectedId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
        CharSequence message = getResources().getText(R.string.delete_confirm);
        CharSequence deleteString = getResources().getText(R.string.main_button_delete);
        Context themeContext = new ContextThemeWrapper(getContext(),
                android.R.style.Theme_Holo_Light_Dialog);
        new AlertDialog.Builder(themeContext).setTitle(deleteString)
                .setMessage(message)
                .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentItem();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Deletes the row with selectedId: the file at the DATA path, then the MediaStore entry by
     * _ID. Runs again after system consent.
     */
    private void deleteCurrentItem() {
        // Returns quietly when there is no open cursor to search.
        Cursor cursor = adapter.getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // The row is found by its id, since a reload or a new search may have moved it.
        int idIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        // Starting at -1 makes the scan begin at row 0 whatever the cursor's current position.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext() && cursor.getLong(idIdx) != selectedId) {
        }
        // No matching _ID, or an empty cursor, leaves the cursor after the last row, so nothing is
        // deleted.
        if (cursor.isAfterLast())
            return;
        Uri uri = null;
        // The file is deleted first and its result is ignored; only the MediaStore delete decides
        // whether an error is shown.
        int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        if (idx >= 0) {
            File f = new File(cursor.getString(idx));
            f.delete();
        }
        idx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        if (idx < 0) {
            return;
        }
        long id = cursor.getLong(idx);
        uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);

        try {
            int result = getContext().getContentResolver().delete(uri, null, null);
            // Zero rows removed shows the error dialog. On success the loader is reloaded by hand
            // only where VersionUtils.needsManualReload says so.
            if (result <= 0) {
                showDeleteError(getResources().getText(R.string.delete_failed));
            } else if (VersionUtils.needsManualReload()) {
                viewModel.getSource().reload(true);
            }
        } catch (SecurityException ex) {
            // 若删除不属于本app的文件，Android 10会抛出异常
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                throw new RuntimeException(ex.getMessage(), ex);

            // Without a user action to offer, a plain SecurityException ends in the error dialog.
            if (!(ex instanceof RecoverableSecurityException)) {
                showDeleteError(getResources().getText(R.string.delete_failed));
                return;
            }

            // The consent result returns to onActivityResult under deleteRequestCode, which
            // retries for the same selectedId.
            RecoverableSecurityException rse = (RecoverableSecurityException) ex;
            IntentSender intentSender = rse.getUserAction().getActionIntent().getIntentSender();
            try {
                startIntentSenderForResult(intentSender, deleteRequestCode, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException sendEx) {
                // If the consent screen cannot be launched, the user sees the same delete-failed
                // dialog.
                showDeleteError(getResources().getText(R.string.delete_failed));
            }
        }
    }

    private void showDeleteError(CharSequence description) {
        // The dialog cannot be cancelled; only OK closes it.
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(getResources().getText(R.string.audio_cutter_app_name))
                .setMessage(description)
                .setPositiveButton(R.string.common_dialog_ok, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Passes the search mask extensions from preferences to the loader through setExtensions and
     * shows the spinner. The spinner is hidden again when the observer receives the next cursor.
     */
    @Override
    public void refreshData() {
        // Must run only after onCreateView, since it shows loadingView. Masks are read fresh from
        // preferences on each call.
        String[] searchMasks = AppPreferences.getSearchMaskExtensions(getContext());
        viewModel.getSource().setExtensions(searchMasks);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Null while detached or under another activity type; onContextItemSelected then does nothing.
     */
    SelectFileActivity getSelectActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        if (!(activity instanceof SelectFileActivity)) return null;
        return (SelectFileActivity) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code or a cancelled consent skips the retry; super still receives the
        // result.
        if (requestCode == deleteRequestCode && resultCode == Activity.RESULT_OK) {
            deleteCurrentItem();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        SelectFileActivity activity = getSelectActivity();
        // Returning true consumes the item even when nothing is done.
        if (activity == null) return true;

        Cursor c = adapter.getCursor();
        if (c == null || c.isClosed()) {
            return true;
        }
        // Restore the row the context menu was opened for
        if (selectedPosition != c.getPosition()) {
            c.moveToPosition(selectedPosition);
        }

        switch (item.getItemId()) {
            case MENU_DELETE_ID:
                confirmDelete(c);
                return true;
            case MENU_SHARE_ID:
                // Share needs the row's file to exist; otherwise a short toast is shown.
                if (!MediaUtils.fileExistsInCursor(c)) {
                    Toast.makeText(getContext(), R.string.audio_operation_failed, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Uri uri = MediaUtils.getMediaUriFromCursor(adapter.getCursor());
                    // Shares one pair: the URI's last path segment and the row's MIME type. For
                    // example, .../file/42 with audio/mpeg gives ("42", "audio/mpeg"). A null URI
                    // shares nothing.
                    if (uri != null)
                        StorageUtils.shareFiles(Collections.singletonList(new Pair<>(uri.getLastPathSegment(),
                                c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)))), activity, true);
                }
                return true;
            default:
                // Ids not added here go to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with no adapter, so the first delivered cursor creates one.
        adapter = null;
        // The provider is scoped to this fragment, so the loader outlives view recreation. Unlike
        // the audio list, it does not register with the host.
        viewModel = new ViewModelProvider(this,
                new MediaFilesViewModelFactory(getActivity().getApplication())).get(MediaFilesViewModel.class);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Without an adapter or an open cursor, no menu items are added.
        if (adapter == null) return;
        Cursor c = adapter.getCursor();
        if (c == null || c.isClosed()) {
            return;
        }
        // Whatever row the shared cursor is on now is taken as the pressed row.
        selectedPosition = c.getPosition();

        // The header is set only when the cursor has a TITLE column.
        int idx = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
        if (idx >= 0) {
            menu.setHeaderTitle(c.getString(idx));
        }

        menu.add(0, MENU_SHARE_ID, 0, R.string.common_share);
        menu.add(0, MENU_DELETE_ID, 0, R.string.main_button_delete).getMenuInfo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view.
        View view = inflater.inflate(R.layout.select_file_list, container, false);

        loadingView = view.findViewById(R.id.loading_view);
        //RecyclerView列表
        ContextMenuRecyclerView recyclerView = view.findViewById(R.id.audio_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = getContext().getResources().getDrawable(R.drawable.horizontal_divider);
        itemDecoration.setDrawable(horizontalDivider);
        recyclerView.addItemDecoration(itemDecoration);
        // A long press on the list opens the menu built in onCreateContextMenu.
        registerForContextMenu(recyclerView);

        EditText searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the whole text to the loader's query; a cleared box passes an
                // empty string.
                if (viewModel == null || s == null)
                    return;
                MediaFilesLoader loader = viewModel.getSource();
                loader.setQuery(s.toString());
            }
        });

        // Bound to the view's lifecycle, so a recreated view gets a single observer.
        viewModel.getSource().observe(getViewLifecycleOwner(), new Observer<Cursor>() {
            @Override
            public void onChanged(Cursor cursor) {
                // Any delivered cursor hides the spinner, including one from the onResume reload.
                loadingView.setVisibility(View.INVISIBLE);
                // The adapter outlives the view, so a new view reuses it; it is set on the
                // RecyclerView each time because the view may be new.
                if (adapter == null) {
                    adapter = new SelectFileAdapter(getContext(), cursor, (SelectFileActivity) getActivity());
                } else {
                    adapter.replaceCursor(cursor);
                }
                recyclerView.setAdapter(adapter);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            try {
                // Detaches the cursor as the view goes away; the adapter is kept for the next
                // view.
                adapter.swapCursor(null);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so outside changes appear.
        viewModel.getSource().reload(true);
    }

    @Override
    public List<MediaConstants.ActionButton> getActionButtons() {
        // Null means no buttons. Open is added only for exactly one selected id: one gives four
        // buttons, two give three.
        if (!isSelectionMode() || isSelectionEmpty())
            return null;
        List<MediaConstants.ActionButton> res = new ArrayList<>();
        res.add(MediaConstants.ActionButton.BUTTON_SHARE);
        res.add(MediaConstants.ActionButton.BUTTON_LOCK);
        res.add(MediaConstants.ActionButton.BUTTON_MOVE_TO_TRASH);
        if (adapter != null && adapter.getSelectedIds().size() == 1)
            res.add(MediaConstants.ActionButton.BUTTON_OPEN);
        return res;
    }

    @Override
    public List<String> getSelectedPaths() {
        // Returns row ids as strings, which deselectItem parses back with Long.parseLong.
        return adapter != null ? adapter.getSelectedIds() : null;
    }

    @Override
    public void deselectItem(String id) {
        try {
            // A non-numeric id or a missing adapter throws, which is caught, and nothing changes.
            adapter.deselect(Long.parseLong(id));
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean handleBack() {
        // Back is never consumed here.
        return false;
    }

    @Override
    public boolean isFromMediaStore() {
        // Rows come from MediaStore, so the host treats the ids as MediaStore ids.
        return true;
    }

    @Override
    public boolean isSelectionMode() {
        // Here isSelectionMode depends on the adapter's isSelectable, not isCheckable.
        return adapter != null && adapter.isSelectable();
    }

    @Override
    public boolean hasMultipleSelected() {
        // False until the first cursor has created the adapter.
        return adapter != null && adapter.hasMultipleSelected();
    }

    @Override
    public boolean isSelectionEmpty() {
        // With no adapter yet, the selection counts as empty.
        return adapter != null ? adapter.isSelectionEmpty() : true;
    }

    @Override
    public List<Pair<String, String>> getDetailPairs() {
        // Needs the adapter to exist; the pairs come from the adapter's selected MIME types.
        return adapter.getSelectedMimeTypes();
    }
}
