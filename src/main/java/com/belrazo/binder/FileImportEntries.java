/*
 * Lists the cloud storage entries offered for importing files and opens the matching screen for
 * each one. getItems decides from feature flags which entries appear. The same four type codes
 * (170, 140, 160, 150) key openItem, getItemWidth and getItemHeight, so any new entry needs a
 * branch in all four. openItem sets AuthManager's provider to the matching manager before starting
 * the screen.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.storage.dropbox.DropboxAuthFragment;
import com.belrazo.binder.ui.storage.dropbox.DropboxManager;
import com.belrazo.binder.ui.onedrive.OneDriveBrowserFragment;
import com.belrazo.binder.ui.onedrive.OneDriveManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.FileOption;
import com.belrazo.b.webauth.box.BoxAuthFragment;
import com.belrazo.b.webauth.box.BoxAuthManager;
import com.belrazo.gdrive.GoogleDriveFragment;
import com.belrazo.gdrive.GoogleDriveManager;

import java.util.ArrayList;
import java.util.List;

/**
 * the Add Files Items for external Download
 */
public class FileImportEntries implements ItemListContract {

    @Override
    public List<FileOption> getItems() {
        // Entries are added in a fixed order (170, 140, 160, 150), each only if its flag is on. If
        // every flag is off, the list is empty.
        List<FileOption> items = new ArrayList<FileOption>();

        if (FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_dropbox)) {
            items.add(new FileOption(170, false));
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_gdrive)) {
            FileOption option = new FileOption(140, false);
            // Entries 140 and 160 are listed but marked disabled. Entries 170 and 150 are left
            // enabled.
            option.setEnabled(false);
            items.add(option);
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_box)) {
            FileOption option = new FileOption(160, false);
            option.setEnabled(false);
            items.add(option);
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.file_import_one_drive)) {
            items.add(new FileOption(150, false));
        }
        return items;
    }


    @Override
    public void openItem(Context context, int type, Bundle bundle) {
        // For 170, a logged-in DropboxManager goes straight to CloudFileBrowserFragment, and
        // anything else opens DropboxAuthFragment first. Both screens use the activity class for
        // type 2.
        if (type == 170) {
            AuthManager.getInstance().setAuthProvider(DropboxManager.getInstance());
            if (DropboxManager.getInstance().isLoggedIn()) {
                NavigationUtils.startStackActivity(context,
                        FragmentTypes.getActivityClass(2),
                        CloudFileBrowserFragment.class.getName(), bundle);
            } else {
                NavigationUtils.startStackActivity(context,
                        FragmentTypes.getActivityClass(2),
                        DropboxAuthFragment.class.getName(), bundle);
            }
        } else if (type == 140) {
            AuthManager.getInstance().setAuthProvider(GoogleDriveManager.getInstance());
            // The service is initialised before GoogleDriveFragment opens, and this path does not
            // check login state.
            GoogleDriveManager.getInstance().initService();
            NavigationUtils.startStackActivity(context,
                    FragmentTypes.getActivityClass(2),
                    GoogleDriveFragment.class.getName(), bundle);
        } else if (type == 160) {
            AuthManager.getInstance().setAuthProvider(BoxAuthManager.getInstance());
            // This branch always opens BoxAuthFragment, whatever the login state.
            NavigationUtils.startStackActivity(context,
                    FragmentTypes.getActivityClass(2),
                    BoxAuthFragment.class.getName(), bundle);
        } else if (type == 150) {
            // Unlike the other branches, this one starts MXFileBrowserActivity directly and picks
            // the fragment from the OneDriveManager login state. A type matching none of the four
            // codes does nothing.
            AuthManager.getInstance().setAuthProvider(OneDriveManager.getInstance());
            String topFragment;
            if (OneDriveManager.getInstance().isLoggedIn()) {
                topFragment = CloudFileBrowserFragment.class.getName();
            } else {
                topFragment = OneDriveBrowserFragment.class.getName();
            }
            NavigationUtils.startStackActivity(context, MXFileBrowserActivity.class,
                    topFragment, bundle);
        }
    }

    @Override
    public int getItemWidth(int type) {
        // Returns the drawable resource for the type, or 0 for any code not listed.
        switch (type) {
            case 140:
                return R.drawable.cloud_gdrive;
            case 160:
                return R.drawable.cloud_box;
            case 170:
                return R.drawable.cloud_dropbox;
            case 150:
                return R.drawable.cloud_onedrive;
        }
        return 0;
    }

    @Override
    public int getItemHeight(int type) {
        // Returns the string resource for the type, or 0 for any code not listed.
        switch (type) {
            case 140:
                return R.string.Google_Drive;
            case 160:
                return R.string.Box;
            case 170:
                return R.string.Dropbox;
            case 150:
                return R.string.OneDrive;
        }
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        // Returning null means this list supplies no custom view.
        return null;
    }

}
