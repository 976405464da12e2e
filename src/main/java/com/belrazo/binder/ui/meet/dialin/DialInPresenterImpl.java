/*
 * Presenter behind the dial-in screen. It keeps the saved location/number pair from attachData
 * and, on attachView, picks a region from MeetManager's phone numbers and pushes it, the session
 * id and the participant number into the view. dial joins the chosen number, session id and
 * participant number into one string for the view to call.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.net.Uri;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.MeetSdkTypes.PhoneNumber;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class DialInPresenterImpl implements DialInPresenter {

    private static final String EMPTY = "";

    private DialInView view;
    // Saved selection: [0] is the location, [1] is the number
    private String[] selection;

    @Override
    public void attachData(String[] selection) {
        this.selection = selection;
    }

    @Override
    public void attachView(DialInView view) {
        this.view = view;

        // Nothing is preselected when the list of numbers is empty; the meeting id and participant
        // number are still set.
        List<PhoneNumber> regions = MeetManager.getInstance().getPhoneNumbers();
        if (!regions.isEmpty()) {
            // Preselect the saved number, then the saved location, else the first region
            int index = -1;
            if (selection != null && selection.length > 0) {
                int i = -1;
                for (PhoneNumber region : regions) {
                    i++;
                    // The number is matched first, so an exact saved number wins over a location
                    // match.
                    if (StringUtils.equals(region.number, selection[1])) {
                        index = i;
                        break;
                    }
                }

                // If no number matches, the first region with the saved location is used; e.g.
                // regions [A:111, B:222] with saved [B, 999] give index 1.
                if (index == -1) {
                    i = -1;
                    for (PhoneNumber region : regions) {
                        i++;
                        if (StringUtils.equals(region.location, selection[0])) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            // No saved pair or no match falls back to the first region.
            if (index == -1) {
                index = 0;
            }

            this.view.setLocationAndNumber(regions.get(index).location, regions.get(index).number);
        }

        this.view.setMeetId(MeetManager.getInstance().getSessionId());
        // The participant number is only shown when there is a roster entry for the current user.
        if (MeetManager.getInstance().getMyRoster() != null) {
            this.view.setParticipantNumber(String.valueOf(MeetManager.getInstance().getMyRoster().getParticipantNumber()));
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void dial(String phoneNumber) {
        // Uri.encode turns "#" into "%23", so the pound sign stays part of the tel: URI rather
        // than starting a fragment.
        String hash = Uri.encode("#");
        SessionRoster myRoster = MeetManager.getInstance().getMyRoster();
        // Commas make the dialer pause before sending the meet id and the participant number
        String dialString = phoneNumber
                + ",,,"
                + MeetManager.getInstance().getSessionId()
                + hash
                + ",,"
                + (myRoster != null ? String.valueOf(myRoster.getParticipantNumber()) : EMPTY)
                + hash;
        Log.d(EMPTY, "Call " + dialString);

        // After detachView the view is null and no call is started.
        if (view != null) {
            view.startCall(dialString);
        }
    }

    @Override
    public void release() {
    }
}
