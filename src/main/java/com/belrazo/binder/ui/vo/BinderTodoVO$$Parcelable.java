package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a BinderTodoVO, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class BinderTodoVO$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final BinderTodoVO vo;

    public BinderTodoVO$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public BinderTodoVO$$Parcelable(BinderTodoVO vo) {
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

    private static BinderTodoVO read(Parcel parcel) {
        BinderTodoVO item = new BinderTodoVO();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BinderTodoVO$$Parcelable> CREATOR = new Creator<BinderTodoVO$$Parcelable>() {
        @Override
        public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderTodoVO$$Parcelable(parcel);
        }

        @Override
        public BinderTodoVO$$Parcelable[] newArray(int size) {
            return new BinderTodoVO$$Parcelable[size];
        }
    };
}
