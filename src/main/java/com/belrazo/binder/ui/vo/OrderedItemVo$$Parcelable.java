package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a OrderedItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class OrderedItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final OrderedItemVo vo;

    public OrderedItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public OrderedItemVo$$Parcelable(OrderedItemVo vo) {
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

    private static OrderedItemVo read(Parcel parcel) {
        OrderedItemVo item = new OrderedItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderedItemVo$$Parcelable> CREATOR = new Creator<OrderedItemVo$$Parcelable>() {
        @Override
        public OrderedItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new OrderedItemVo$$Parcelable(parcel);
        }

        @Override
        public OrderedItemVo$$Parcelable[] newArray(int size) {
            return new OrderedItemVo$$Parcelable[size];
        }
    };
}
