/*
 * Builds page containers by type: type 90 yields a LocationPageContainerImpl, and every other type
 * is handed to the inherited factory unchanged.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.ui.page.PageContainerFactory;
import com.belrazo.binder.ui.page.PageView;

public class PageContainerFactoryImpl extends PageContainerFactory {
    @Override
    public PageView createPageContainer(Context context, int pageType) {
        switch (pageType) {
            // location page
            case 90:
                return new LocationPageContainerImpl(context);
            default:
                break;
        }

        // Unmatched types reach here through the default break.
        return super.createPageContainer(context, pageType);
    }
}
