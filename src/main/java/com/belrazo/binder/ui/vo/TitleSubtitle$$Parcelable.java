/*
 * Transfers a TitleSubtitle through an Android Parcel as a presence marker followed by two
 * strings. Unlike the other value objects, the subtitle is written before the title. writeToParcel
 * produces this layout and the Parcel constructor, called through CREATOR, reads it back. getVo
 * and getParcel return the wrapped object, which is null when the marker was -1.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TitleSubtitle$$Parcelable implements Parcelable, org.parceler.ParcelWrapper
{
    private com.belrazo.binder.ui.vo.TitleSubtitle vo;

    @Override
    public java.lang.Object getParcel()
    {
        return getVo();
    }

    public TitleSubtitle$$Parcelable(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.TitleSubtitle vo0;
        // Fields are read only when the marker is not -1.
        if (parcel.readInt() == -1)
            vo0 = null;
        else
            vo0 = readFromParcel(parcel);
        vo = vo0;
    }

    public TitleSubtitle$$Parcelable(com.belrazo.binder.ui.vo.TitleSubtitle vo0)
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
     * Subtitle is read first and title second, mirroring writeVo; reading title first would
     * exchange the two values.
     */
    private com.belrazo.binder.ui.vo.TitleSubtitle readFromParcel(Parcel parcel)
    {
        com.belrazo.binder.ui.vo.TitleSubtitle vo0 = new com.belrazo.binder.ui.vo.TitleSubtitle();
        vo0.setSubtitle(parcel.readString());
        vo0.setTitle(parcel.readString());
        return vo0;
    }

    /**
     * The subtitle-then-title order here must match readFromParcel.
     */
    private void writeVo(com.belrazo.binder.ui.vo.TitleSubtitle vo0, Parcel parcel, int flags)
    {
        parcel.writeString(vo0.getSubtitle());
        parcel.writeString(vo0.getTitle());
    }

    public com.belrazo.binder.ui.vo.TitleSubtitle getVo()
    {
        return vo;
    }

    /**
     * Android looks up this field by the name CREATOR when unparceling.
     */
    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements Parcelable.Creator<TitleSubtitle$$Parcelable> {
        @Override
        public TitleSubtitle$$Parcelable createFromParcel(Parcel parcel) {
            return new TitleSubtitle$$Parcelable(parcel);
        }

        @Override
        public TitleSubtitle$$Parcelable[] newArray(int size) {
            return new TitleSubtitle$$Parcelable[size];
        }
    }
}
