/*
 * Groups the usage screen's presenter and view interfaces. The presenter loads usage and updates
 * one field by type and value; the view shows loading, the item list, or an error code with its
 * message.
 */
package com.belrazo.binder.ui.settings;

import java.util.List;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.ItemVo;

public interface UsageContract {
    interface UsagePresenter extends Presenter<UsageView, Void> {
        void loadUsage();

        void updateUsageField(String type, String val);
    }

    interface UsageView extends ProgressView {
        void showLoading();

        void showUsage(List<ItemVo> usageList);

        void showPasswordChangeError(int code, String message);
    }
}
