/*
 * Declares the presenter contract that pairs MeetFloatView with no attached data.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.Presenter;

public interface MeetFloatPresenter extends Presenter<MeetFloatView, Void> {

}
