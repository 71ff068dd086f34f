/*
 * Lists the subdirectories of the hidden-folder root as a single-choice list whose first row is an
 * add-new-folder entry. Creating the adapter starts a background task that makes sure the root
 * exists, collects and sorts its subdirectory names, and creates a default folder when there are
 * none. The task then hands the list back on the main thread through setFolders; until then the
 * list has no rows. A tap updates selectedPosition and rebinds every row so only one shows as
 * checked, and callers read the result through getSelectedFolder or getSelectedPosition.
 */
package com.cyvelor.photovault.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.photovault.AppPreferences;
import com.cyvelor.photovault.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * -1 means nothing is selected; index 0 is the add-new-folder row, and real folders start at
     * 1.
     */
    private int selectedPosition = -1;
    List<String> folders;
    private Context context;
    FolderLoadTask loadTask;

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView folderImage;
        AppCompatImageView checkImage;
        View selectedMask;
        TextView folderName;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.img_folder);
            checkImage = itemView.findViewById(R.id.img_single_choice_checkbox);
            selectedMask = itemView.findViewById(R.id.selected_mask);
            folderName = itemView.findViewById(R.id.tv_folder_name);
        }
    }

    @Override
    public int getItemCount() {
        if (folders == null)
            return 0;

        return folders.size();
    }

    private void onItemClick(RecyclerView.ViewHolder holder, View view)
    {
        // The position is NO_POSITION while the row is being laid out or removed, and a tap at
        // that moment is ignored.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;

        selectedPosition = position;
        // A full refresh is used so the previously selected row also loses its check mark and
        // mask.
        notifyDataSetChanged();
    }

    public String getSelectedFolder()
    {
        // If row 0 is selected, this returns the placeholder string rather than a folder name.
        if (selectedPosition >= 0 && selectedPosition < folders.size())
            return folders.get(selectedPosition);

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (folders == null)
            return;

        if (position < 0 || position >= folders.size())
            return;

        FolderViewHolder folderItemHolder = (FolderViewHolder)holder;
        // Row 0 ignores its stored string and always shows the add-new-folder label and icon.
        if (position == 0)
        {
            folderItemHolder.folderName.setText(R.string.add_new_folder);
            folderItemHolder.folderImage.setImageResource(R.drawable.ic_add_folder);
        }
        else {
            folderItemHolder.folderName.setText(folders.get(position));
            folderItemHolder.folderImage.setImageResource(R.drawable.ic_folder);
        }

        if (selectedPosition == position) {
            folderItemHolder.checkImage.setImageResource(R.drawable.ic_single_choice_on);
            folderItemHolder.selectedMask.setVisibility(View.VISIBLE);
        } else {
            folderItemHolder.checkImage.setImageResource(R.drawable.ic_single_choice_off);

            folderItemHolder.selectedMask.setVisibility(View.INVISIBLE);
        }

        // The listener reads the holder's current position when tapped, so a recycled holder does
        // not act on the position it was first bound to.
        folderItemHolder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_folder_choice, parent, false);
        return new FolderViewHolder(view);
    }

    public FolderChoiceAdapter(Context context)
    {
        this.context = context;
        loadTask = new FolderLoadTask(this);
        // The thread-pool executor lets loading run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelLoading()
    {
        if (loadTask != null) {
            try {
                // cancel(false) does not interrupt a running doInBackground, but AsyncTask then
                // skips onPostExecute, so setFolders is not called. Clearing the field makes later
                // calls do nothing.
                loadTask.cancel(false);
            }
            catch (Throwable ignored) {}

            loadTask = null;
        }
    }

    public void setFolders(List<String> folders)
    {
        // The given list itself is stored and modified. For example, ["a","b"] becomes
        // ["folder","a","b"] with position 1 ("a") preselected, while an empty list gets only the
        // placeholder and no selection.
        this.folders = folders;
        // index 0 is the "add new folder" row
        folders.add(0, NEW_FOLDER_ROW);
        if (folders.size() >= 2)
            selectedPosition = 1;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    private final static String NEW_FOLDER_ROW = "folder";

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class FolderLoadTask extends AsyncTask<Void, Void, List<String>>
    {
        /**
         * A soft reference lets the adapter be collected while loading runs; both task methods
         * stop early if it is gone.
         */
        SoftReference<FolderChoiceAdapter> adapterRef;

        public FolderLoadTask(FolderChoiceAdapter adapter)
        {
            adapterRef = new SoftReference<>(adapter);
        }

        @Override
        protected List<String> doInBackground(Void... params)
        {
            FolderChoiceAdapter adapter = adapterRef.get();
            if (adapter == null)
                return null;

            List<String> folders = new ArrayList<>();
            String rootPath = AppPreferences.getHiddenFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath());
            File root = new File(rootPath);
            // A non-directory at the root path is deleted, and the directory is then created in
            // its place.
            if (!root.isDirectory())
                root.delete();
            if (!root.exists())
                root.mkdirs();

            File[] files = root.listFiles();
            // listFiles returns null on an I/O error, and in that case an empty list is returned
            // without creating the default folder.
            if (files == null)
                return folders;
            for (File f : files)
            {
                // Only directories are listed, one fixed name is skipped, and each name is added
                // once.
                if (f != null && !f.getName().equals("trash82LSAFYD") && f.isDirectory())
                {
                    if (!folders.contains(f.getName()))
                        folders.add(f.getName());
                }
            }
            // Sorting is case-sensitive by UTF-16 code units, so "Zoo" comes before "apple".
            Collections.sort(folders, new NameComparator());
            // When no folder exists, the default hidden folder is created and listed under the
            // name "default".
            if (folders.size() == 0) {
                String defaultPath = AppPreferences.getDefaultHiddenFolderPath();
                File defFolder = new File(defaultPath);
                defFolder.mkdirs();
                folders.add("default");
            }
            return folders;
        }

        @Override
        protected void onPostExecute(List<String> folders)
        {
            super.onPostExecute(folders);
            FolderChoiceAdapter adapter = adapterRef.get();
            if (adapter == null)
                return;
            adapter.setFolders(folders);
        }

        private class NameComparator implements Comparator<String> {
            public NameComparator(){}
            @Override
            public final int compare(String fileA, String fileB )
            {
                return fileA.compareTo(fileB);
            }
        }
    }
}
