/*
 * Static entry points that open meet screens. startMeet passes a board's meet session key to
 * MeetJoinFragment with ID editing turned off. handleOrgInvitation either opens the
 * join-organization screen or shows a conflict message. openMeetFromCalendar wraps the board as a
 * BinderItemVo and starts MeetFlowFragment for a result. None of the methods keep state; each
 * builds its arguments and hands navigation to NavigationUtils or JoinBusinessOrgActivity.
 */
package com.belrazo.binder.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.meet.MeetFlowFragment;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * A utility class which provide help methods for launching a fragment
 */
public class MeetLauncher {
    private final static String TAG = "a";


    /**
     * Private constructor: the class holds only static methods.
     */
    private MeetLauncher() {
    }

    public static void startMeet(Context context, UserBoard board) {
        Bundle bundle = new Bundle();
        bundle.putInt(MeetJoinFragment.argMeetType, 2);
        bundle.putBoolean(MeetJoinFragment.argMeetIdEditEnable, false);
        // The board's meet session key is passed as the meet id to join, and the flag above tells
        // the fragment that ID editing is off.
        bundle.putString(MeetJoinFragment.argJoinMeetId, board.getMeetSessionKey());

        NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8),
                MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
    }

    /**
     * Handle organization invitation
     *
     * @param orgId   Organization ID
     * @param orgName Organization name
     */
    public static void handleOrgInvitation(Context context, String orgId, String orgName) {
        // check orgId and orgName
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        BinderInfoService service = MyProfileInteractorImpl.getInstance();
        // Joining goes ahead directly when there is no service, it is not locked, or its URL
        // equals orgId; only a locked service with a different value reaches the dialog.
        if (service == null || !service.isLocked() || TextUtils.equals(service.getUrl(), orgId)) {
            // No conflicting organization, join directly
            JoinBusinessOrgActivity.start(context, orgId, orgName);
            return;
        }

        // Already a member of a different business organization, show a prompt.
        service.unmute(orgId, null);
        // The message is formatted with the invited organization name and the service's owner id.
        MXAlertDialog.showMessageDialog(context,
                context.getString(R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member, orgName, service.getOwnerId())
                , R.string.OK, null);
    }

    /**
     * 把 binder 转换成 {@link BinderItemVo} 对象，传递给 {@link MeetFlowFragment} 进行处理
     */
    public static void openMeetFromCalendar(Activity activity, Fragment fragment, UserBoard board) {

        if (board == null) {
            return;
        }

        BinderItemVo binderItem = new BinderItemVo();
        binderItem.loadFrom(board);

        Bundle args = new Bundle();
        // The wrapped item travels under the key arg_meet_from_calendar, and 133 is the request
        // code passed with the fragment so the result can be matched to it.
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderItem));

        NavigationUtils.startFragmentForResult(
                activity,
                fragment,
                133,
                FragmentTypes.getActivityClass(8),
                MeetFlowFragment.class.getName(),
                args,
                MeetFlowFragment.TAG);
    }

}
