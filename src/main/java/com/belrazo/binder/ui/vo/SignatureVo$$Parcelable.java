package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a SignatureVo, which may be null, so that Parcels can hand it to another screen: its title, subtitle and selected.
 */
public class SignatureVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final SignatureVo vo;

    public SignatureVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public SignatureVo$$Parcelable(SignatureVo vo) {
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
            parcel.writeInt(vo.isSelected() ? 1 : 0);
        }
    }

    private static SignatureVo read(Parcel parcel) {
        SignatureVo item = new SignatureVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        item.setSelected(parcel.readInt() == 1);
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignatureVo$$Parcelable> CREATOR = new Creator<SignatureVo$$Parcelable>() {
        @Override
        public SignatureVo$$Parcelable createFromParcel(Parcel parcel) {
            return new SignatureVo$$Parcelable(parcel);
        }

        @Override
        public SignatureVo$$Parcelable[] newArray(int size) {
            return new SignatureVo$$Parcelable[size];
        }
    };
}
