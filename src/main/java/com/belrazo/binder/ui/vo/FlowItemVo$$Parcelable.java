package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a FlowItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class FlowItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final FlowItemVo vo;

    public FlowItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public FlowItemVo$$Parcelable(FlowItemVo vo) {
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

    private static FlowItemVo read(Parcel parcel) {
        FlowItemVo item = new FlowItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FlowItemVo$$Parcelable> CREATOR = new Creator<FlowItemVo$$Parcelable>() {
        @Override
        public FlowItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new FlowItemVo$$Parcelable(parcel);
        }

        @Override
        public FlowItemVo$$Parcelable[] newArray(int size) {
            return new FlowItemVo$$Parcelable[size];
        }
    };
}
