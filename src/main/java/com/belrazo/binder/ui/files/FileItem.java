/*
 * Wraps one row of a file list: a folder, file, page or signature entity, or a header row that has
 * only a label. Rows are built only through the static factories, which set the row's role flags
 * and its selected flag. The sign folder is a synthetic BinderFolder with the id sign_folder,
 * which isSignFolder later recognizes. The getters derive display data from the entity through
 * instanceof checks and fall back to null, 0 or UNKNOWN for rows without a matching entity. Many
 * of the later methods are aliases that map list-facing names onto those getters and flags.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FileDisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class FileItem<T extends Entity> {

    private T entity;
    private String label;
    private boolean isNew;
    private boolean dirty;
    private boolean shared;
    private boolean rootFolder;
    private boolean isFromEntity;
    private boolean pinned;
    private long folderSize;
    private boolean selected;
    private boolean locked;

    /**
     * -1 means no cached value.
     */
    private long cachedSize = -1;
    private Map<String, FileItem> children = new HashMap<>();

    /**
     * The private constructors leave the static factories as the only way to build a row.
     */
    private FileItem(){
    }

    private FileItem(String label){
        this.label = label;
    }

    /**
     * Root header row: rootFolder is set, which isFolderHeader reports, and the row is selected.
     */
    public static FileItem ofRoot(String label) {
        FileItem item = new FileItem(label);
        item.rootFolder = true;
        item.setSelected(true);
        return item;
    }

    /**
     * Shared header row: selected is false, so isFolder is false for it, and its shared flag also
     * answers isFileHeader and canSwitchViewMode.
     */
    public static FileItem ofShared(String label) {
        FileItem item = new FileItem(label);
        item.shared = true;
        item.setSelected(false);
        return item;
    }

    /**
     * isNew drives both isPending and hasHighPriority.
     */
    public static FileItem ofPending(String label) {
        FileItem item = new FileItem(label);
        item.setSelected(true);
        item.isNew = true;
        return item;
    }

    /**
     * The id sign_folder is the only thing isSignFolder checks, so any folder entity with that id
     * is treated as the sign folder.
     */
    public static FileItem ofSignFolder(String label) {
        FileItem item = new FileItem(label);
        item.setSelected(true);
        BinderFolder folder = new BinderFolder();
        folder.setId("sign_folder");
        item.entity = folder;
        return item;
    }

    public boolean isRootFolder() {
        return rootFolder;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isPending() {
        return isNew;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSignFolder() {
        return entity != null && entity.getId() != null && entity.getId().equals("sign_folder");
    }

    public boolean isDocumentType() {
        // Only folder rows can match, because getType returns 0 for every other row.
        return getType() == 10;
    }

    public boolean isSignatureFile() {
        return entity != null && entity instanceof SignatureFile;
    }

    public boolean isSignedFile() {
        return isSignatureFile() && ((SignatureFile)entity).getStatus()== 30;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setFolderSize(long folderSize) {
        this.folderSize = folderSize;
    }

    public boolean isPinned() {
        return pinned;
    }

    public static FileItem ofFolder(BinderFolder folder) {
        // A null folder yields null rather than an empty row, so callers must check the result.
        if (folder == null) {
            return null;
        }
        FileItem item = new FileItem();
        item.setSelected(true);
        item.entity = folder;
        return item;
    }

    public static FileItem ofFile(BinderFile file) {
        if (file == null) {
            return null;
        }
        // Unlike ofFolder, this leaves selected false, so file rows report isFolder as false.
        FileItem item = new FileItem();
        item.entity = file;
        item.isFromEntity = true;
        return item;
    }

    public long getSize() {
        // The sign folder returns whatever setFolderSize stored. Other rows return the cached
        // value when one is set, otherwise the entity's update time, and 0 for pages and label
        // rows. Example: a BinderFile updated at time t gives t.
        if (isSignFolder()) {
            return folderSize;
        }
        if (cachedSize != -1) {
            return cachedSize;
        }
        long size = 0;
        if (entity instanceof BinderFolder) {
            size = ((BinderFolder) entity).getUpdatedTime();
        } else if (entity instanceof BinderFile) {
            size = ((BinderFile) entity).getUpdatedTime();
        }
        return size;
    }

    public String getDisplayName() {
        // A file uses its first page's thumbnail path; a file with no first page, a folder or a
        // label row gives null.
        if (entity instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) entity).getFirstPage();
            if (firstPage != null) {
                return firstPage.getThumbnailPath();
            }
        } else if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getThumbnailPath();
        }
        return null;
    }

    public Attachment getAssignee() {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getOriginalResource();
        } else {
            return null;
        }
    }

    public T getEntity() {
        return entity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean matchesEntity(T entity2) {
        // False for label rows that have no entity; otherwise equality is decided by the entity's
        // own equals.
        return entity != null && entity.equals(entity2);
    }

    public String getTitle() {
        // A non-empty label takes precedence over the entity's name, so header rows show their
        // label.
        if (!TextUtils.isEmpty(label)) {
            return label;
        } else {
            return FileDisplayUtils.getItemName(entity);
        }
    }

    public String getDescription() {
        if (entity instanceof BinderPage) {
            return BinderItemUtils.getTypeKey((BinderPage) entity);
        } else if (entity instanceof BinderFile) {
            return FileDisplayUtils.getFileTitle((BinderFile) entity);
        }
        // Folders and label rows fall through to the literal UNKNOWN.
        return "UNKNOWN";
    }

    public boolean isEditable() {
        if (entity instanceof BinderFile) {
            BinderFile file = (BinderFile) entity;
            // Server files are editable unless getCovertStatus returns 10 or 20, while local files
            // are editable only when getConvertStatus returns 30. Example: a server file at 40 is
            // editable, but a local file at 20 is not. Folders, pages and label rows are always
            // editable.
            if (file.isServerFile()) {
                int convertStatus = file.getCovertStatus();
                return convertStatus != 10 && convertStatus != 20;
            } else {
                return file.getConvertStatus() == 30;
            }
        }
        return true;
    }

    public BinderPage getDocument() {
        // Returns the first page of a file, the page itself for a page row, or null otherwise.
        return entity instanceof BinderFile ? ((BinderFile) entity).getFirstPage() : (entity instanceof BinderPage ? (BinderPage) entity : null);
    }

    public int getType() {
        if (entity instanceof BinderFolder) {
            // Rows that are not folders report 0.
            return ((BinderFolder) entity).getFolderType();
        }
        return 0;
    }

    public long getTimestamp() {
        if (entity instanceof BinderFile) {
            return ((BinderFile) entity).getCreatedTime();
        } else if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getCreatedTime();
        } else if (entity instanceof BinderFolder) {
            return ((BinderFolder) entity).getCreatedTime();
        }
        // Rows without a file, page or folder entity report 0.
        return 0;
    }

    /**
     * Folder rows (root, pending, sign and real folders) are made with the selected flag set.
     */
    public boolean isFolder() {
        return selected;
    }

    /**
     * A file is available once it is converted; other rows always are.
     */
    public boolean isAvailable() {
        return isEditable();
    }

    public BinderPage getFirstPage() {
        return getDocument();
    }

    public String getName() {
        return getTitle();
    }

    /**
     * The entity's update time; for the sign folder, the time given to setFolderSize.
     */
    public long getUpdatedTime() {
        return getSize();
    }

    public long getTime() {
        return getTimestamp();
    }

    public boolean hasEntity(Entity other) {
        // The cast to T is unchecked and erased at runtime, so any Entity reaches equals without a
        // ClassCastException.
        return matchesEntity((T) other);
    }

    /**
     * The folder type of a folder row; 10 is the emails folder.
     */
    public int getOrigin() {
        return getType();
    }

    public boolean isFolderHeader() {
        return rootFolder;
    }

    public boolean isFileHeader() {
        return shared;
    }

    /**
     * The sign folder sorts first, then pending rows; pinned rows win ties.
     */
    public boolean hasTopPriority() {
        return isSignFolder();
    }

    public boolean hasHighPriority() {
        return isNew;
    }

    public boolean hasTiePriority() {
        return pinned;
    }

    /**
     * The sign folder is marked dirty while signature files wait for the user.
     */
    public boolean hasPendingSignature() {
        return dirty;
    }

    /**
     * The header of the files section carries the list/tile switch.
     */
    public boolean canSwitchViewMode() {
        return shared;
    }

    /**
     * The thumbnail of the file's first page.
     */
    public String getCoverImage() {
        return getDisplayName();
    }
}
