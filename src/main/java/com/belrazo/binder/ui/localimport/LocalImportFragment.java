/*
 * Lets the user pick files from local storage and hands them to the rest of the app as an import
 * request. The host activity's action bar supplies the right-hand text button, which shows Cancel
 * while nothing is selected and Import once files are chosen. Each selection change from the
 * inherited browser updates that button, and the button's tag tells onClick which action to take.
 * On Import, a bus event carrying the target folder, the request origin and the selected paths is
 * posted, and the activity is then finished.
 */
package com.belrazo.binder.ui.localimport;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import net.filebrowser.FileEntry;
import net.filebrowser.FileBrowserFragment;

import org.parceler.Parcels;

public class LocalImportFragment extends FileBrowserFragment
        implements View.OnClickListener, BaseActivity.BackPressListener, ActionBarProvider, FileBrowserFragment.Listener {

    /**
     * Taken from the host activity in onViewCreated and null before that, so updateButton does
     * nothing until the view exists.
     */
    private ActionBarView actionBar;

    /**
     * Stored as the tag of the right text button by updateButton and read back in onClick, so one
     * button can either close the screen or start the import.
     */
    private enum ActionType {
        CANCEL,
        UPLOAD
    }

    /**
     * Returns null when there are no arguments or no "REQUEST_FROM" key; the value is passed
     * unchanged into the upload event's extras.
     */
    private String getRequestFrom() {
        String strReqFrom = null;

        if (getArguments() != null && getArguments().containsKey("REQUEST_FROM")) {
            strReqFrom = getArguments().getString("REQUEST_FROM");
        }

        return strReqFrom;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean swipeBack) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be an MXStackActivity; any other activity fails here with
        // ClassCastException.
        actionBar = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering first means later selection changes reach onSelectionChanged; the button is
        // then synced with any selection the adapter already holds.
        super.setListener(this);
        if (adapter != null) {
            List<FileEntry> items = adapter.getSelectedItems();
            updateButton(items);
        }
    }

    @Override
    public boolean isUploadEnabled() {
        // Upload is allowed only when no load is running, storage is readable and the adapter
        // exists with at least one item selected.
        if (!loading && net.filebrowser.Storage.isReadable() && adapter != null) {
            return adapter.hasSelection();
        }
        return false;
    }

    @Override
    public void onSelectionChanged(ArrayList<FileEntry> items) {
        updateButton(items);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            // The tag was set by updateButton, so it is CANCEL or UPLOAD depending on whether the
            // last selection was empty.
            ActionType action = (ActionType) v.getTag();
            if (action == ActionType.CANCEL) {
                NavigationUtils.finishActivity(getActivity());
            } else if (action == ActionType.UPLOAD) {
                uploadSelected();
            }
        }
    }

    /**
     * Requires arguments to be set, unlike getRequestFrom, which tolerates none. The
     * Parceler-wrapped "BinderFolderVO" is unwrapped to a PageItemVo and converted; the result is
     * null when unwrapping yields null.
     */
    private BinderFolder getBinderFolder() {
        Parcelable parcel = getArguments().getParcelable("BinderFolderVO");

        PageItemVo pageItem = (PageItemVo) Parcels.unwrap(parcel);
        BinderFolder binderFolder = null;
        if (pageItem != null) {
            binderFolder = pageItem.toEntity();
        }

        return binderFolder;
    }

    private void uploadSelected() {
        if (adapter != null) {
            BinderFolder folder = getBinderFolder();
            // The event bundles the destination folder (possibly null), the request origin in its
            // extras and the list of selected file paths.
            BusEvent evt = new BusEvent(folder, 123);
            Bundle b = new Bundle();
            String reqFrom = getRequestFrom();
            b.putString("REQUEST_FROM", reqFrom);
            evt.setExtras(b);
            List<FileEntry> listFiles = adapter.getSelectedItems();
            List<String> listPaths = new ArrayList<String>();

            // A null selection still produces an event, just with an empty path list.
            if (listFiles != null) {
                for (FileEntry m : listFiles) {
                    listPaths.add(m.path);
                }
            }
            evt.setItems(listPaths);

            BusProvider.getBus().post(evt);
        }
        // Runs whether or not an adapter existed, so pressing Import always closes the screen.
        NavigationUtils.finishActivity(getActivity());
    }

    private void updateButton(List<FileEntry> items) {
        if (actionBar == null) {
            return;
        }

        // A null or empty selection shows Cancel; selecting one file switches the button to Import
        // tagged UPLOAD.
        if (items == null || items.isEmpty()) {
            actionBar.showRightTextButton(R.string.Cancel, ActionType.CANCEL);
        } else {
            actionBar.showRightTextButton(R.string.Import, ActionType.UPLOAD);
        }
    }
}
