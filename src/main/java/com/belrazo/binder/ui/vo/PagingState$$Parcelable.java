/*
 * Parcels a PagingState made of an update Date, a page size, a list of strings and the current
 * page and page count. A presence int comes first. The Date is stored with writeSerializable. The
 * list is written as a count followed by that many strings, with -1 standing for a null list.
 * writeVo and readFromParcel must keep the order updated, pageSize, items, page, pages. CREATOR
 * calls the Parcel constructor to rebuild the state.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PagingState$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.PagingState vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public PagingState$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.PagingState vo0;
        // A -1 marker means the whole PagingState was null, which is separate from the -1 that may
        // later mark a null list.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public PagingState$$Parcelable(com.belrazo.binder.ui.vo.PagingState vo0)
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

    private com.belrazo.binder.ui.vo.PagingState readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.PagingState vo0 = new com.belrazo.binder.ui.vo.PagingState();
        // readSerializable returns Object, so it is cast back to Date; a null Date written by
        // writeSerializable reads back as null.
        vo0.setUpdated((java.util.Date)parcel.readSerializable());
        vo0.setPageSize(parcel.readInt());
        int count = parcel.readInt();
        java.util.ArrayList<java.lang.String> list;
        // A negative count restores a null list, while 0 restores an empty ArrayList, so null and
        // empty stay different after the round trip.
        if (count < 0)
            list = null;
        else
        {
            list = new java.util.ArrayList<java.lang.String>();
            int i = 0;
            // Reads exactly count strings, so the next int read is the page number; for items
            // ["a","b"] the writer emitted 2, "a", "b".
            while (i < count)
            {
                list.add(parcel.readString());
                i++;
            }
        }
        vo0.setItems(list);
        // page and pages come after the list, so the list must be read completely before these
        // reads.
        vo0.setPage(parcel.readInt());
        vo0.setPages(parcel.readInt());
        return vo0;
    }

    private void writeVo(com.belrazo.binder.ui.vo.PagingState vo0, Parcel parcel, int flags)
    {
        parcel.writeSerializable(vo0.getUpdated());
        parcel.writeInt(vo0.getPageSize());
        // A null list is written as -1 with no elements following it.
        if (vo0.getItems() == null)
            parcel.writeInt(-1);
        else
        {
            // The size is written before the elements so the reader knows how many strings to
            // consume.
            parcel.writeInt(vo0.getItems().size());
            for (java.lang.String s: vo0.getItems())
            {
                parcel.writeString(s);
            }
        }
        parcel.writeInt(vo0.getPage());
        parcel.writeInt(vo0.getPages());
    }

    public com.belrazo.binder.ui.vo.PagingState getVo()
    {
        return vo;
    }

    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<PagingState$$Parcelable> {
        @Override
        public PagingState$$Parcelable createFromParcel(Parcel parcel) {
            return new PagingState$$Parcelable(parcel);
        }

        @Override
        public PagingState$$Parcelable[] newArray(int size) {
            return new PagingState$$Parcelable[size];
        }
    }
}
