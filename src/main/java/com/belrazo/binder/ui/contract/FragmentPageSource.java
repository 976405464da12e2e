/*
 * Contract for paged fragments: per-position count, stored fragment, weight, title, icon and
 * fragment class, plus a tag per fragment class and a full reset.
 */
package com.belrazo.binder.ui.contract;

import android.support.v4.app.Fragment;

public interface FragmentPageSource {
	int getCount();

	void setFragment(int position, Fragment fragment);
	Fragment getFragment(int position);

	void removeAll();

	int getWeight(int position);

	String getTagName(Class<? extends Fragment> fragmentClass);

	CharSequence getTitle(int position);

	int getIconRes(int position);

	Class<? extends Fragment> getFragmentClass(int position);
}
