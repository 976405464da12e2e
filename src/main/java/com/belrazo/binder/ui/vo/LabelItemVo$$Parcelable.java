package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a LabelItemVo, which may be null, so that Parcels can hand it to another screen: its title, subtitle and label.
 */
public class LabelItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final LabelItemVo vo;

    public LabelItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public LabelItemVo$$Parcelable(LabelItemVo vo) {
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
            parcel.writeString(vo.getLabel());
        }
    }

    private static LabelItemVo read(Parcel parcel) {
        LabelItemVo item = new LabelItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        item.setLabel(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LabelItemVo$$Parcelable> CREATOR = new Creator<LabelItemVo$$Parcelable>() {
        @Override
        public LabelItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new LabelItemVo$$Parcelable(parcel);
        }

        @Override
        public LabelItemVo$$Parcelable[] newArray(int size) {
            return new LabelItemVo$$Parcelable[size];
        }
    };
}
