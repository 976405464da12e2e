/*
 * Drives the header bar of a binder or conversation screen and the actions reached from it. The
 * refresh methods redraw the title, cover, member count, external icon and public badge from the
 * inherited binder and presenter. onClick handles the back, title, search and call buttons, and
 * also the items of the call popup, because the popup is built with this fragment as its listener.
 * Calls go either to a meet join screen or straight to a call, depending on how many people are
 * chosen, while scheduling, settings and search each open their own screen. The broadcast receiver
 * registered in onViewCreated is unregistered in onDestroyView, and the expanded flag drives both
 * the back button icon and the collapse and expand callbacks.
 */
package com.belrazo.binder.ui.conversation;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.calendar.CallMeetPresenter;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.PathType;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationArgs;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.PublicConversationSettingsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.receiver.ActionReceiver;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TypefaceUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class DefaultBinderFragment extends BinderFragment {
    /**
     * Set by setExpanded and flipped by each toggle of the back button. On tablets it picks the
     * back button icon: true shows the collapse icon, false the expand icon.
     */
    boolean expanded;
    private BinderCoverContainer coverContainer;
    private ImageView externalIcon;
    private TextView titleView;
    private View publicConversationBadge;
    private ImageButton callButton;
    private TextView membersCountView;

    private ImageButton backButton;
    private RelativeLayout titleLayout;
    private ActionReceiver actionReceiver;

    /**
     * Built on the first call button click and reused after that; onDestroy drops it so a
     * recreated fragment builds a new one.
     */
    private PopupWindow callPopupWindow;

    /**
     * Receives collapse and expand requests from the back button; when it is null and no meet
     * click listener is set, back closes the activity instead of toggling.
     */
    private Callback callback;

    /**
     * Implemented by the host layout to resize the fragment; onBackClicked calls onExpand when
     * expanded is true and onCollapse when it is false, then flips the flag.
     */
    public interface Callback {
        void onCollapse();

        void onExpand();
    }

    /**
     * Starts an audio-only meeting with the chosen people, routed by head count in the same way as
     * a video meeting.
     */
    @Override
    public void showCallMembers(ArrayList<TitleSubtitle> selectedItems) {
        startMeeting(selectedItems, false);
    }

    /**
     * Picks the route by how many entries were chosen: more than two open the meet join screen
     * with the whole list as invitees, and two or fewer start a call directly. Example: three
     * selected items go to the join screen, while two go to CallMeetPresenter with at most two
     * members.
     */
    private void startMeeting(ArrayList<TitleSubtitle> selectedItems, boolean video) {
        if (selectedItems.size() > 2) {
            Bundle args = new Bundle();
            args.putInt(MeetJoinFragment.argMeetType, 1);
            args.putBoolean(MeetJoinFragment.argVideoEnabled, video);
            args.putInt("arg_start_meet_from", 1);
            args.putParcelable("invitees", Parcels.wrap(selectedItems));
            BinderItemVo binderItemVo = new BinderItemVo();
            binderItemVo.loadFrom(binder);
            // The join screen receives a snapshot of the current binder as a BinderItemVo next to
            // the invitees.
            args.putParcelable("UserBinderVO", Parcels.wrap(binderItemVo));
            NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
        } else {
            CallEntry.CallOptions options = new CallEntry.CallOptions();
            options.audioEnabled = true;
            options.videoEnabled = video;
            options.autoRecord = false;
            options.binder = binder;

            List chosenMembers = new ArrayList<>();
            for (TitleSubtitle selectedItem : selectedItems) {
                if (!(selectedItem instanceof TodoItemVo)) {
                    continue;
                }
                BoardMember m = ((TodoItemVo) selectedItem).toEntity();
                // The current user is left out of the call list unless they are an editor.
                if (!m.isEditor() && m.isMyself()) {
                    continue;
                }
                chosenMembers.add(IndexedItem.fromContact(m));
            }

            // Hands the options and the filtered members to CallMeetPresenter together with the
            // fragment's permission helper.
            CallMeetPresenter.startIfPermitted(getActivity(), mPermissionHelper, options, chosenMembers);
        }
    }

    /**
     * Does nothing when the presenter denies invites. A two-member conversation with binder
     * creation enabled opens the add-existing-members screen seeded with that conversation. Every
     * other case opens the regular invite screen for a result, with invite type 10 for
     * conversations and 4 otherwise.
     */
    @Override
    public void inviteMembers(Binder target) {
        if (presenter.canInvite()) {
            if (target.isConversation() && target.getMembersCount() == 2 && FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder)) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                LabelItemVo binderItemVo = new LabelItemVo();
                binderItemVo.loadFrom(target);
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderItemVo));
                NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), args);
            } else {
                Bundle args = new Bundle();
                args.putInt("invite_type", target.isConversation() ? 10 : 4);
                // The picker is limited to organization members when the binder shown here, not
                // the target, is restricted; a null binder counts as unrestricted.
                args.putBoolean("org_member_only", binder != null && binder.isRestricted());
                // Request code 124 identifies this invite result when it comes back to the
                // fragment.
                NavigationUtils.startFragmentForResult(getActivity(), this, 124, Navigator.getActivityClass(106), null, args);
            }
        }
    }

    /**
     * Sets the layout state from outside without calling the callback; only the back button icon
     * follows it.
     */
    public void setExpanded(boolean expand) {
        expanded = expand;
        updateBackButtonIcon();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the base update and then the same redraw as refreshBinderView, so both entry points end
     * with the same header state.
     */
    @Override
    public void updateBinderView() {
        super.updateBinderView();
        refreshBinderView();
    }

    /**
     * Redraws every header element from the current binder. With a null binder the title and
     * member count keep their old values and the external icon is hidden.
     */
    @Override
    public void refreshBinderView() {
        super.refreshBinderView();
        showBinderTitle();
        updateExtraTabs();

        if (binder != null) {
            // Conversations never show a member count; other binders show their total.
            if (binder.isConversation()) {
                if (membersCountView != null) {
                    membersCountView.setVisibility(View.GONE);
                }
            } else {
                setMembersCount(binder.getTotalMembers());
            }
        }

        if (externalIcon != null) {
            externalIcon.setVisibility(binder != null && binder.isExternal() ? View.VISIBLE : View.GONE);
        }

        if (publicConversationBadge != null) {
            publicConversationBadge.setVisibility(presenter.isOrgBinder() ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        if (callButton != null) {
            callButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMembersCount(int count) {
        if (membersCountView != null) {
            if (presenter.isOrgBinder()) { // Do not show the members count for public conversation!
                membersCountView.setVisibility(View.GONE);
            } else {
                membersCountView.setVisibility(View.VISIBLE);
                membersCountView.setText(getResources().getQuantityString(R.plurals.members, count, count));
            }
        }
    }

    /**
     * Redraws the cover from the binder with its background turned off, the same setting that
     * setCoverImage uses.
     */
    public void updateExtraTabs() {
        if (coverContainer != null) {
            coverContainer.setShowBackground(false);
            coverContainer.setBoardCover(binder);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Passing false removes the title click listener, so the title stops opening binder settings.
     */
    @Override
    public void setBinderOptionsVisible(boolean canClick) {
        if (titleLayout != null) {
            titleLayout.setOnClickListener(canClick ? this : null);
        }
    }

    /**
     * Restores the Icepick-managed fields that onSaveInstanceState saved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
    }

    /**
     * isContainerMode is false in this class, so the MXTheme-wrapped inflater is used on tablets
     * and the plain one elsewhere; both inflate the same layout into mRootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!AppUtils.isTablet(getActivity()) && !isContainerMode()) {
            mRootView = inflater.inflate(R.layout.fragment_binder_default, container, false);
        } else {
            mRootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme)).inflate(R.layout.fragment_binder_default, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listens for local show-user-profile broadcasts while the view exists; onDestroyView
        // unregisters the receiver.
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentActions.ACTION_SHOW_USER_PROFILE);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, intentFilter);

        titleLayout = (RelativeLayout) view.findViewById(R.id.layout_title);
        callButton = (ImageButton) view.findViewById(R.id.btn_call);
        callButton.setOnClickListener(this);

        ImageButton searchButton = (ImageButton) view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        // Keeps the title on one line with an ellipsis at the end, centered on tablets.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        TypefaceUtils.setBoldTypeface(getContext(), titleView);
        titleView.setLines(1);
        if (AppUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }

        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);

        externalIcon = (ImageView) view.findViewById(R.id.iv_external);
        membersCountView = (TextView) view.findViewById(R.id.tv_members_count);

        publicConversationBadge = view.findViewById(R.id.public_conversation_badge);


        ImageView rightArrow = (ImageView) view.findViewById(R.id.iv_arrow_right);

        // Customized navigation colors also recolor the title text; the default branding path
        // leaves the title color as the layout sets it.
        if (BrandingManager.getInstance().isNavCustomized()) {
            view.findViewById(R.id.action_bar).setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
            backButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
            searchButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            callButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            rightArrow.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar).setBackgroundColor(BrandingManager.getInstance().getBrandingFgColor());
            backButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            searchButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            callButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            rightArrow.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
        // Must run after backButton is assigned; setBackButtonIcon does nothing while it is null.
        updateBackButtonIcon();
    }

    /**
     * Unregisters the receiver before the base teardown, matching the registration in
     * onViewCreated.
     */
    @Override
    public void onDestroyView() {
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_back == id) {
            onBackClicked(v);
        } else if (R.id.layout_title == id) {
            AppUtils.hideKeyboard(v.getContext(), v);
            openBinderSettings();
        } else if (R.id.btn_search == id) {
            openBinderSearch();
        } else if (R.id.btn_call == id) {
            if (callPopupWindow == null) {
                // The meet and video flags are read only when the popup is first built; later
                // clicks reuse it as it is.
                callPopupWindow = AppUtils.showMeetMenu(getActivity(), presenter != null && presenter.isMeetAllowed(), presenter != null && presenter.isVideoMeetAllowed(), false, this);
            }
            if (callPopupWindow != null) {
                // Dims the activity window to half opacity while the popup is showing.
                AppUtils.setWindowAlpha(getActivity(), 0.5f);
                callPopupWindow.showAsDropDown(v);
            }
        } else if (R.id.item_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            if (callPopupWindow != null) {
                callPopupWindow.dismiss();
            }
            startMeetNow(v);
        } else if (R.id.item_video_meet_now == id) {
            Log.d("binder_fragment", "sip call");
            if (callPopupWindow != null) {
                callPopupWindow.dismiss();
            }
            startVideoMeetNow(v);
        } else if (R.id.item_schedule_meet == id) {
            if (callPopupWindow != null) {
                callPopupWindow.dismiss();
            }
            openScheduleMeetFromPresenter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callPopupWindow = null;
    }

    /**
     * A meet click listener registered in MeetState takes precedence over all other back handling
     * and receives a new placeholder view.
     */
    private void onBackClicked(View view) {
        View.OnClickListener listener = MeetState.getClickListener();
        AppUtils.hideKeyboard(view.getContext(), view);
        if (listener != null) {
            listener.onClick(new View(getActivity()));
        } else if (AppUtils.isPhone(getActivity()) && !isContainerMode() || (listener == null && callback == null)) {
            AppUtils.hideKeyboard(view.getContext(), view);
            if ("Belrazo Android".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getName())) {
                if (getActivity().isTaskRoot()) {
                    Navigator.navigateToTimeline(getContext(), null);
                }
            }
            getActivity().finish();
        } else {
            // Toggles between the expanded and the collapsed layout
            if (expanded) {
                if (callback != null) {
                    callback.onExpand();
                }
                if (AppUtils.isTablet(getActivity())) {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
                expanded = false;
            } else {
                if (callback != null) {
                    callback.onCollapse();
                }
                if (AppUtils.isTablet(getActivity())) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                }
                expanded = true;
            }
        }
    }

    /**
     * Ignores ids that are not positive, and calls made before the back button is found.
     */
    private void setBackButtonIcon(int drawableId) {
        if (backButton != null && drawableId > 0) {
            backButton.setImageResource(drawableId);
        }
    }

    /**
     * Applies the icon for the current expanded state on tablets only, with container mode making
     * no difference to the choice; on other devices the button keeps its layout icon.
     */
    private void updateBackButtonIcon() {
        if (AppUtils.isTablet(getActivity())) {
            if (!isContainerMode()) {
                if (expanded) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                } else {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
            } else {
                if (expanded) {
                    setBackButtonIcon(R.drawable.pages_thumb_collapse);
                } else {
                    setBackButtonIcon(R.drawable.pages_thumb_expand);
                }
            }
        }
    }

    /**
     * Because refreshBinderView calls this, each refresh with a loaded binder replaces any text
     * set through setTitle.
     */
    private void showBinderTitle() {
        if (binder != null && titleView != null) {
            titleView.setText(BinderUtils.getDisplayName(binder));
        }
    }

    /**
     * Treats the given path as a local file path, converting it with PathType.FILE before parsing
     * it into a Uri.
     */
    @Override
    public void setCoverImage(String path) {
        if (coverContainer != null) {
            coverContainer.setShowBackground(false);
            coverContainer.setCoverUri(Uri.parse(PathType.FILE.toPath(path)));
        }
    }

    /**
     * A non-null result from the meet precondition check cancels the call. Otherwise the audio
     * call starts once permission request 20190 is granted, and only while a presenter exists.
     */
    private void startMeetNow(View view) {
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.OnAlertListener) null) != null) {
            return;
        }
        FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }
        mPermissionHelper.requestPermission(fa, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (presenter != null) {
                    presenter.startAudioCall();
                }
            }
        });
    }

    /**
     * No permission request is made here before startMeeting. The presenter's member list goes
     * through with video on, so more than two members open the join screen.
     */
    private void startVideoMeetNow(View view) {
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.OnAlertListener) null) != null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (presenter != null) {
            startMeeting(presenter.getMemberVOs(), true);
        }
    }

    private void openScheduleMeetFromPresenter() {
        if (presenter != null) {
            openScheduleMeet(presenter.getMembers());
        }
    }

    /**
     * Opens nothing when no binder is loaded. Each member becomes an invitee that carries only its
     * full name and id, and the new meeting is linked to this binder through its board id with
     * invitations turned off.
     */
    private void openScheduleMeet(List<BoardMember> members) {

        if (binder == null) {
            return;
        }

        ArrayList<TodoItemVo> invitees = new ArrayList<>();
        for (BoardMember member : members) {
            TodoItemVo entry = new TodoItemVo();
            entry.setName(member.getFullName());
            entry.setId(member.getId());
            invitees.add(entry);
        }

        Bundle args = new Bundle();
        args.putInt("schedule_type", 1);
        args.putString("original_binder_id", binder.getBoardId());
        args.putBoolean("invitation_feature_enabled", false);
        args.putParcelable("invitees", Parcels.wrap(invitees));
        BinderItemVo userBinder = new BinderItemVo();
        userBinder.loadFrom(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), ScheduleMeetFragment.class, args);

    }

    /**
     * A MeetState event listener, when set, receives the board id and no settings screen opens.
     * Otherwise the screen is chosen in order: organization binders first, then two-member
     * conversations, then all others, so a two-member organization binder still gets the public
     * settings.
     */
    private void openBinderSettings() {
        if (binder == null) {
            return;
        }
        if (MeetState.getEventListener() != null) {
            MeetState.getEventListener().onEvent(binder.getBoardId());
        } else {
            Bundle args = ConversationArgs.createArguments(binder);
            // Passes the hasOwnerDelegate flag along with the binder arguments.
            args.putBoolean("has_owner_delegate", hasOwnerDelegate);
            if (presenter.isOrgBinder()) {
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                        PublicConversationSettingsFragment.class.getName(), args, "org_binder_settings");

            } else if (binder.isTwoMemberConversation()) {
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                        ConversationSettingsFragment.class.getName(), args, "conversation_settings");

            } else {
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                        BinderSettingsFragment.class.getName(), args, "binder_settings");
            }
        }
    }

    /**
     * Search receives a new Binder that carries only the board id as its object id, not the loaded
     * binder itself.
     */
    private void openBinderSearch() {
        if (binder == null) {
            Log.w("binder_fragment", "openBinderSearch: <mUserBinder> must not be null!");
            return;
        }
        Binder mbinder = new Binder();
        mbinder.setObjectId(binder.getBoardId());
        Navigator.navigateToBinderSearch(getActivity(), mbinder);
    }

    /**
     * Always false here, which fixes the phone and tablet choices in onCreateView, onBackClicked
     * and updateBackButtonIcon.
     */
    @Override
    protected boolean isContainerMode() {
        return false;
    }
}
