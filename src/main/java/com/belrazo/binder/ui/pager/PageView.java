package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;

/**
 * A screen of pages shown in a BinderPager.
 */
public interface PageView {

    /**
     * The page screen as its pager reports to it: the page shown, the pages loaded or reset, and
     * whether more pages are to come. The pager's own callbacks reach the screen's under the names
     * it gives them.
     */
    interface PagerViewListener extends PagerView.PagerViewListener {
        void onPageChanged(int position);

        void refreshPager();

        boolean hasPagerData();

        void onPause2();

        @Override
        default boolean hasMore() {
            return hasPagerData();
        }

        @Override
        default void onPositionChanged(int position) {
            onPageChanged(position);
        }

        /**
         * A file of the pager changed: its pages are loaded again.
         */
        @Override
        default void onFolderSelected(BinderFile folder) {
            refreshPager();
        }
    }
}
