/*
 * Displays one member's profile and routes its actions through a ProfilePresenter. onCreate builds
 * the Member from the "vo" argument and hands it to a new presenter. onViewCreated wires and
 * brands the views and then attaches the view, and the presenter pushes data back through
 * bindUser, setSharedBinders, showUnits and the call callbacks. Clicks and context menus become
 * presenter calls, system dialer intents or navigation, and calling and dialing wait on a runtime
 * permission request. The presenter is detached in onDestroyView and released and nulled in
 * onDestroy, so late callbacks check it for null.
 */
package com.belrazo.binder.ui.profile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment displays the profile of specific user.
 */
public abstract class BaseMemberProfileFragment extends BaseFragment2
        implements View.OnClickListener, ActionBarProvider, ProfileView {

    private static final String TAG = "member_profile_fragment";

    /**
     * Ids of the single Copy item added to each phone holder's context menu; onContextItemSelected
     * maps each id back to the matching text view.
     */
    private static final int CONTEXT_MENU_COPY_PHONE_NUMBER_ID = 101;
    private static final int CONTEXT_MENU_COPY_WORK_ID = 102;
    private static final int CONTEXT_MENU_COPY_EXT_ID = 103;

    /**
     * Null after onDestroy, which is why the click handlers and permission callbacks that can run
     * late check it first.
     */
    protected ProfilePresenter presenter;
    private TextView nameText;
    private ImageView externalIndicator;
    private TextView statusText;
    private TextView emailText;
    private TextView phoneText;
    private TextView workPhoneText;
    private TextView extPhoneText;
    private MXAvatarImageView avatarView;
    private View callContainer;
    private View chatContainer;
    private AppCompatButton messageButton;
    private AppCompatButton callButton;
    private View emailHolder;
    private View phoneHolder;
    private View workPhoneHolder;
    private View extPhoneHolder;
    private View unitsHolder;
    private TextView unitsText;
    private TextView removeFromContactsText;
    private View actionLayout;
    private TextView sharedBinderCountText;
    private View sharedBindersHolder;
    private ImageView bigAvatarView;
    /**
     * Built from the fragment arguments and used by the click paths; null when no "vo" argument
     * was passed, so those paths check it first.
     */
    private Member userObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "vo" argument is a Parceler-wrapped TitleSubtitle; with no arguments the member is
        // null and the presenter receives that null as it is.
        userObject = toMember(getArguments() != null
                ? (TitleSubtitle) Parcels.unwrap(getArguments().getParcelable("vo")) : null);
        // Set presenter
        presenter = new ProfilePresenterImpl();
        // Data is attached before any view exists; the view itself is attached later, at the end
        // of onViewCreated.
        presenter.attachData(userObject);
    }

    /**
     * Passes the title as the first and the subtitle as the second Member constructor argument,
     * and returns null for a null vo; subclasses may override it.
     */
    protected Member toMember(TitleSubtitle vo) {
        Member member = null;
        if (vo != null) {
            member = new Member(vo.getTitle(), vo.getSubtitle());
        }
        return member;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The call and chat containers take the meet and branding colors; tintBackground only
        // recolors shape, gradient or plain color backgrounds.
        callContainer = mRootView.findViewById(R.id.call_container);
        tintBackground(callContainer, BrandingManager.getInstance().getMeetColor());
        chatContainer = mRootView.findViewById(R.id.chat_container);
        tintBackground(chatContainer, BrandingManager.getInstance().getBrandingColor());
        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) rootView.findViewById(R.id.iv_big_avatar);
        nameText = (TextView) mRootView.findViewById(R.id.tv_name);
        externalIndicator = (ImageView) mRootView.findViewById(R.id.external_indicator);
        statusText = (TextView) mRootView.findViewById(R.id.tv_status);
        emailText = (TextView) mRootView.findViewById(R.id.tv_email);

        // The intent only asks whether any installed app handles mailto links: the email text
        // becomes a tappable link only when one does, and otherwise stays plain text.
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx"));
        if (NavigationUtils.canResolveIntent(getActivity(), emailIntent)) {
            emailText.setLinksClickable(true);
            emailText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailText.setLinksClickable(false);
        }

        emailHolder = mRootView.findViewById(R.id.email_holder);

        phoneHolder = mRootView.findViewById(R.id.phone_holder);
        phoneHolder.setOnClickListener(this);
        // Each phone holder dials on tap, through onClick, and offers a Copy item on long press.
        registerContextMenu(phoneHolder, CONTEXT_MENU_COPY_PHONE_NUMBER_ID);

        workPhoneHolder = mRootView.findViewById(R.id.work_phone_holder);
        workPhoneHolder.setOnClickListener(this);
        registerContextMenu(workPhoneHolder, CONTEXT_MENU_COPY_WORK_ID);

        extPhoneHolder = mRootView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setOnClickListener(this);
        registerContextMenu(extPhoneHolder, CONTEXT_MENU_COPY_EXT_ID);

        unitsHolder = mRootView.findViewById(R.id.units_holder);
        unitsText = (TextView) mRootView.findViewById(R.id.tv_units);
        phoneText = (TextView) mRootView.findViewById(R.id.tv_phone);
        workPhoneText = (TextView) mRootView.findViewById(R.id.tv_work_phone);
        extPhoneText = (TextView) mRootView.findViewById(R.id.tv_ext_phone);

        removeFromContactsText = (TextView) mRootView.findViewById(R.id.tv_remove_from_contacts);
        // Hidden by default; ContactProfileFragment shows it after this method returns when its
        // argument asks for it.
        removeFromContactsText.setVisibility(View.GONE);
        sharedBinderCountText = (TextView) mRootView.findViewById(R.id.tv_shared_binder_count);

        callButton = (AppCompatButton) mRootView.findViewById(R.id.btn_call);
        callButton.setText(SdkDelegate.getString(R.string.Meet));
        // The text uses the meet foreground color while enabled and mxGrey20 while disabled,
        // matching the icon tint applied next.
        callButton.setTextColor(AppUtils.createEnabledColorStateList(
                BrandingManager.getInstance().getMeetFgColor(),
                ContextCompat.getColor(getContext(), R.color.mxGrey20)));
        tintButtonDrawables(callButton, BrandingManager.getInstance().getMeetFgColor());
        callButton.setOnClickListener(this);

        messageButton = (AppCompatButton) mRootView.findViewById(R.id.btn_message);
        messageButton.setTextColor(AppUtils.createEnabledColorStateList(
                BrandingManager.getInstance().getBrandingFgColor(),
                ContextCompat.getColor(getContext(), R.color.mxGrey20)));
        tintButtonDrawables(messageButton, BrandingManager.getInstance().getBrandingFgColor());
        messageButton.setOnClickListener(this);

        actionLayout = mRootView.findViewById(R.id.contact_profile_action_layout);
        // On the member's own profile the whole action row is hidden; bindUser later also hides
        // the call and chat containers in the same case.
        if (userObject != null && userObject.isMyself()) {
            actionLayout.setVisibility(View.GONE);
        }

        sharedBindersHolder = mRootView.findViewById(R.id.rl_shared_binders);
        sharedBindersHolder.setOnClickListener(this);

        // Attached last, so presenter callbacks such as bindUser find every view already looked
        // up.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each copy item copies whatever text the matching view shows at that moment.
        switch (item.getItemId()) {
            case CONTEXT_MENU_COPY_PHONE_NUMBER_ID:
                ClipboardUtils.copyText(getContext(), phoneText.getText());
                return false;
            case CONTEXT_MENU_COPY_WORK_ID:
                ClipboardUtils.copyText(getContext(), workPhoneText.getText());
                return false;
            case CONTEXT_MENU_COPY_EXT_ID:
                ClipboardUtils.copyText(getContext(), extPhoneText.getText());
                return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Release presenter
        if (presenter != null) {
            // Releasing and nulling the presenter makes the null-checking click handlers and
            // permission callbacks do nothing afterwards.
            presenter.release();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopFragment) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Profile);
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.hideRightButton();
            }
        };
    }

    /**
     * Always false here; ContactProfileFragment overrides it to read a fragment argument.
     */
    protected boolean canRemoveContact() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The three action bar button ids all lead to onBackAction. Phone holders act only for
        // another member. Work and extension numbers use the in-app call path when CallManager
        // says call info should be shown, and the system dialer otherwise.
        int id = view.getId();
        if (R.id.btn_left_image == id) {
            onBackAction();
        } else if (R.id.btn_right_text == id) {
            onBackAction();
        } else if (R.id.btn_left_text == id) {
            onBackAction();
        } else if (R.id.btn_message == id) {
            if (presenter != null) {
                presenter.onChatRequested();
            }
        } else if (R.id.phone_holder == id) {
            if (!(userObject == null || userObject.isMyself())) {
                callByPhone();
            }
        } else if (R.id.btn_call == id) {
            startCall(view);
        } else if (R.id.work_phone_holder == id) {
            if (!(userObject == null || userObject.isMyself())) {
                if (CallManager.getInstance().shouldShowCallInfo(userObject)) {
                    makeCall(userObject, userObject.getWorkPhoneNumber());
                } else {
                    dialPhone(userObject.getWorkPhoneNumber());
                }
            }
        } else if (R.id.ext_phone_holder == id) {
            if (!(userObject == null || userObject.isMyself())) {
                if (CallManager.getInstance().shouldShowCallInfo(userObject)) {
                    makeCall(userObject, userObject.getExtensionPhoneNumber());
                } else {
                    dialPhone(userObject.getExtensionPhoneNumber());
                }
            }
        } else if (R.id.rl_shared_binders == id) {
            openSharedBinders();
        }

    }

    /**
     * Puts the member's object id as title and its id as subtitle in a "vo" bundle, the same
     * argument shape onCreate reads, and opens BinderListFragment in a stacked activity.
     */
    private void openSharedBinders() {
        if (userObject != null) {
            Bundle args = new Bundle();
            TitleSubtitle ts = new TitleSubtitle();
            ts.setTitle(userObject.getObjectId());
            ts.setSubtitle(userObject.getId());
            args.putParcelable("vo", Parcels.wrap(ts));
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    BinderListFragment.class.getName(), args, "shared_binders_fragment");
        }
    }

    private void callByPhone() {
        // When isArchived() is true, the number goes to the in-app call path with no peer member.
        // Otherwise a warning is logged and the system dialer is used.
        if (MyProfileInteractorImpl.getInstance().isArchived()) {
            makeCall(null, userObject.getPhoneNumber());
        } else {
            Log.w(TAG, "onMakeAPhoneCall: SIP disabled!");
            dialPhone(userObject.getPhoneNumber());
        }
    }

    protected void onBackAction() {
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * A null member clears the avatar. With no picture URL, only the index letter is shown and the
     * big avatar is left alone. With one, the big avatar's background is cleared and it loads the
     * same URL.
     */
    private void updateAvatar(Member userObject) {
        if (avatarView == null) {
            return;
        }

        if (userObject == null) {
            avatarView.setAvatar(null, null);
        } else {
            String picUrl = userObject.getPicture4x();
            if (TextUtils.isEmpty(picUrl)) {
                avatarView.setAvatar(null, NameUtils.getIndexLetter(userObject));
            } else {
                avatarView.setAvatar(picUrl, NameUtils.getIndexLetter(userObject));
                bigAvatarView.setBackgroundDrawable(null);
                bigAvatarView.setImageURI(Uri.parse(picUrl));
            }
        }
    }

    /**
     * Shows the indicator only when the presenter reports an external user and the
     * enable_external_indicator flag is on; for any other non-null member the visibility is left
     * as it was.
     */
    private void updateExternalIndicator(Member userObject) {
        if (externalIndicator == null) {
            return;
        }

        if (userObject == null) {
            externalIndicator.setVisibility(View.GONE);
        } else if (presenter.isExternalUser(userObject)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                externalIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setNameText(String name, boolean disabled) {
        if (nameText != null) {
            // A disabled member's name turns grey and is wrapped in the disabled string resource,
            // which takes the name as its format argument.
            if (disabled) {
                nameText.setTextColor(SdkDelegate.getColor(R.color.mxGrey20));
                nameText.setText(getResources().getString(R.string.disabled, name));
            } else {
                nameText.setText(name);
            }
        }
    }

    private void setStatusText(String groupName, String jobTitle) {
        if (statusText == null) {
            return;
        }

        // Example: job title "Engineer" and group "Sales" give "Engineer | Sales". When only one
        // is present, that value is shown alone, and when both are empty the view is hidden.
        if (TextUtils.isEmpty(groupName) && TextUtils.isEmpty(jobTitle)) {
            statusText.setVisibility(View.GONE);
        } else {
            String name;
            if (!TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(jobTitle)) {
                name = String.format("%s | %s", jobTitle, groupName);
            } else if (!TextUtils.isEmpty(groupName)) {
                name = String.format("%s", groupName);
            } else {
                name = String.format("%s", jobTitle);
            }
            statusText.setText(name);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty address hides the whole email row; this setter is protected, while the phone
     * setters are private.
     */
    protected void setEmailText(String emailAddress) {
        if (emailHolder == null) {
            return;
        }
        if (TextUtils.isEmpty(emailAddress)) {
            emailHolder.setVisibility(View.GONE);
        } else {
            emailHolder.setVisibility(View.VISIBLE);
            emailText.setText(emailAddress);
        }
    }

    /**
     * Follows the setEmailText pattern: an empty number hides the row, otherwise the row is shown
     * with the number. The work and extension setters below do the same.
     */
    private void setPhoneText(String phoneNumber) {
        if (phoneHolder == null) {
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneHolder.setVisibility(View.GONE);
        } else {
            phoneHolder.setVisibility(View.VISIBLE);
            phoneText.setText(phoneNumber);
        }
    }

    private void setWorkPhoneText(String workPhoneNumber) {
        if (workPhoneHolder == null) {
            return;
        }

        if (TextUtils.isEmpty(workPhoneNumber)) {
            workPhoneHolder.setVisibility(View.GONE);
        } else {
            workPhoneHolder.setVisibility(View.VISIBLE);
            workPhoneText.setText(workPhoneNumber);
        }
    }

    private void setExtPhoneText(String extPhoneNumber) {
        if (extPhoneHolder == null) {
            return;
        }

        if (TextUtils.isEmpty(extPhoneNumber)) {
            extPhoneHolder.setVisibility(View.GONE);
        } else {
            extPhoneHolder.setVisibility(View.VISIBLE);
            extPhoneText.setText(extPhoneNumber);
        }
    }

    private void setAvatarEnabled(boolean enabled) {
        if (avatarView == null) {
            return;
        }
        avatarView.setEnabledState(enabled);
    }

    /**
     * Expects a non-null member, since its getters are called directly. A disabled member gets
     * both buttons disabled and a grey call container. A member with a user id gets an enabled
     * call button, and any other member gets a grey, disabled call button. The message button
     * changes only in the disabled case.
     */
    @Override
    public void bindUser(final Member member) {
        updateAvatar(member);
        updateExternalIndicator(member);
        setNameText(NameUtils.getDisplayTitle(member), member.isDisabled());
        setStatusText(member.getGroupName(), member.getTitle());
        // Passing true hides both containers, so the member's own profile shows neither call nor
        // chat.
        setCallAndChatVisible(member.isMyself());
        if (member.isDisabled()) {
            messageButton.setEnabled(false);
            callButton.setEnabled(false);
            tintBackground(callContainer, SdkDelegate.getColor(R.color.mxGrey08));
        } else if (!TextUtils.isEmpty(member.getUserId())) {
            if (callButton != null) {
                callButton.setEnabled(true);
            }
        } else {
            tintBackground(callContainer, SdkDelegate.getColor(R.color.mxGrey08));
            if (callButton != null) {
                callButton.setEnabled(false);
            }
        }
        setEmailText(member.getEmail());
        setPhoneText(member.getPhoneNumber());
        setWorkPhoneText(member.getWorkPhoneNumber());
        // The extension row shows only when the member's group id is non-empty, equals
        // MyProfileInteractorImpl's getUrl() and isArchived() is true; otherwise the row is
        // hidden.
        if (!TextUtils.isEmpty(member.getGroupId())
                && TextUtils.equals(member.getGroupId(), MyProfileInteractorImpl.getInstance().getUrl())
                && MyProfileInteractorImpl.getInstance().isArchived()) {
            setExtPhoneText(member.getExtensionPhoneNumber());
        } else {
            if (extPhoneHolder != null) {
                extPhoneHolder.setVisibility(View.GONE);
            }
        }
        // The avatar is enabled only for temporary members, and only when MeetFeatures allows the
        // participant panel.
        setAvatarEnabled(member.isTemporary() && MeetFeatures.canShowParticipantPanel());
        onUnusedInt(member.getMemberType());
    }

    @Override
    public void onBackRequested() {
        onBackAction();
    }

    @Override
    public void onCallEnabledChanged(boolean enabled) {
        onUnusedBoolean(enabled);
    }

    @Override
    public void onCallStatusChanged(int status) {
        onUnusedBoolean(true);
    }

    @Override
    public void setSharedBinders(List<UserBoard> binders) {
        // A null list and an empty list both hide the row and show "0"; a list of three binders
        // shows "3".
        if (sharedBindersHolder != null) {
            sharedBindersHolder.setVisibility(binders != null && !binders.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (sharedBinderCountText != null) {
            sharedBinderCountText.setText(binders != null && !binders.isEmpty() ? binders.size() + "" : "0");
        }
    }

    private void setCallAndChatVisible(boolean visible) {
        callContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        chatContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void inviteMembers(InviteesVO vo, Member contact) {
        // Only the invitees are used to open the new private chat; the contact argument plays no
        // part.
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    @Override
    public void makeCall(Member member) {
        Bundle args = new Bundle();
        // Starts a call with no existing meet, passing the peer as a UserImpl under
        // "call_peer_user".
        args.putParcelable("call_peer_user", new UserImpl(member));
        FragmentTypes.startCall(getContext(), (Meet) null, args);
    }

    @Override
    public void openChat() {
        FragmentTypes.startMainActivity(getContext(), (Bundle) null);
    }

    private void startCall(View root) {

        if (userObject == null) {
            Log.w(TAG, "clickOnCall: mUserObject is null!");
            return;
        }

        // A non-null result from checkMeetPreconditions stops the call before any permission
        // request, and a detached fragment has no activity to ask with.
        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Shares request code 20190 with makeCall. The presenter may be released before the grant
        // arrives, hence the null check.
        mPermissionHelper.requestPermission(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        if (presenter != null) {
                            presenter.onCallConfirmed(true);
                        }
                    }
                });
    }

    public void setRemoveVisibility(int visibility) {
        if (removeFromContactsText != null) {
            removeFromContactsText.setVisibility(visibility);
        }
    }

    public void setRemoveClickListener(View.OnClickListener listener) {
        if (removeFromContactsText != null && listener != null) {
            removeFromContactsText.setOnClickListener(listener);
        }
    }

    /**
     * Uses the same guards as startCall, but on grant asks the presenter to call one number. The
     * member may be null, as callByPhone passes it.
     */
    private void makeCall(final Member member, final String number) {
        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Log.i(TAG, "makeCall(), peer={}, number={}", member, number);
                        if (presenter != null) {
                            presenter.onCallNumber(member, number);
                        }
                    }
                });
    }

    @Override
    public void openCallPage(Member member, String number) {
        // Each extra is added only when present, so a call to a bare number carries no peer and a
        // call to a member with no number carries no number.
        Bundle args = new Bundle();
        if (member != null) {
            args.putParcelable("call_peer_user", new UserImpl(member));
        }
        if (!TextUtils.isEmpty(number)) {
            args.putString("call_peer_number", number);
        }
        FragmentTypes.showCall(getContext(), (Call) null, args);
    }

    @Override
    public void showCallError() {
        NavigationUtils.showCallError(getContext());
    }

    @Override
    public void showStartingProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showConnectingProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showUnits(String units) {
        Log.i(TAG, "showUnits() called with: units = {}", units);
        // A non-empty value shows the row; an empty one leaves the row's visibility unchanged.
        if (!TextUtils.isEmpty(units)) {
            unitsHolder.setVisibility(View.VISIBLE);
            if (unitsText != null) {
                unitsText.setText(units);
            }
        }
    }

    private void dialPhone(final String number) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Uses a request code of its own, unlike the two call paths. On grant it places the call
        // with ACTION_CALL on a tel: URI built from the trimmed number, so " 555 0100 " becomes
        // "tel:555 0100".
        mPermissionHelper.requestPermission(activity, 20230,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
                        startActivity(intentCall);
                    }
                });
    }

    private void registerContextMenu(View v, final int menuId) {
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view,
                    ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(0, menuId, 0, R.string.Copy);
            }
        });
    }

    /**
     * Any drawable type other than shape, gradient or plain color is left unchanged.
     */
    private void tintBackground(View view, int color) {
        Drawable drawable = view.getBackground();
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
        }
    }

    private void tintButtonDrawables(Button button, int color) {
        Drawable[] drawables = button.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        // A ColorStateList picks the first matching entry, so enabled buttons get the given color
        // and the empty state set catches every other state with mxGrey20. With the order swapped,
        // every state would be grey.
        int[] colors = new int[]{color, ContextCompat.getColor(getContext(), R.color.mxGrey20)};
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{}};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // The four compound drawables are left, top, right and bottom, and any that are missing
        // are null and skipped.
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            AppUtils.tintDrawable(drawables[0], colorStateList);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            AppUtils.tintDrawable(drawables[1], colorStateList);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            AppUtils.tintDrawable(drawables[2], colorStateList);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            AppUtils.tintDrawable(drawables[3], colorStateList);
        }
    }

    private void onUnusedInt(int nothing) {
    }

    private void onUnusedBoolean(boolean nothing) {
    }
}
