package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageAdapter;

import java.util.List;

/**
 * The pages of a group of pages as a grid of previews; a tap on a preview goes to the listener.
 */
public class MultiPagesContainer extends RecyclerView {
    private static final String TAG = "MultiPagesContainer";
    private static final int COLUMN_WIDTH_DP = 120;

    private final PageAdapter adapter = new PageAdapter();

    public MultiPagesContainer(Context context) {
        super(context);
        init();
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int columns = Math.max(1, (int) (width / (COLUMN_WIDTH_DP * getResources().getDisplayMetrics().density)));
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(adapter);
    }

    public void setListItems(List<BinderPage> pages) {
        adapter.setItems(pages);
    }

    public void setOnPreviewClickListener(PageAdapter.PageActionListener listener) {
        adapter.setListener(listener);
    }
}
