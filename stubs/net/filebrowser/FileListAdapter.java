package net.filebrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the local file browser library (see {@link Storage}): the folders and
 * files of one folder, folders first, each in name order, and which files are picked.
 */
public class FileListAdapter extends BaseAdapter {
    private final List<FileEntry> entries = new ArrayList<FileEntry>();
    private final ArrayList<FileEntry> selected = new ArrayList<FileEntry>();

    void showFolder(File folder) {
        entries.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(new FileEntry(file));
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Picks a file, or drops it when it was picked already. */
    void toggle(FileEntry entry) {
        for (FileEntry picked : selected) {
            if (picked.path.equals(entry.path)) {
                selected.remove(picked);
                notifyDataSetChanged();
                return;
            }
        }
        selected.add(entry);
        notifyDataSetChanged();
    }

    private boolean isSelected(FileEntry entry) {
        for (FileEntry picked : selected) {
            if (picked.path.equals(entry.path)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<FileEntry> getSelectedItems() {
        return new ArrayList<FileEntry>(selected);
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public FileEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(parent.getContext());
        FileEntry entry = getItem(position);
        row.setText(entry.directory ? entry.name + "/" : entry.name);
        row.setCheckMarkDrawable(entry.directory ? 0 : isSelected(entry)
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
