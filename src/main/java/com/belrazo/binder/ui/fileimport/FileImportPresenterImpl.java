/*
 * Builds the list of file import options for a FileImportView from the selection saved in the
 * "apps" preferences and a chain of filters. Without a binder id the list is built as soon as a
 * view attaches; with one, a BinderModelImpl switches to that binder, setLoading then fetches the
 * owner capabilities, and the list is built after a TagFilter is made from their "tags" entry. The
 * list is built again whenever the saved selection under "ids-v2" changes. Each update fills two
 * lists: allItems holds every visible type with its selection state for the overflow entry, and
 * visibleItems holds what the row shows.
 */
package com.belrazo.binder.ui.fileimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.vo.FileOption;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the file import options from the saved selection and the binder's settings.
 */
public class FileImportPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener,
        BinderInteractor.BinderListener, FileImportPresenter {
    private static final String TAG = "f";

    private FileImportView view;
    /**
     * Handed to the view by reference; AddFileFragment sorts it in place.
     */
    private final List<FileOption> visibleItems = new ArrayList<>();
    /**
     * Returned as it is by getSelectedItems; its contents are replaced on every update.
     */
    private final List<FileOption> allItems = new ArrayList<>(20);
    private final SharedPreferences preferences;
    private final FileImportTypes.SourceFilter filter;
    /**
     * Starts from a null tag map and is replaced only when the owner capabilities carry a "tags"
     * entry.
     */
    private FileImportTypes.TagFilter tagFilter = new FileImportTypes.TagFilter(null);
    private BinderInteractor repository;
    private final String binderId;


    /**
     * Writes each cloud storage type and its checked state into the static ItemSelection.entries,
     * which every instance shares; a type already present takes the storage's checked value.
     */
    public FileImportPresenterImpl(Context context, String binderId, String requestFrom) {
        this.binderId = binderId;
        this.filter = new FileImportTypes.SourceFilter(requestFrom);
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        // The app's cloud storages join the sources, shown by default as the app lists them.
        ItemListContract storages = FileImportTypes.getStorages();
        if (storages != null) {
            for (FileOption option : storages.getItems()) {
                ItemSelection.entries.put(option.getType(), option.isChecked());
            }
        }
    }

    @Override
    public void attachData(String requestFrom) {
        // The argument is not used; this registration is undone in release.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void release() {
        if (repository != null) {
            repository.release();
            repository = null;
        }
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void attachView(FileImportView view) {
        this.view = view;
        // With a binder id, the list is built only after the binder has loaded and the tags have
        // been fetched; without one, it is built at once.
        visibleItems.clear();
        if (!TextUtils.isEmpty(binderId)) {
            repository = new BinderModelImpl();
            repository.setListeners(this);
            repository.switchBinderById(binderId, null);
        } else {
            updateItems();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only a change to the saved selection key triggers a rebuild; other keys in the same
        // preferences are ignored.
        if ("ids-v2".equals(key)) {
            updateItems();
        }
    }

    @Override
    public List<FileOption> getSelectedItems() {
        return allItems;
    }

    @Override
    public void onError(int code, String error) {
    }

    @Override
    public void onFatalError(int code, String error) {
    }

    @Override
    public void setLoading(boolean success) {
        // Called with either value of success; the tag fetch runs in both cases.
        loadTags();
    }

    private void loadTags() {
        if (repository != null) {
            repository.fetchOwnerCap(new AsyncCallbacks.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {
                    handleTags(result);
                }

                @Override
                public void onError(int code, String errorDescription) {
                    // A failed fetch still builds the list, using the current tag filter.
                    updateItems();
                }

                private void handleTags(Map<String, Object> result) {
                    // Without a "tags" key the previous tag filter stays in use.
                    if (result.containsKey("tags")) {
                        final Map tags = (Map) result.get("tags");
                        tagFilter = new FileImportTypes.TagFilter(tags);
                    }
                    updateItems();
                }
            });
        }
    }

    private void updateItems() {
        // The saved selection is read fresh on every update, so a change made on the repository
        // screen shows up here.
        final SparseBooleanArray allSelected = ItemSelection.loadSelection(preferences);

        visibleItems.clear();
        allItems.clear();
        // Type 0 is always first when visible; it never enters allItems and is never marked
        // selected.
        if (isItemVisible(0)) {
            visibleItems.add(new FileOption(0, false));
        }

        for (int i = 0, l = ItemSelection.entries.size(); i < l; i++) {
            final int type = ItemSelection.entries.keyAt(i);
            if (isItemVisible(type)) {
                final boolean selected = ItemSelection.isSelected(type, allSelected);
                final FileOption item = new FileOption(type, selected);
                allItems.add(item);

                // A visible type appears in the row only when selected; an unselected one appears
                // only in allItems, so the overflow entry can still offer it. Selected types that
                // isSelectableType accepts are disabled.
                if (selected) {
                    if (FileImportTypes.isSelectableType(type)) {
                        item.setEnabled(false);
                    }
                    visibleItems.add(item);
                }
            }
        }

        // The overflow mark is added last, after the selected types.
        if (isItemVisible(500)) {
            visibleItems.add(FileOption.OVERFLOW_MARK);
        }

        // After detachView the result is dropped; the next attachView builds the list again.
        if (view != null) {
            view.showItems(visibleItems);
        }
    }

    /**
     * A type passes only if the request source, tag, type and product filters all accept it; the
     * availability check against the binder's resources applies only once a repository exists, so
     * without a binder id it is skipped.
     */
    private boolean isItemVisible(int type) {
        boolean result = filter.accepts(type) &&
                tagFilter.accepts(type) &&
                FileImportTypes.TypeFilter.accepts(type) &&
                FileImportTypes.ProductFilter.accepts(type);

        if (repository != null) {
            result = result && FileImportTypes.AvailabilityFilter.accepts(repository.getResources(), type);
        }
        return result;
    }

    /**
     * The remaining binder events do not change the options.
     */
    @Override
    public void onMembersAdded(List<BoardMember> boardMembers) {
    }

    @Override
    public void onMembersUpdated(List<BoardMember> boardMembers) {
    }

    @Override
    public void onBoardUpdated() {
    }

    @Override
    public void onThumbnailUpdated() {
    }

    @Override
    public void onUserTyping(BoardMember boardMember, long duration) {
    }

    @Override
    public void onUpToDate() {
    }

    @Override
    public void onBoardDeleted() {
    }

    @Override
    public void onMembersRemoved(List<BoardMember> boardMember) {
    }

    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {
    }
}
