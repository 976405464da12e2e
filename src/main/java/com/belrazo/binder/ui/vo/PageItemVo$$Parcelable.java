package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a PageItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class PageItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final PageItemVo vo;

    public PageItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public PageItemVo$$Parcelable(PageItemVo vo) {
        this.vo = vo;
    }

    @Override
    public Object getParcel() {
        return vo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeString(vo.getTitle());
            parcel.writeString(vo.getSubtitle());
        }
    }

    private static PageItemVo read(Parcel parcel) {
        PageItemVo item = new PageItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageItemVo$$Parcelable> CREATOR = new Creator<PageItemVo$$Parcelable>() {
        @Override
        public PageItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new PageItemVo$$Parcelable(parcel);
        }

        @Override
        public PageItemVo$$Parcelable[] newArray(int size) {
            return new PageItemVo$$Parcelable[size];
        }
    };
}
