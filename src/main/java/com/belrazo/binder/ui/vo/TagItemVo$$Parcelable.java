package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a TagItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class TagItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final TagItemVo vo;

    public TagItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public TagItemVo$$Parcelable(TagItemVo vo) {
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

    private static TagItemVo read(Parcel parcel) {
        TagItemVo item = new TagItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagItemVo$$Parcelable> CREATOR = new Creator<TagItemVo$$Parcelable>() {
        @Override
        public TagItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new TagItemVo$$Parcelable(parcel);
        }

        @Override
        public TagItemVo$$Parcelable[] newArray(int size) {
            return new TagItemVo$$Parcelable[size];
        }
    };
}
