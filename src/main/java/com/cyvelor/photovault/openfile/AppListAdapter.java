/*
 * Lists the apps that can open a file, showing each app's label and the icon Glide loads from a
 * "package:" model. Tapping a row builds an open intent from the item's OpenFileParcelable,
 * records that app through saveLastApp, and starts the intent from the fragment's context.
 * setItems replaces the whole list.
 */
package com.cyvelor.photovault.openfile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.cyvelor.photovault.BaseActivity;
import com.cyvelor.photovault.R;

import java.util.List;
import java.util.Objects;

public class AppListAdapter extends ArrayAdapter<AppDataParcelable> {
    private SharedPreferences preferences;
    private BaseActivity activity;
    private Fragment fragment;

    public AppListAdapter(@NonNull Fragment fragment, BaseActivity activity, int resource, SharedPreferences preferences) {
        super(fragment.getContext(), resource);
        this.activity = activity;
        this.fragment = fragment;
        this.preferences = preferences;
    }

    private void openFile(AppDataParcelable data) {
        OpenFileParcelable fileData = data.openFileParcelable;
        // Uri, MIME type and flag must be present, or requireNonNull throws; package and class
        // name are passed on even if null.
        Intent intent = OpenFileDialogFragment.Companion.buildOpenIntent(Objects.requireNonNull(fileData.getUri()), Objects.requireNonNull(fileData.getMimeType()), Objects.requireNonNull(fileData.getFlag()), fileData.getPackageName(), fileData.getClassName());
        // The choice is recorded before the intent starts.
        OpenFileDialogFragment.Companion.saveLastApp(data, activity);
        fragment.getContext().startActivity(intent);
    }

    public void setItems(List<AppDataParcelable> items) {
        // Clearing first makes this a full replacement; a null list leaves the adapter empty.
        clear();
        if (items != null)
            addAll(items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final AppDataParcelable model = getItem(position);
        final OpenFileViewHolder viewHolder;
        // A fresh row gets a holder stored in its tag, and a recycled row reuses that holder, so
        // findViewById runs once per row view.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_app, null);
            viewHolder = new OpenFileViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OpenFileViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(model.label);
        // Glide's model is the string "package:" plus the package name; R.drawable.ic_file_apk is
        // handed to placeholder on the same request.
        Glide.with(activity).asDrawable().load("package:" + model.packageName).placeholder(R.drawable.ic_file_apk).into(viewHolder.iconView);

        viewHolder.rowView.setClickable(true);
        // The listener is set on every call because a recycled row may now show a different app.
        viewHolder.rowView.setOnClickListener((View v) -> onItemClick(model, v));
        viewHolder.rowView.setBackgroundResource(R.drawable.safr_ripple_black);

        return convertView;
    }

    private void onItemClick(AppDataParcelable data, View v) {
        openFile(data);
    }
}
