/*
 * Hosts the contact-picking screen of an invite flow and drives its action bar. The invite_type
 * argument (2 when absent) picks the bar's title and buttons in configureActionBar and the right
 * button label in updateActionButton. The org_member_only argument decides whether the child
 * content is a ContactInviteFragment or a MyContactsFragment. onViewCreated takes the action bar
 * from an MXStackActivity and passes it to the child. onClick routes the left button to cancel and
 * the right one to the activity as a bundle restore. The fragment stays registered on the bus from
 * onCreate to onDestroy.
 */
package com.belrazo.binder.ui.invitation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.BundleConsumer;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactInviteFragment;
import com.belrazo.binder.ui.contacts.MyContactsFragment;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class InviteMembersFragment extends BaseFragment2
    implements View.OnClickListener, ActionBarProvider {

    /**
     * Only set when the host activity is an MXStackActivity. updateActionButton uses it directly,
     * so it relies on that host.
     */
    private ActionBarView actionBar;
    /**
     * Read once in onCreate, so argument changes made later do not affect the bar.
     */
    private int inviteType;
    private Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        BusProvider.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_invite_members, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            this.actionBar = ((MXStackActivity)activity).getActionBarView();
        }
        // Looking up the child first lets a recreated fragment reuse the child the manager
        // restored instead of adding a second one. A new child receives this fragment's own
        // arguments.
        contentFragment = FragmentUtils.findFragmentById(getChildFragmentManager(),
            R.id.content);
        if (contentFragment == null) {
            if (isOrgMemberOnly()) {
                contentFragment = new ContactInviteFragment();
            } else {
                contentFragment = new MyContactsFragment();
            }
            FragmentUtils.addFragmentById(getChildFragmentManager(), contentFragment, getArguments(),
                R.id.content);
        }
        // Handed the bar on every view creation, whether the child is new or restored.
        if (contentFragment instanceof ContactInviteFragment) {
            ((ContactInviteFragment) contentFragment).setActionBarView(this.actionBar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    /**
     * Types not listed leave the bar as it is. Types 1 and 2 get Next on the right here; for type
     * 2, updateActionButton later shows Create or hides the button depending on the selection.
     */
    private void configureActionBar(ActionBarView bar) {
        if (bar == null) {
            return;
        }
        switch (inviteType) {
            case 1:
            case 2:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite);
                bar.showRightTextButton(R.string.Next);
                break;
            case 3:
                bar.setTitle(R.string.Invite_to_Meet);
                actionBar.setRightButtonTextColor(SdkDelegate.getColor(R.color.mxOrange));
                actionBar.showRightTextButton(R.string.Start);
                break;
            case 4:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Binder);
                break;
            case 5:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Meet);
                break;
            case 7:
            case 20:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Meet);
                break;
            case 8:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Meet);
                break;
            case 9:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Email_Link);
                break;
            case 10:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Chat);
                break;
            case 12:
            case 14:
                bar.showLeftBackButton(R.string.Back);
                bar.setTitle(R.string.Invite);
                break;
            case 13:
                bar.showLeftBackButton(R.string.Back);
                bar.setTitle(R.string.Invite);
                bar.showRightTextButton(R.string.Create);
                break;
            case 15:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite);
                break;
            case 16:
            case 18:
                bar.showLeftTextButton(R.string.Cancel);
                bar.setTitle(R.string.Invite_to_Meet);
                break;
            default:
                break;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hidden) {

        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                configureActionBar(bar);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            if (isOrgMemberOnly()) {
                if (contentFragment instanceof ContactInviteFragment) {
                    ((ContactInviteFragment)contentFragment).onCancel();
                }
            } else {
                NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED,
                    null);
            }
        } else if (id == R.id.btn_right_text) {
            AppUtils.hideKeyboard(SdkDelegate.getContext(), view);
            if (getActivity() instanceof BundleConsumer) {
                ((BundleConsumer) getActivity()).onRestore(getArguments());
            }
        }
    }

    /**
     * Type 2 is the default both when there are no arguments and when invite_type is missing.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 2;
        }

        return getArguments().getInt("invite_type", 2);
    }

    /**
     * Shows the right button only while a contact is selected, labelled by type: Create for 2,
     * Send for 9, Next for 12 and Invite for the two Invite groups. Other types are left
     * unchanged. For example, type 12 shows Next with a selection and hides the button with none.
     */
    public void updateActionButton(boolean contactSelected) {
        switch (inviteType) {
        case 2:
            if (contactSelected) {
                this.actionBar.showRightTextButton(R.string.Create);
            } else {
                this.actionBar.hideRightButton();
            }
            break;
        case 4:
        case 10:
        case 11:
        case 14:
        case 16:
        case 18:
        case 20:
            if (contactSelected) {
                this.actionBar.showRightTextButton(R.string.Invite);
            } else {
                this.actionBar.hideRightButton();
            }
            break;
        case 5:
        case 7:
        case 8:
        case 15:
            if (contactSelected) {
                this.actionBar.showRightTextButton(R.string.Invite);
            } else {
                this.actionBar.hideRightButton();
            }
            break;
        case 9:
            if (contactSelected) {
                this.actionBar.showRightTextButton(R.string.Send);
            } else {
                this.actionBar.hideRightButton();
            }
            break;
        case 12:
            if (contactSelected) {
                this.actionBar.showRightTextButton(R.string.Next);
            } else {
                this.actionBar.hideRightButton();
            }
            break;
        default:
            break;
        }
    }

    /**
     * False with no arguments, and Bundle.getBoolean also gives false when the key is absent.
     */
    private boolean isOrgMemberOnly() {
        Bundle bundle = super.getArguments();

        if(bundle == null) {
            return false;
        }
        return bundle.getBoolean("org_member_only");
    }
}
