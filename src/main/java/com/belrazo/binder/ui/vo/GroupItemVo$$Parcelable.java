/*
 * Sends a GroupItemVo across an Android Parcel. The layout is one int marker, then the name and
 * description strings. writeToParcel writes the marker as -1 for a null object and otherwise as 1
 * followed by the fields. The Parcel constructor, called by CREATOR, reads it back the same way.
 * getVo and getParcel return the result, which is null when the marker was -1.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.GroupItemVo vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public GroupItemVo$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.GroupItemVo vo0;
        // The marker separates a null object from one with empty fields; both strings could
        // themselves be null without the object being null.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public GroupItemVo$$Parcelable(com.belrazo.binder.ui.vo.GroupItemVo vo0)
    {
        vo = vo0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        if (vo == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeVo(vo, parcel, flags);
        }
    }

    /**
     * Reads name then description in the same order that writeVo writes them.
     */
    private com.belrazo.binder.ui.vo.GroupItemVo readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.GroupItemVo vo0 = new com.belrazo.binder.ui.vo.GroupItemVo();
        vo0.setName(parcel.readString());
        vo0.setDescription(parcel.readString());
        return vo0;
    }

    /**
     * Keep this order in step with readFromParcel when fields are added.
     */
    private void writeVo(com.belrazo.binder.ui.vo.GroupItemVo vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getName());
        parcel.writeString(vo0.getDescription());
    }

    public com.belrazo.binder.ui.vo.GroupItemVo getVo()
    {
        return vo;
    }

    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written.
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<GroupItemVo$$Parcelable> {
        @Override
        public GroupItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new GroupItemVo$$Parcelable(parcel);
        }

        @Override
        public GroupItemVo$$Parcelable[] newArray(int size) {
            return new GroupItemVo$$Parcelable[size];
        }
    }
}
