package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a MemberItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class MemberItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final MemberItemVo vo;

    public MemberItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public MemberItemVo$$Parcelable(MemberItemVo vo) {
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

    private static MemberItemVo read(Parcel parcel) {
        MemberItemVo item = new MemberItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberItemVo$$Parcelable> CREATOR = new Creator<MemberItemVo$$Parcelable>() {
        @Override
        public MemberItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new MemberItemVo$$Parcelable(parcel);
        }

        @Override
        public MemberItemVo$$Parcelable[] newArray(int size) {
            return new MemberItemVo$$Parcelable[size];
        }
    };
}
