package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a TaskItemVo, which may be null, so that Parcels can hand it to another screen: its title and subtitle.
 */
public class TaskItemVo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper {
    private final TaskItemVo vo;

    public TaskItemVo$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : read(parcel);
    }

    public TaskItemVo$$Parcelable(TaskItemVo vo) {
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

    private static TaskItemVo read(Parcel parcel) {
        TaskItemVo item = new TaskItemVo();
        item.setTitle(parcel.readString());
        item.setSubtitle(parcel.readString());
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskItemVo$$Parcelable> CREATOR = new Creator<TaskItemVo$$Parcelable>() {
        @Override
        public TaskItemVo$$Parcelable createFromParcel(Parcel parcel) {
            return new TaskItemVo$$Parcelable(parcel);
        }

        @Override
        public TaskItemVo$$Parcelable[] newArray(int size) {
            return new TaskItemVo$$Parcelable[size];
        }
    };
}
