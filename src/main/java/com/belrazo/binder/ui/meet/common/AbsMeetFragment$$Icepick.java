/*
 * Icepick injector for AbsMeetFragment that writes mPanelId and mMeetLink into a Bundle on save
 * and reads them back on restore, with keys prefixed by this class name. The parent injector runs
 * first on save and last on restore.
 */
package com.belrazo.binder.ui.meet.common;

import icepick.Injector;

import android.os.Bundle;

public class AbsMeetFragment$$Icepick<T extends AbsMeetFragment>
		extends
			Injector.Object<T> {
	private static final Injector.Helper			HELPER	= new Injector.Helper(
			"com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");

	@Override
	public void restore( T target,Bundle state) {
		// A null Bundle means there is nothing to restore, so the fields keep their current
		// values.
		if (state == null) {
			return;
		}
		target.mPanelId = HELPER
				.getInt(state, "mPanelId");
		target.mMeetLink = HELPER.getString(state, "mMeetLink");
		super.restore(target, state);
	}

	@Override
	public void save( T target,Bundle state) {
		super.save(target, state);
		HELPER.putInt(state, "mPanelId",
				target.mPanelId);
		HELPER.putString(state, "mMeetLink",
				target.mMeetLink);
	}
}
