package com.belrazo.binder.ui.pager;

import android.os.Parcel;

/**
 * A page (BinderPage) handed to a page screen by its object id and id.
 */
public class CorePageVO extends CoreEntityVO {

    public CorePageVO() {
    }

    protected CorePageVO(Parcel in) {
        super(in);
    }

    public static final Creator<CorePageVO> CREATOR = new Creator<CorePageVO>() {
        @Override
        public CorePageVO createFromParcel(Parcel in) {
            return new CorePageVO(in);
        }

        @Override
        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };
}
