/*
 * View contract for the region picker, which receives the list of phone numbers to show.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.meetsdk.MeetSdkTypes.PhoneNumber;

import java.util.List;

public interface RegionView extends ProgressView {

    void showRegions(List<PhoneNumber> regions);
}
