package com.belrazo.binder.ui.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MeetManager;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.flow.FeedView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.Collections;

/**
 * The details of a meet: its topic, time, agenda, creator, attendees and recordings, with what
 * the user may do with it. The calendar hands it the meet ("arg_meet_from_calendar"); a chat hands
 * it the meet's flow ("BinderFlowVO"), whose base object is the meet. Starting or joining it goes
 * back to the screen that opened this one, as the result of request 133: "arg_meet_from_calendar"
 * holds the meet and "join_meer_flag" is set for a join. The calendar starts or joins a meet alike
 * for a set flag, so Start sets it there too; a chat starts a scheduled meet for a cleared flag.
 */
public class MeetFlowFragment extends AbsFlowDetailsFragment<FlowFeedPresenter, UserBoard, MeetViewHolder>
        implements MeetViewHolder.MeetActionListener {
    public static final String TAG = "MeetFlowFragment";

    private UserBoard meet;
    private boolean fromCalendar;
    private TaskService meetService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Parcelable parcelable = args != null ? args.getParcelable("arg_meet_from_calendar") : null;
        if (parcelable != null) {
            BinderItemVo vo = Parcels.unwrap(parcelable);
            meet = vo.toEntity();
            entity = meet;
            fromCalendar = true;
        }
        meetService = new MeetManager();
        super.onCreate(savedInstanceState);
        if (meet == null && flow != null) {
            meet = (UserBoard) flow.getBaseObject();
            entity = meet;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meetService != null) {
            meetService.unsubscribeAll();
            meetService = null;
        }
    }

    @Override
    protected FlowFeedPresenter createPresenter() {
        return new FlowFeedPresenter<FeedView, UserBoard>() {
        };
    }

    @Override
    protected MeetViewHolder createViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, recyclerView, false);
        MeetViewHolder holder = new MeetViewHolder(getContext(), view, this, this);
        holder.setEntity(meet);
        showPeopleAndRecording(holder);
        return holder;
    }

    /**
     * The flow, its binder or the meet changed: the meet's creator, attendees and recording are
     * shown again.
     */
    @Override
    public void refreshFlow() {
        super.refreshFlow();
        if (inputPresenter != null) {
            showPeopleAndRecording(inputPresenter);
        }
    }

    /**
     * Shows who made the meet, its attendees and its recording; an ended meet without a recording
     * tells that it has none.
     */
    private void showPeopleAndRecording(MeetViewHolder holder) {
        holder.setCreatorName(meet.getOwner());
        holder.bindAttendees(meet.getMembers());
        Attachment recording = meet.getMeetRecord();
        holder.setRecords(recording != null ? Collections.singletonList(recording) : Collections.<Attachment>emptyList(),
                meet.isMeetEnded());
    }

    /**
     * The feeds of a meet offer only the menu items that every flow has.
     */
    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Hands the meet back to the screen that opened this one, which starts or joins it.
     */
    private void finishWithMeet(boolean join) {
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(meet);
        Intent data = new Intent();
        data.putExtra("arg_meet_from_calendar", Parcels.wrap(vo));
        data.putExtra("join_meer_flag", join);
        NavigationUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onStartClick() {
        finishWithMeet(fromCalendar);
    }

    @Override
    public void onJoinClick() {
        finishWithMeet(true);
    }

    @Override
    public void onAcceptClick() {
        showProgress();
        meetService.acceptMeet(meet, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard result) {
                hideProgress();
                refreshFlow();
                if (feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onDeclineClick() {
        showProgress();
        meetService.declineMeet(meet, closingCallback());
    }

    @Override
    public void onDeleteClick() {
        MXAlertDialog.showConfirmDialog(getContext(), null, getString(R.string.Delete_this_meet),
                R.string.Delete, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void doPostExecute() {
                    }

                    @Override
                    public void onConfirm() {
                        showProgress();
                        meetService.deleteMeet(meet, closingCallback());
                    }
                });
    }

    /**
     * Closes the screen once the meet is declined or deleted.
     */
    private ApiCallbacks.Callback<UserBoard> closingCallback() {
        return new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard result) {
                hideProgress();
                NavigationUtils.finishActivity(getActivity());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "errorCode={}, message={}", errorCode, message);
                hideProgress();
                showError(message);
            }
        };
    }

    @Override
    public void onEditClick() {
        // in a chat, the host's edit, which the chat's controller holds
        if (chatController != null && chatController.getEditMeetActionListener() != null) {
            chatController.getEditMeetActionListener().onAction(null, new MeetImpl(meet));
            return;
        }
        Navigator.navigateToMeetEditor(getContext(), meet);
    }

    @Override
    public void onRecordPlay(View view, String meetId) {
        Attachment recording = meet.getMeetRecord();
        if (recording != null && recording.getUrl() != null) {
            NavigationUtils.openMediaFile(SdkDelegate.getContext(), recording.getUrl());
        }
    }

    @Override
    public void onRecordMore(View view, String meetId) {
        Attachment recording = meet.getMeetRecord();
        if (recording != null && recording.getUrl() != null) {
            NavigationUtils.shareText(getContext(), meet.getMeetTopic(), recording.getUrl());
        }
    }

    @Override
    public void onAttendeesClick() {
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        NavigationUtils.startStackActivity(getContext(), FragmentTypes.getActivityClass(8),
                MeetParticipantsFragment.class.getName(), args);
    }

    @Override
    public void onShareLinkClick(View view) {
        NavigationUtils.shareText(getContext(), meet.getMeetTopic(), meet.getMeetUrl());
    }
}
