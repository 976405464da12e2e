/*
 * Preview fragment with sharing: the share button asks the presenter to save the clip into the
 * folder; other clicks use the base handling.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.os.Bundle;
import android.view.View;

import com.belrazo.sdk.R;

/**
 * The fragment show clip video preview page to upload the clip.
 */
public class ClipShareFragment extends ClipPreviewFragment {

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.clip_share_button) {
			shareClip();
		} else {
			super.onClick(view);
		}
	}


	private void shareClip() {
		// The presenter is null when no binder argument was given, and then a share click does
		// nothing.
		if (presenter != null) {
			presenter.saveClip(clip, folder);
		}
	}

}
