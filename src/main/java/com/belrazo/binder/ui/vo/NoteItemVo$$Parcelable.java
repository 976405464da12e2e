package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a NoteItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class NoteItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final NoteItemVo vo;

    public NoteItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public NoteItemVo$$Parcelable(NoteItemVo vo) {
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

    private static NoteItemVo read(Parcel parcel) {
        NoteItemVo item = new NoteItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteItemVo$$Parcelable> CREATOR = new Creator<NoteItemVo$$Parcelable>() {
        @Override
        public NoteItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new NoteItemVo$$Parcelable(parcel);
        }

        @Override
        public NoteItemVo$$Parcelable[] newArray(int size) {
            return new NoteItemVo$$Parcelable[size];
        }
    };
}
