/*
 * Contract that builds every page indicator view in one call, as an array.
 */
package com.belrazo.binder.ui.contract;

import android.content.Context;
import android.view.ViewGroup;

public interface IndicatorFactory {
	/**
	 * 构建所有页面指示器
	 * @return 所有页面指示器数组
	 */
	ViewGroup[] createIndicators(Context context);
}
