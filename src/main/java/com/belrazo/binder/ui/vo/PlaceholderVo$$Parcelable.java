/*
 * Lets a PlaceholderVo be written into an Android Parcel and rebuilt from it. writeToParcel writes
 * a marker int, then the name and description strings through writeVo. CREATOR calls the Parcel
 * constructor, which reads the marker and, unless it is -1, fills a new PlaceholderVo through
 * readFromParcel. getVo and getParcel return the object, which is null when the marker was -1.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceholderVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.PlaceholderVo vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public PlaceholderVo$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.PlaceholderVo vo0;
        // -1 marks a null object; in that case no strings were written, so none are read.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public PlaceholderVo$$Parcelable(com.belrazo.binder.ui.vo.PlaceholderVo vo0)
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
     * Each read makes a new instance and fills name, then description, in writing order.
     */
    private com.belrazo.binder.ui.vo.PlaceholderVo readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.PlaceholderVo vo0 = new com.belrazo.binder.ui.vo.PlaceholderVo();
        vo0.setName(parcel.readString());
        vo0.setDescription(parcel.readString());
        return vo0;
    }

    /**
     * This write order is the layout readFromParcel expects.
     */
    private void writeVo(com.belrazo.binder.ui.vo.PlaceholderVo vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getName());
        parcel.writeString(vo0.getDescription());
    }

    public com.belrazo.binder.ui.vo.PlaceholderVo getVo()
    {
        return vo;
    }

    /**
     * Android requires a public static CREATOR field to unparcel this class.
     */
    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        // Returns 0 because the data includes no file descriptors.
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<PlaceholderVo$$Parcelable> {
        @Override
        public PlaceholderVo$$Parcelable createFromParcel(Parcel parcel) {
            return new PlaceholderVo$$Parcelable(parcel);
        }

        @Override
        public PlaceholderVo$$Parcelable[] newArray(int size) {
            return new PlaceholderVo$$Parcelable[size];
        }
    }
}
