package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a PersonItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class PersonItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final PersonItemVo vo;

    public PersonItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public PersonItemVo$$Parcelable(PersonItemVo vo) {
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

    private static PersonItemVo read(Parcel parcel) {
        PersonItemVo item = new PersonItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonItemVo$$Parcelable> CREATOR = new Creator<PersonItemVo$$Parcelable>() {
        @Override
        public PersonItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new PersonItemVo$$Parcelable(parcel);
        }

        @Override
        public PersonItemVo$$Parcelable[] newArray(int size) {
            return new PersonItemVo$$Parcelable[size];
        }
    };
}
