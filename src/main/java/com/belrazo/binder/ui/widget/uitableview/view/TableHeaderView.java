package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * The header of a table's section: its title, or nothing for a section without one.
 */
public class TableHeaderView extends LinearLayout {
    private final IndexPath indexPath;
    private TextView titleView;

    public TableHeaderView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.row_cell_header, this);
        titleView = (TextView) findViewById(R.id.tv_header_title);
    }

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(resId == 0 ? null : getContext().getText(resId));
    }
}
