/*
 * Saves and restores a BinderFragment's selected tab and current fragment tag in its state Bundle,
 * under keys prefixed by H. Restore ignores a null bundle and sets the fields before calling
 * super, while save calls super first.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

public class BinderFragment$$Icepick<T extends BinderFragment> extends icepick.Injector.Object<T> {
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedTab = H.getInt(state, "mSelectedTab");
    target.mCurrentFragmentTag = H.getString(state, "mCurrentFragmentTag");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedTab", target.mSelectedTab);
    H.putString(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);
  }
}
