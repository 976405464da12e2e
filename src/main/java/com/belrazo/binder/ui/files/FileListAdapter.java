/*
 * Backs a RecyclerView of file rows. updateList rebuilds the files list from header rows, folders
 * and documents, sorts it with sortComparator and refreshes the view. getItemViewType turns each
 * row into an integer code, and createItemViewHolder inflates the matching layout, giving grid
 * tiles a fixed height. Selection state lives in one selectionManager, keyed by position and item
 * id, and every holder is handed that same instance. setSort only stores the field and order, so
 * they take effect at the next sortItems or resortItems call.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.fileselect.FileList;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {

  /**
   * Static, so every adapter instance shares this one header row. addItem's contains check keeps a
   * rebuild from listing it twice.
   */
  public static FileItem filesFolder = FileItem.ofShared(SdkDelegate.getString(R.string.Files));
  /**
   * Also shared across instances. updateList writes its dirty flag and folder size in place before
   * listing it, so the latest call's values show in every adapter that holds it.
   */
  private static FileItem signatureFilesFolder =
      FileItem.ofSignFolder(SdkDelegate.getString(R.string.Signature_Files));

  /**
   * Rows in display order. Positions given to the selector and to holders are indexes into this
   * list, so any sort or removal shifts them.
   */
  private List<FileItem> files = new ArrayList<>();
  private FileList.DisplayMode viewMode = FileList.DisplayMode.LIST;
  /**
   * The same instance is passed to every holder and is read back by the select-all and
   * selected-files methods.
   */
  private FileItemSelector selectionManager = new FileItemSelector();

  private final FileList.FolderSelectCallback viewConfig;
  private final View.OnCreateContextMenuListener contextMenuListener;
  private PermissionFlags currentFolder;
  /**
   * Null until setSort runs. The comparator treats null, DATE and AUTHOR alike and sorts them by
   * compareByDate.
   */
  private SortField sortField;
  private SortOrder sortOrder = SortOrder.ASC;

  private boolean selectable = false;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Every holder comes from createItemViewHolder, so the cast holds.
    this.bindItem(((FileViewHolder) holder), position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public void setSelectable(boolean b) {
    this.selectable = b;
  }

  /**
   * AUTHOR has no comparator of its own and falls through to compareByDate.
   */
  public enum SortField {
    NAME(0), DATE(1), TYPE(2), AUTHOR(3);

    private int value;

    private SortField(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Scans all four constants. An unmatched value, for example 7, yields DATE rather than null.
     */
    public static SortField fromValue(int value) {
      for (SortField filed : SortField.values()) {
        if (filed.getValue() == value) {
          return filed;
        }
      }

      return DATE;
    }
  }

  /**
   * ASC keeps each comparator's sign and DESC flips it, except for the fixed group rules that
   * ignore the order.
   */
  public enum SortOrder {
    ASC(0), DESC(1);

    private int value;

    private SortOrder(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public FileListAdapter(FileList.FolderSelectCallback callback,
      View.OnCreateContextMenuListener listener, boolean selectable) {
    this.viewConfig = callback;
    this.contextMenuListener = listener;
    this.selectable = selectable;
    // getItemId is not overridden, so with stable ids off it returns RecyclerView.NO_ID for every
    // row. Selection is therefore told apart only by position.
    setHasStableIds(false);
  }

  // Values must match the cases handled in createItemViewHolder.
  @Override
  public int getItemViewType(int position) {
    // The checks run in a fixed order and the first true flag wins. For example, a row that is
    // both shared and locked gets type 1.
    FileItem item = files.get(position);
    if (item.isShared()) {
      return 1;
    } else if (item.isLocked()) {
      return 12;
    } else if (item.isPending()) {
      return 10;
    } else if (item.isSelected()) {
      return 2;
    } else if (viewMode == FileList.DisplayMode.LIST) {
      if (item.isSignatureFile()) {
        return 13;
      } else {
        return 9;
      }
    } else {
      // In grid mode a BinderFile is typed by its first page. A BinderFile with no pages, or any
      // other entity, falls back to tile type 4.
      BinderPage page;
      Entity entity = item.getEntity();
      if (entity instanceof BinderFile) {
        page = ((BinderFile) entity).getFirstPage();
      } else if (entity instanceof BinderPage) {
        page = (BinderPage) entity;
      } else {
        return 4;
      }
      if (page == null) {
        return 4;
      }

      // Example: a BinderFile whose first page has type 30 gets tile type 3, which is a media
      // tile.
      return getViewTypeForPage(page);
    }
  }

  /**
   * Each code picks one layout. Tile codes 3 to 7 also get applyGridLayout's fixed height, while
   * the list, header and section rows keep their layout's own params.
   */
  public FileViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = null;
    switch (viewType) {
      case 1:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_file_header, parent, false);
        break;
      case 2:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_folder_list_view, parent, false);
        break;
      case 3:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_media_file, parent, false);
        applyGridLayout(parent.getContext(), view);
        break;
      case 4:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_image_file, parent, false);
        applyGridLayout(parent.getContext(), view);
        break;
      case 5:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_web_file, parent, false);
        applyGridLayout(parent.getContext(), view);
        break;
      case 6:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_whiteboard_file, parent, false);
        applyGridLayout(parent.getContext(), view);
        break;
      case 7:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_multi_pages_file, parent, false);
        applyGridLayout(parent.getContext(), view);
        break;
      case 9:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_file_list_view, parent, false);
        break;
      case 13:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_sign_file_list_view, parent, false);
        break;
      case 10:
        // The cast requires this layout's root view to be a TextView. The label and branding color
        // are set here once, when the view is created, not on each bind.
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_new_folder_view, parent, false);
        textView.setText("+ " + SdkDelegate.getString(R.string.New_Folder));
        textView.setTextColor(BrandingManager.getInstance().getBrandingColor());
        view = textView;
        break;
      case 12:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_file_section, parent, false);
        break;
      case 11:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mx_item_folder_header, parent, false);
        break;
    }
    // Sharing the adapter's selector, callback and menu listener means a selection made through
    // any holder is visible to getSelectedFiles.
    return new FileViewHolder(view, selectionManager, viewConfig, contextMenuListener, true);
  }

  public void bindItem(final FileViewHolder holder, int position) {
    if (files == null) {
      return;
    }
    FileItem fileItem = files.get(position);
    if (fileItem == null) {
      return;
    }
    // Selection is switched off on the holder before the new row is bound. reportState then runs
    // against the freshly bound item.
    holder.setSelectionEnabled(false);
    holder.bind(fileItem, position, selectable,viewMode, currentFolder);
    holder.reportState();
  }

  @Override
  public int getItemCount() {
    return files.size();
  }

  /**
   * True when the list holds no folder or file: the Files header, which updateList always adds,
   * does not count.
   */
  public boolean isListEmpty() {
    for (FileItem item : files) {
      if (!item.isShared()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the first row whose matchesEntity accepts the file, or null. Unlike getPosition, this
   * does not compare by reference.
   */
  public FileItem findItem(BinderFile file) {
    for (FileItem item : files) {
      if (item.matchesEntity(file)) {
        return item;
      }
    }
    return null;
  }


  public void setViewMode(FileList.DisplayMode viewMode) {
    // Notifies only on a real change. Switching mode changes the view types, so every row is
    // rebuilt.
    if (this.viewMode != viewMode) {
      this.viewMode = viewMode;
      super.notifyDataSetChanged();
    }

  }

  public boolean isSelectionMode() {
    return selectionManager != null && selectionManager.isSelectable();
  }

  // -- selection mode

  public void setSelectionMode(boolean enabled) {
    // Does nothing when the selector is null or is already in the requested state. Leaving
    // selection mode clears the selections first, so re-entering it starts with nothing selected.
    if (selectionManager != null && selectionManager.isSelectable() != enabled) {
      if (!enabled) {
        selectionManager.clearSelections();
      }
      selectionManager.setSelectable(enabled);
      super.notifyDataSetChanged();
    }
  }

  public void onSelectionUpdated(boolean selectionEnabled) {

  }

  /**
   * Marks only editable rows, keyed by position and NO_ID, and then rebinds the whole list.
   */
  public void selectAll() {
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      FileItem item = getItem(i);
      if (item.isEditable()) {
        if (selectionManager != null) {
          selectionManager.setSelected(i, getItemId(i), true);
        }
      }
    }
    super.notifyDataSetChanged();
  }

  public void deselectAll() {
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      FileItem item = getItem(i);
      if (item.isEditable()) {
        if (selectionManager != null) {
          selectionManager.setSelected(i, getItemId(i), false);
        }
      }
    }
    super.notifyDataSetChanged();
  }

  /**
   * Only rows that are editable, not isSelected and not shared must be in the selector. A list
   * holding just header rows therefore counts as all selected.
   */
  public boolean isAllSelected() {
    boolean selectAll = true;
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      FileItem item = getItem(i);
      if (item != null && item.isEditable() && !item.isSelected() && !item.isShared()) {
        if (selectionManager != null && !selectionManager.isSelected(i, getItemId(i))) {
          selectAll = false;
        }
      }
    }
    return selectAll;
  }

  /**
   * Walks the selector's positions in their own order. Positions at or past the list's end are
   * skipped, which covers a list that shrank after selection.
   */
  public List<BinderFile> getSelectedFiles() {
    List<BinderFile> selected = new ArrayList<>();

    if (selectionManager != null) {
      List<Integer> positions = selectionManager.getSelectedPositions();
      if (positions != null) {
        for (Integer position : positions) {
          if (position < files.size()) {
            FileItem item = files.get(position);
            if (!item.isSelected() && !item.isShared() && !item.isLocked()) {
              // Rows that pass this filter must hold a BinderFile entity.
              selected.add((BinderFile) item.getEntity());
            }
          }
        }
      }
    }

    return selected;
  }

  /**
   * Returns true only for root-folder, shared or locked rows. A position past the end returns
   * false.
   */
  public boolean isPositionSelectable(int position) {
    int count = files.size();
    if (position >= count) {
      return false;
    }
    FileItem item = files.get(position);
    return item.isRootFolder() || item.isShared() || item.isLocked();

  }



  /**
   * Any page type code not listed here, including 10 and 50, gets tile type 4.
   */
  private int getViewTypeForPage(BinderPage page) {

    int pageType = page.getPageType();
    switch (pageType) {
      case 0:
        return 6;
      case 20:
      case 60:
        return 5;
      case 30:
      case 40:
      case 70:
        return 3;
      case 10:
      case 50:
      default:
        return 4;
    }
  }


  /**
   * Tile height is 240 dp on tablets and 200 dp otherwise, converted with the display density and
   * truncated. For example, 200 × 1.5 gives 300 px.
   */
  private void applyGridLayout(Context context, View item) {
    int height;
    if (AppUtils.isTablet(context)) {
      height = (int) (240 * NavigationUtils.getDisplayDensity(context));
    } else {
      height = (int) (200 * NavigationUtils.getDisplayDensity(context));
    }
    ViewGroup.LayoutParams lp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        height);
    item.setLayoutParams(lp);

  }

  /**
   * True when every row is root, shared, pending or locked, and also when the list is empty.
   */
  public boolean hasOnlyFileItems() {
    for (FileItem item : files) {
      if (item.isRootFolder() || item.isShared() || item.isPending() || item.isLocked()) {
        continue;
      }
      return false;
    }
    return true;
  }

  /**
   * Reads sortField and sortOrder at compare time, so a sort uses whatever setSort last stored.
   */
  public Comparator<FileItem> sortComparator = new Comparator<FileItem>() {

    @Override
    public int compare(FileItem item1, FileItem item2) {

      if (sortField == SortField.NAME) {
        return compareByName(item1, item2);
      } else if (sortField == SortField.TYPE) {
        return compareByType(item1, item2);
      } else {
        return compareByDate(item1, item2);
      }
    }

  };

  public void updateList(List<BinderFolder> folders, List<BinderFile> allefiles, boolean hasSignatureInfo,
                         boolean isDirty, long folderSize) {
    // Clears under the list's own lock, the same lock removeFile takes.
    synchronized (files) {
      if (files != null) {
        files.clear();
      }
    }
    // The signature row goes in before the Files header, and both pass through addItem's duplicate
    // check. Folders and files are appended without that check, and the final sort fixes the order
    // and refreshes the view.
    if (hasSignatureInfo) {
      FileItem signatureFile = signatureFilesFolder;
      signatureFile.setDirty(isDirty);
      signatureFile.setFolderSize(folderSize);
      addItem(signatureFile);
    }
    addItem(filesFolder);
    if (folders != null && !folders.isEmpty()) {
      for (BinderFolder folder : folders) {
        addFolder(folder);
      }
    }
    if (allefiles != null && !allefiles.isEmpty()) {
      for (BinderFile file : allefiles) {
        addFile(file);
      }
    }
    sortItems();
  }

  public FileItem getItem(int position) {
    if (files != null && position >= 0 && position < files.size()) {
      return files.get(position);
    }
    return null;
  }

  /**
   * contains relies on FileItem.equals and scans the whole list, so each call costs time
   * proportional to the row count.
   */
  public void addItem(FileItem item) {
    if (!files.contains(item)) {
      files.add(item);
    }
  }

  /**
   * Appends with no duplicate check, sort or refresh. insertFolder is the checked variant.
   */
  public void addFolder(BinderFolder folder) {
    files.add(FileItem.ofFolder(folder));
  }

  /**
   * Adds a loaded folder unless an equal row is already listed, so a reload does not list it twice.
   */
  public void insertFolder(BinderFolder folder) {
    addItem(FileItem.ofFolder(folder));
  }

  /**
   * Appends without sorting or notifying. The caller must call sortItems or notify the adapter
   * before the row shows.
   */
  public FileItem addFile(BinderFile document) {
    FileItem fileItem = FileItem.ofFile(document);
    files.add(fileItem);
    return fileItem;
  }

  /**
   * Removes only the first matching row, without taking the list's lock and without notifying the
   * view.
   */
  public void removeFolder(BinderFolder folder) {
    Iterator<FileItem> itr = files.iterator();
    while (itr.hasNext()) {
      FileItem item = itr.next();
      if (item != null && item.matchesEntity(folder)) {
        itr.remove();
        break;
      }
    }
  }

  /**
   * Removes only the first match and does not notify the view.
   */
  public void removeFile(BinderFile file) {
    synchronized (files) {
      Iterator<FileItem> itr = files.iterator();
      while (itr.hasNext()) {
        FileItem item = itr.next();
        if (item != null && item.matchesEntity(file)) {
          itr.remove();
          break;
        }
      }
    }
  }

  /**
   * Sorts the whole list and rebinds every row, just as sortItems does.
   */
  public void resortItems(Entity entity) {
    Collections.sort(files, sortComparator);
    super.notifyDataSetChanged();
  }

  public void sortItems() {
    Collections.sort(files, sortComparator);
    super.notifyDataSetChanged();
  }

  /**
   * Stores the sort settings only. Call sortItems afterwards to apply them.
   */
  public void setSort(SortField field, SortOrder order) {
    sortField = field;
    sortOrder = order;
  }

  /**
   * Sorts groups in this order: a root row first, then pending rows, then the sign-folder,
   * document, isSelected and shared groups, and finally the rest by getSize(). The root and
   * pending rules ignore sortOrder.
   */
  private int compareByDate(FileItem item1, FileItem item2) {
    if (item1.isRootFolder()) {
      return -1;
    }

    if (item2.isRootFolder()) {
      return 1;
    }

    if (item1.isPending()) {
      return -1;
    }

    if (item2.isPending()) {
      return 1;
    }

    // A sign folder sorts after a document-type row and before an isSelected row, whatever the
    // sort order.
    if (item1.isSignFolder()) {
      if (item2.isDocumentType()) {
        return 1;
      } else if (item2.isSelected()) {
        return -1;
      }
      return sortOrder == SortOrder.ASC ? -1 : 1;
    }
    if (item1.isDocumentType()) {
      if (item2.isSignFolder() || item2.isSelected()) {
        return -1;
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    // Two isSelected rows are ordered by getSize(). For example, with ASC, sizes 10 and 20 put the
    // 10 first.
    if (item1.isSelected()) {
      if (item2.isDocumentType() || item2.isSignFolder()) {
        return 1;
      } else if (item2.isSelected()) {
        long size1 = item1.getSize();
        long size2 = item2.getSize();
        if (size1 < size2) {
          return sortOrder == SortOrder.ASC ? -1 : 1;
        } else if (size1 > size2) {
          return sortOrder == SortOrder.ASC ? 1 : -1;
        } else {
          return 0;
        }
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    if (item2.isSelected()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    if (item1.isShared()) {
      if (item2.isSignFolder()) {
        return sortOrder == SortOrder.ASC ? 1 : -1;
      }
      return sortOrder == SortOrder.ASC ? -1 : 1;
    }

    if (item2.isShared()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    // Example: sizes 10 and 20 return -1 under ASC and 1 under DESC. Equal sizes return 0 in
    // either order.
    long size1 = item1.getSize();
    long size2 = item2.getSize();
    if (size1 < size2) {
      return sortOrder == SortOrder.ASC ? -1 : 1;
    } else if (size1 > size2) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    } else {
      return 0;
    }
  }

  /**
   * Uses the same group chain as compareByDate. Within a group, titles are compared ignoring case,
   * and equal or empty titles fall back to compareByDate.
   */
  private int compareByName(FileItem item1, FileItem item2) {
    if (item1.isRootFolder()) {
      return -1;
    }

    if (item2.isRootFolder()) {
      return 1;
    }

    if (item1.isPending()) {
      return -1;
    }

    if (item2.isPending()) {
      return 1;
    }

    if (item1.isSignFolder()) {
      if (item2.isDocumentType()) {
        return 1;
      } else if (item2.isSelected()) {
        return -1;
      }

      return sortOrder == SortOrder.ASC ? -1 : 1;
    }
    if (item1.isDocumentType()) {
      if (item2.isSignFolder() || item2.isSelected()) {
        return -1;
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    if (item1.isSelected()) {
      if (item2.isDocumentType() || item2.isSignFolder()) {
        return 1;
      } else if (item2.isSelected()) {
        String title1 = item1.getTitle();
        String title2 = item2.getTitle();
        // If either isSelected row has an empty title, no comparison is made: ASC returns -1 and
        // DESC returns 1.
        if (TextUtils.isEmpty(title1) || TextUtils.isEmpty(title2)) {
          return sortOrder == SortOrder.ASC ? -1 : 1;
        }

        // Example: "apple" against "Banana" gives a negative value, so apple comes first under ASC
        // and second under DESC. "Doc" against "doc" gives 0 and goes to compareByDate.
        int compareInt = title1.compareToIgnoreCase(title2);
        if (compareInt != 0) {
          return sortOrder == SortOrder.ASC ? compareInt : -compareInt;
        } else {
          return compareByDate(item1, item2);
        }
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    if (item2.isSelected()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    if (item1.isShared()) {
      if (item2.isSignFolder()) {
        return sortOrder == SortOrder.ASC ? 1 : -1;
      }
      return sortOrder == SortOrder.ASC ? -1 : 1;
    }

    if (item2.isShared()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    String title1 = item1.getTitle();
    String title2 = item2.getTitle();
    if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(title2)) {
      int compareInt = title1.compareToIgnoreCase(title2);
      if (compareInt != 0) {
        return sortOrder == SortOrder.ASC ? compareInt : -compareInt;
      }
    }
    return compareByDate(item1, item2);
  }

  /**
   * Uses the same group chain, but compares getDescription() case-insensitively. isSelected rows
   * are ordered by compareByDate only.
   */
  private int compareByType(FileItem item1, FileItem item2) {
    if (item1.isRootFolder()) {
      return -1;
    }

    if (item2.isRootFolder()) {
      return 1;
    }

    if (item1.isPending()) {
      return -1;
    }

    if (item2.isPending()) {
      return 1;
    }

    if (item1.isSignFolder()) {
      if (item2.isDocumentType()) {
        return 1;
      } else if (item2.isSelected()) {
        return -1;
      }

      return sortOrder == SortOrder.ASC ? -1 : 1;
    }
    if (item1.isDocumentType()) {
      if (item2.isSignFolder() || item2.isSelected()) {
        return -1;
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    if (item1.isSelected()) {
      if (item2.isDocumentType() || item2.isSignFolder()) {
        return 1;
      } else if (item2.isSelected()) {
        return compareByDate(item1, item2);
      } else {
        return sortOrder == SortOrder.ASC ? -1 : 1;
      }
    }

    if (item2.isSelected()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    if (item1.isShared()) {
      if (item2.isSignFolder()) {
        return sortOrder == SortOrder.ASC ? 1 : -1;
      }
      return sortOrder == SortOrder.ASC ? -1 : 1;
    }

    if (item2.isShared()) {
      return sortOrder == SortOrder.ASC ? 1 : -1;
    }

    String title1 = item1.getDescription();
    String title2 = item2.getDescription();
    if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(title2)) {
      int compareInt = title1.compareToIgnoreCase(title2);
      if (compareInt != 0) {
        return sortOrder == SortOrder.ASC ? compareInt : -compareInt;
      }
    }
    return compareByDate(item1, item2);
  }

  /**
   * Matches by reference (==), not through matchesEntity, and returns -1 when no row holds that
   * exact object.
   */
  public int getPosition(BinderFile document) {
    if (files != null) {
      for (int i = 0; i < files.size(); i++) {
        FileItem item = files.get(i);
        Entity entity = item.getEntity();
        if (entity instanceof BinderFile) {
          if (document == entity) {
            return i;
          }
        }
      }
    }
    return -1;
  }
}
