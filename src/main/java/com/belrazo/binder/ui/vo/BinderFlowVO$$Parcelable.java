/*
 * Carries a BinderFlowVO through an Android Parcel by writing and reading its name and description
 * as two strings. writeToParcel first writes a presence marker and then the fields. CREATOR calls
 * the Parcel constructor, which reads the same marker and fields back in the same order. getParcel
 * and getVo return the wrapped object, which may be null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderFlowVO$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    /**
     * Set once by a constructor and not changed afterwards; null is a valid value and is sent as
     * the -1 marker.
     */
    private com.belrazo.binder.ui.vo.BinderFlowVO vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public BinderFlowVO$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.BinderFlowVO vo0;
        // A -1 marker is what writeToParcel writes for a null object; any other value means the
        // two strings follow.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public BinderFlowVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFlowVO vo0)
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
     * Reads name first and then description, matching writeVo; Parcel strings carry no labels, so
     * swapping either side would silently exchange the two values.
     */
    private com.belrazo.binder.ui.vo.BinderFlowVO readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.BinderFlowVO vo0 = new com.belrazo.binder.ui.vo.BinderFlowVO();
        vo0.setName(parcel.readString());
        vo0.setDescription(parcel.readString());
        return vo0;
    }

    private void writeVo(com.belrazo.binder.ui.vo.BinderFlowVO vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getName());
        parcel.writeString(vo0.getDescription());
    }

    public com.belrazo.binder.ui.vo.BinderFlowVO getVo()
    {
        return vo;
    }

    /**
     * Android finds this public static field named CREATOR by reflection and uses it to rebuild
     * wrappers from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        // Returns 0 because the written data holds no file descriptors.
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<BinderFlowVO$$Parcelable> {
        @Override
        public BinderFlowVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFlowVO$$Parcelable(parcel);
        }

        @Override
        public BinderFlowVO$$Parcelable[] newArray(int size) {
            return new BinderFlowVO$$Parcelable[size];
        }
    }
}
