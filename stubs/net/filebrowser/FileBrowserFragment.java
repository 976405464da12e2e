package net.filebrowser;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

/**
 * Part of the stand-in for the local file browser library (see {@link Storage}): browses the
 * shared storage from its top folder, opens folders, picks and unpicks files, and tells its
 * listener what is picked. Back goes up one folder until the top one.
 */
public class FileBrowserFragment extends Fragment {

    public interface Listener {
        boolean isUploadEnabled();

        void onSelectionChanged(java.util.ArrayList<FileEntry> selected);
    }

    protected FileListAdapter adapter;
    /** True while a folder is being read. */
    protected boolean loading;
    private Listener listener;
    private File root;
    private File folder;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new FileListAdapter();
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntry entry = adapter.getItem(position);
                if (entry.directory) {
                    open(new File(entry.path));
                } else {
                    adapter.toggle(entry);
                    if (listener != null) {
                        listener.onSelectionChanged(adapter.getSelectedItems());
                    }
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        open(root);
        return list;
    }

    private void open(File dir) {
        loading = true;
        folder = dir;
        adapter.showFolder(dir);
        loading = false;
    }

    /** Goes up one folder; false at the top folder, where back is the host's to handle. */
    public boolean onBackPressed() {
        if (folder == null || folder.equals(root) || folder.getParentFile() == null) {
            return false;
        }
        open(folder.getParentFile());
        return true;
    }
}
