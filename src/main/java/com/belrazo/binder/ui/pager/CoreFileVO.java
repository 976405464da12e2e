package com.belrazo.binder.ui.pager;

import android.os.Parcel;

/**
 * A file (BinderFile) handed to a page screen by its object id and id.
 */
public class CoreFileVO extends CoreEntityVO {

    public CoreFileVO() {
    }

    protected CoreFileVO(Parcel in) {
        super(in);
    }

    public static final Creator<CoreFileVO> CREATOR = new Creator<CoreFileVO>() {
        @Override
        public CoreFileVO createFromParcel(Parcel in) {
            return new CoreFileVO(in);
        }

        @Override
        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };
}
