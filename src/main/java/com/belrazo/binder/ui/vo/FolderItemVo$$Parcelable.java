package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a FolderItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class FolderItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final FolderItemVo vo;

    public FolderItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public FolderItemVo$$Parcelable(FolderItemVo vo) {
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

    private static FolderItemVo read(Parcel parcel) {
        FolderItemVo item = new FolderItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FolderItemVo$$Parcelable> CREATOR = new Creator<FolderItemVo$$Parcelable>() {
        @Override
        public FolderItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new FolderItemVo$$Parcelable(parcel);
        }

        @Override
        public FolderItemVo$$Parcelable[] newArray(int size) {
            return new FolderItemVo$$Parcelable[size];
        }
    };
}
