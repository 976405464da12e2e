package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

public class BinderFragment$$Icepick<T extends BinderFragment> extends a.b_2.b_3<T> {
  private static final a.b_2.a_2 H = new a.b_2.a_2("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  /**
   * A null bundle leaves fields unchanged; keys here must match those written in save.
   */
  @Override
  public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedTab = H.a(state, "mSelectedTab");
    target.mCurrentFragmentTag = H.b(state, "mCurrentFragmentTag");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    // Superclass state is written first and restored last.
    super.save(target, state);
    H.a(state, "mSelectedTab", target.mSelectedTab);
    H.a(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);
  }
}
