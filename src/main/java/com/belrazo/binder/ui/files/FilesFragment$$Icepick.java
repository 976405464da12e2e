/*
 * Saves and restores four FilesFragment fields in the fragment's state Bundle: the view mode, a
 * parcelable view state, the sort field and the sort order. Keys go through the helper, which is
 * built with the class-name prefix, and save and restore must use the same four keys. The fields
 * are assigned directly, so they must not be private in FilesFragment.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends FilesFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, and the fields keep their current values.
    if (state == null) return;
    target.viewMode = H.getInt(state, "mLastViewMode"); // int
    target.restoredViewState = H.getParcelable(state, "mParcelable"); // android.os.Parcelable
    // The Serializable values are cast back to FileListAdapter's SortField and SortOrder enums.
    target.sortType = (FileListAdapter.SortField) H.getSerializable(state, "mSortType"); // com.belrazo.binder.ui.files.FileListAdapter.SortField
    target.sortOrder = (FileListAdapter.SortOrder) H.getSerializable(state, "mOrdering"); // com.belrazo.binder.ui.files.FileListAdapter.SortOrder
    // This class's fields are restored before the parent injector runs, and in save they are
    // written after it.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastViewMode", target.viewMode); // int
    H.putParcelable(state, "mParcelable", target.restoredViewState); // android.os.Parcelable
    H.putSerializable(state, "mSortType", target.sortType); // com.belrazo.binder.ui.files.FileListAdapter.SortField
    H.putSerializable(state, "mOrdering", target.sortOrder); // com.belrazo.binder.ui.files.FileListAdapter.SortOrder
  }
}
