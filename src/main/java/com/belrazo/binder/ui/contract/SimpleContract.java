package com.belrazo.binder.ui.contract;

import com.belrazo.binder.ui.base.ViewProvider;

/**
 * 创建一个能显示在UI上的{@link View}
 */
public interface SimpleContract extends ViewProvider {
}
