/*
 * View provider that also supplies a list of file options, item width and height computed from an
 * item count, and a way to open the item at a position with extra arguments.
 */
package com.belrazo.binder.ui.contract;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.ViewProvider;
import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

public interface ItemListContract extends ViewProvider {
    List<FileOption> getItems();

    int getItemHeight(int count);

    int getItemWidth(int count);

    void openItem(final Context context, int position, Bundle bundle);
}
