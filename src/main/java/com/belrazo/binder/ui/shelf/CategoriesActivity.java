/*
 * Hosts a ShelfFragment in the categories_fragment container, passing the intent's "showBack"
 * extra, which defaults to false.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.FragmentUtils;

/**
 * The outer Activity to hold the ShelfFragment.
 */
public class CategoriesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_categories);

		Fragment fragment = FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.categories_fragment);
		// A fragment is added only when none is present, so after recreation the restored fragment
		// is reused instead of a second copy being stacked.
		if (fragment == null) {
			Intent intent = super.getIntent();
			if (intent != null) {
				fragment = ShelfFragment.newInstance(intent.getBooleanExtra(
						"showBack", false));
			} else {
				fragment = ShelfFragment.newInstance(false);
			}
			FragmentUtils.addFragmentById(getSupportFragmentManager(), fragment, null, R.id.categories_fragment);
		}
	}
}
