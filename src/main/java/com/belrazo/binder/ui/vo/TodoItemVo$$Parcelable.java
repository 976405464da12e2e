package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a TodoItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class TodoItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final TodoItemVo vo;

    public TodoItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public TodoItemVo$$Parcelable(TodoItemVo vo) {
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

    private static TodoItemVo read(Parcel parcel) {
        TodoItemVo item = new TodoItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TodoItemVo$$Parcelable> CREATOR = new Creator<TodoItemVo$$Parcelable>() {
        @Override
        public TodoItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new TodoItemVo$$Parcelable(parcel);
        }

        @Override
        public TodoItemVo$$Parcelable[] newArray(int size) {
            return new TodoItemVo$$Parcelable[size];
        }
    };
}
