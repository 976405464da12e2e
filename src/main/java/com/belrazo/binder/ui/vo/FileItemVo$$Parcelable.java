package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a FileItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class FileItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final FileItemVo vo;

    public FileItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public FileItemVo$$Parcelable(FileItemVo vo) {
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

    private static FileItemVo read(Parcel parcel) {
        FileItemVo item = new FileItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileItemVo$$Parcelable> CREATOR = new Creator<FileItemVo$$Parcelable>() {
        @Override
        public FileItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new FileItemVo$$Parcelable(parcel);
        }

        @Override
        public FileItemVo$$Parcelable[] newArray(int size) {
            return new FileItemVo$$Parcelable[size];
        }
    };
}
