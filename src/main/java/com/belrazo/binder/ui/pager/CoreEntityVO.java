package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entity of a binder handed to a page screen by its object id (the binder's) and its id.
 */
public abstract class CoreEntityVO implements Parcelable {
    private String id;
    private String objectId;

    protected CoreEntityVO() {
    }

    protected CoreEntityVO(Parcel in) {
        id = in.readString();
        objectId = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
    }
}
