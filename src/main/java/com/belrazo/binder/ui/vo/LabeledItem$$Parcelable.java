/*
 * Parcels a LabeledItem as a presence marker followed by its name, checked flag and label. The
 * checked flag is stored as an int, 1 for true and 0 for false. writeToParcel writes this layout
 * through writeVo, and the Parcel constructor reads it back through readFromParcel; Android
 * reaches that constructor through CREATOR. A null item is written as the -1 marker alone and
 * comes back as null from getVo.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class LabeledItem$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.LabeledItem vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public LabeledItem$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.LabeledItem vo0;
        // Any marker other than -1 means the three fields follow.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public LabeledItem$$Parcelable(com.belrazo.binder.ui.vo.LabeledItem vo0)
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
     * The order name, checked, label must match writeVo; the checked int sits between two strings,
     * so a shift would misread both strings.
     */
    private com.belrazo.binder.ui.vo.LabeledItem readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.LabeledItem vo0 = new com.belrazo.binder.ui.vo.LabeledItem();
        vo0.setName(parcel.readString());
        // A stored 1 gives true; every other value gives false.
        vo0.setChecked(parcel.readInt() == 1 ? true : false);
        vo0.setLabel(parcel.readString());
        return vo0;
    }

    private void writeVo(com.belrazo.binder.ui.vo.LabeledItem vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getName());
        // True is written as 1 and false as 0, so readFromParcel restores the flag exactly.
        parcel.writeInt(vo0.isChecked() ? 1 : 0);
        parcel.writeString(vo0.getLabel());
    }

    public com.belrazo.binder.ui.vo.LabeledItem getVo()
    {
        return vo;
    }

    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<LabeledItem$$Parcelable> {
        @Override
        public LabeledItem$$Parcelable createFromParcel(Parcel parcel) {
            return new LabeledItem$$Parcelable(parcel);
        }

        @Override
        public LabeledItem$$Parcelable[] newArray(int size) {
            return new LabeledItem$$Parcelable[size];
        }
    }
}
