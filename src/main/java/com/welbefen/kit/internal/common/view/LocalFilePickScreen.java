/*
 * Shows one folder at a time in a single ListView. open fills the shared files list, sorts it,
 * adds the navigation rows and refreshes the adapter; item clicks either call open again or go
 * through pick. Only pick reports to the listener; a file shows as picked only after the caller
 * calls markSelected, which changes the selected list in place.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.filepicker.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the phone's storage: below the storage root, a row for the root and one for the parent
 * folder come first; then folders, then files, by name; hidden entries are left out.
 * A tap on a folder opens it, a tap on a file picks it (within the size limit unless that limit
 * is lifted).
 */
public class LocalFilePickScreen extends LinearLayout {

    public interface OnFileSelectListener {
        void onFileSelected(File file);

        /** A picked file tapped again in multi-select, which takes it off the selection. */
        default void onFileDeselected(File file) {
        }
    }

    /** Told the number of entries whenever a folder is listed. */
    public interface OnRefreshListener {
        void onRefresh(int size);
    }

    private final OnFileSelectListener listener;
    private final boolean multiSelect;
    private final boolean ignoreSizeLimit;
    /**
     * Given to the adapter at construction and never replaced, only cleared and refilled, so click
     * positions index straight into it.
     */
    private final List<File> files = new ArrayList<File>();
    private final List<File> selected = new ArrayList<File>();
    private final FileListAdapter adapter;
    private OnRefreshListener onRefreshListener;
    private File current;
    private int folderSize;

    public LocalFilePickScreen(Context context, String startDirectory, OnFileSelectListener listener, boolean multiSelect,
                               int limitMb, boolean ignoreSizeLimit) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.ignoreSizeLimit = ignoreSizeLimit;
        ListView listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A null start directory falls back to the external storage root.
        String root = startDirectory != null ? startDirectory : Environment.getExternalStorageDirectory().getAbsolutePath();
        adapter = new FileListAdapter(context, files, root, multiSelect);
        adapter.setSelectedFiles(selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the root and parent rows, which are folders, so tapping
                // either simply opens that folder.
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    pick(file);
                }
            }
        });
        open(new File(root));
    }

    private void pick(File file) {
        // In multi-select, a second tap on a picked file removes it without checking the size
        // again.
        if (multiSelect && selected.contains(file)) {
            selected.remove(file);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onFileDeselected(file);
            }
            return;
        }
        // The attachment cap (in MB) applies unless the caller lifted it, as for the downloads list.
        int maxMb = KitCommonUtils.getMaxAttachmentSize();
        // The long cast keeps the byte limit from overflowing int: 2048 MB is 2^31 bytes, which is
        // past Integer.MAX_VALUE.
        if (!ignoreSizeLimit && file.length() > (long) maxMb * 1024 * 1024) {
            KitCommonUtils.showAlertDialog(getContext(), null,
                    String.format(getContext().getString(R.string.mx_attachement_oversize), maxMb));
            return;
        }
        if (listener != null) {
            listener.onFileSelected(file);
        }
    }

    private void open(File dir) {
        current = dir;
        files.clear();
        // listFiles gives null for a folder it cannot list; the list then holds only the
        // navigation rows.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : Arrays.asList(children)) {
                if (!child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files, and within each group names compare ignoring case,
                // e.g. Docs, music, Photos, then a.txt, B.pdf.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Counted before the navigation rows go in, so both the count and the refresh callback
        // cover only real entries.
        folderSize = files.size();
        File storage = Environment.getExternalStorageDirectory();
        if (!storage.getAbsolutePath().equals(dir.getAbsolutePath())) { // the rows the adapter names "root" and "parent"
            // Added after sorting, so these two rows always stay on top.
            files.add(0, storage);
            // A folder with no parent stands in for its own parent, so tapping that row reopens
            // the same folder.
            files.add(1, dir.getParentFile() != null ? dir.getParentFile() : dir);
        }
        adapter.setRootPath(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(folderSize);
        }
    }

    public String getCurrentPath() {
        return current == null ? null : current.getAbsolutePath();
    }

    public void backToParent() {
        // Stops only at the filesystem root; unlike the parent row, this can go above the storage
        // root.
        if (current != null && current.getParentFile() != null) {
            open(current.getParentFile());
        }
    }

    /** Marks a picked file in the list (several in multi-select, else only the last). */
    public void markSelected(File file) {
        // Single-select keeps at most one mark, and contains keeps a file from being listed twice
        // in multi-select.
        if (!multiSelect) {
            selected.clear();
        }
        if (!selected.contains(file)) {
            selected.add(file);
        }
        adapter.notifyDataSetChanged();
    }

    /** The entries of the current folder itself, without the root and parent rows. */
    public int getFileListsSize() {
        return folderSize;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }
}
