package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a TransactionItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class TransactionItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final TransactionItemVo vo;

    public TransactionItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public TransactionItemVo$$Parcelable(TransactionItemVo vo) {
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

    private static TransactionItemVo read(Parcel parcel) {
        TransactionItemVo item = new TransactionItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionItemVo$$Parcelable> CREATOR = new Creator<TransactionItemVo$$Parcelable>() {
        @Override
        public TransactionItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new TransactionItemVo$$Parcelable(parcel);
        }

        @Override
        public TransactionItemVo$$Parcelable[] newArray(int size) {
            return new TransactionItemVo$$Parcelable[size];
        }
    };
}
