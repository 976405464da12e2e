/*
 * Moves a ContactItemVo through an Android Parcel, writing a presence int and then its name and
 * description as strings. Reading reverses these steps: CREATOR calls the Parcel constructor,
 * which checks the marker and, unless it is -1, builds a new object in readFromParcel. The same
 * object reference is returned by getVo and by getParcel, so callers holding only the wrapper
 * interface can still unwrap it.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.ContactItemVo vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public ContactItemVo$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.ContactItemVo vo0;
        // -1 is the null sentinel written by writeToParcel; the object is only built when real
        // field data follows.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public ContactItemVo$$Parcelable(com.belrazo.binder.ui.vo.ContactItemVo vo0)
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
     * A new object is created on each read and receives name, then description, in writing order.
     */
    private com.belrazo.binder.ui.vo.ContactItemVo readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.ContactItemVo vo0 = new com.belrazo.binder.ui.vo.ContactItemVo();
        vo0.setName(parcel.readString());
        vo0.setDescription(parcel.readString());
        return vo0;
    }

    /**
     * The write order here is the contract readFromParcel depends on.
     */
    private void writeVo(com.belrazo.binder.ui.vo.ContactItemVo vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getName());
        parcel.writeString(vo0.getDescription());
    }

    public com.belrazo.binder.ui.vo.ContactItemVo getVo()
    {
        return vo;
    }

    /**
     * The field must be public, static and named CREATOR for Android to unparcel this type.
     */
    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<ContactItemVo$$Parcelable> {
        @Override
        public ContactItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new ContactItemVo$$Parcelable(parcel);
        }

        @Override
        public ContactItemVo$$Parcelable[] newArray(int size) {
            return new ContactItemVo$$Parcelable[size];
        }
    }
}
