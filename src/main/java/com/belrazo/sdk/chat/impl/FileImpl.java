package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

/**
 * Name, times and parent folder are copied once at construction. getChat and fetchThumbnail read
 * binderFile on each call.
 */
public class FileImpl implements File {

    private final String tag = FileImpl.class.getSimpleName();
    private final String name;
    private final long updatedTime;
    private final long createdTime;
    private final Folder parentFolder;
    private final BinderFile binderFile;

    /**
     * Reads the file id and then the binder id, in the same order writeToParcel writes them. The
     * restored object wraps a new BinderFile with only those two ids set, so name, times and folder
     * come from that bare document.
     */
    public static final Parcelable.Creator<File> CREATOR
            = new Parcelable.Creator() {
        public File createFromParcel(Parcel in) {
            String fileId = in.readString();
            String binderId = in.readString();
            BinderFile document = new BinderFile();
            document.setId(fileId);
            document.setObjectId(binderId);
            return new FileImpl(document);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };

    public FileImpl(BinderFile binderFile) {
        name = binderFile.getName();
        updatedTime = binderFile.getUpdatedTime();
        createdTime = binderFile.getCreatedTime();
        parentFolder = binderFile.getParentFolder() == null ? null : new FolderImpl(binderFile.getParentFolder());
        this.binderFile = binderFile;
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public Folder getParentFolder() {
        return parentFolder;
    }

    @Override
    public Chat getChat() {
        // Looked up on every call, so this returns null once the board is no longer known.
        UserBoard userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public void fetchThumbnail(final ApiCallback<String> callback) {
        Log.i(tag, "fetchThumbnail() called with callback ={}", callback);
        // With no first page the callback is never invoked.
        BinderPage page = binderFile.getFirstPage();
        if (page != null) {
            page.setPropertyCallback(new Entity.PropertyCallback() {
                @Override
                public void onLongPropertyChanged(String key, long oldValue, long newValue) {

                }

                @Override
                public void onIntPropertyChanged(String key, int errorCode, String errorMessage) {
                    Log.e(tag, "fetchThumbnail failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                    callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode), ErrorCodeUtils.convertToSDKErrorMessage(errorCode));
                }

                @Override
                public void onStringPropertyChanged(String key, String value) {
                    Log.i(tag, "fetchThumbnail success with path = {}", value);
                    callback.onCompleted(value);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "File{" +
                ", mName=" + name +
                ", mCreatedTime=" + createdTime +
                ", mUpdatedTime=" + updatedTime +
                ", mFolder=" + (parentFolder == null ? null : parentFolder.getName()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }
}
