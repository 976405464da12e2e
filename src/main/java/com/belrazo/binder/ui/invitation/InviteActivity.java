/*
 * Hosts the invite screen: an InviteMembersFragment pushed onto the stack and an
 * InvitedMembersView strip inflated into the view stub, driven by an InvitationPresenterImpl.
 * onCreate reads invite_type and optional seed data from the "primary_fragment_args" bundle in the
 * intent and hands any contact or members to the presenter. The presenter talks back through the
 * InvitationView methods, which add or remove avatars in the strip, enable the fragment's action
 * button or open the review screen. onRestore picks one action by invite type; most actions make
 * one presenter call and then finish the activity through afterAction.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.BundleConsumer;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.timeline.review.BinderReviewFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabelItemVo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends MXStackActivity implements BundleConsumer,
        InvitedMembersView.MemberViewListener, InvitationView {
    private InviteMembersFragment fragment;
    private InvitedMembersView membersView;
    private InvitePresenter presenter;
    private List existingMembers = null;
    private int inviteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = super.getIntent();
        LabelItemVo binEntity = null;
        if (intent != null) {
            Bundle args = intent.getBundleExtra("primary_fragment_args");
            if (args != null) {
                // A missing type falls back to 2, which matches no case in onRestore, so such a
                // launch triggers no action there.
                inviteType = args.getInt("invite_type", 2);
                binEntity = (LabelItemVo) Parcels.unwrap(args
                        .getParcelable("invite_add_existing_members_by_binder_object_vo"));
                // Only the existing-members flow, type 15, reads a member list from the args.
                if (inviteType == 15) {
                    existingMembers = (List) Parcels.unwrap(args
                            .getParcelable("extra_invited_members"));
                }
            }
        }

        mViewStub.setLayoutResource(R.layout.invited_members_view);
        // The strip must exist before the presenter is attached, because seeding the presenter
        // below can call back into addInvitee.
        membersView = (InvitedMembersView) mViewStub.inflate();
        membersView.setOnMemberViewListener(this);

        this.presenter = new InvitationPresenterImpl();
        // The presenter's data type is Void, so null is the only value that can be attached.
        presenter.attachData(null);
        presenter.attachView(this);

        if (binEntity != null) {
            presenter.addContact(binEntity.toEntity());
        }
        if (existingMembers != null) {
            presenter.addMembers(existingMembers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When type 15 arrives with members already handed to the presenter, the invite button is
        // enabled straight away instead of waiting for a selection.
        if (inviteType == 15) {
            if (existingMembers != null && existingMembers.size() > 0) {
                setInviteEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        // The fragment is created and pushed only on first creation; on recreation the stack
        // already holds it, so it is found by tag to avoid pushing a second copy.
        if (savedInstanceState == null) {
            Bundle args = null;
            Intent intent = getIntent();
            if (intent != null) {
                args = intent.getBundleExtra("primary_fragment_args");
            }
            if (args == null) {
                args = new Bundle();
            }
            BinderInfoService myProfileInteractor = MyProfileInteractorImpl.getInstance();
            // The org values are added to the bundle taken from the intent (or a new one when it
            // has none), so the fragment receives them together with the original args.
            args.putBoolean("is_org_member", myProfileInteractor.isLocked());
            args.putString("org_name", myProfileInteractor.getOwnerId());

            fragment = (InviteMembersFragment) Fragment.instantiate(this,
                    InviteMembersFragment.class.getName(),
                    args);
            // The tag must match the one used by findFragmentByTag below, or the fragment field
            // stays null after recreation and setInviteEnabled does nothing.
            super.push(fragment, "invite_fragment");

        } else {
            fragment = (InviteMembersFragment) super.findFragmentByTag("invite_fragment");
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The view is detached before release so the presenter cannot call back into an
            // activity that is being destroyed.
            presenter.detachView();
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void addInvitee(IndexedItem<?> member) {
        if (membersView != null) {
            membersView.showMember(member);
        }
    }

    @Override
    public void removeInvitee(IndexedItem<?> member) {
        if (membersView != null) {
            membersView.removeMember(member);
        }
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
        // Case 1 only starts the presenter and leaves the screen open; cases 4 and 10 return the
        // invitees as a result; case 13 only sets a team name; the other listed cases each run one
        // presenter action and then finish; any other type, including the default 2, does nothing.
        switch (inviteType) {
            case 1:
                presenter.start();
                break;
            case 4:
            case 10:
                returnInvitees();
                break;
            case 14:
                onAddContactAction();
                break;
            case 15:
                onAddExistingAction();
                break;
            case 16:
                onCreateTeamAction();
                break;
            case 18:
                onCreateBinderAction();
                break;
            case 7:
                onDoneAction();
                break;
            case 5:
                onAddAction();
                break;
            case 20:
                sendCompletion();
                break;
            case 8:
                onSkipAction();
                break;
            case 13:
                if (presenter != null) {
                    String teamName = null;
                    if (savedInstanceState != null) {
                        // The team name comes from the saved state only, so with no saved state
                        // the presenter receives null.
                        teamName = savedInstanceState.getString("team_name");
                    }
                    presenter.setTeamName(teamName);
                }
                break;
            case 9:
                Intent intent = getIntent();
                // Passes the same args bundle that onCreate read on to presenter.restore, then
                // finishes.
                Bundle args = intent.getBundleExtra("primary_fragment_args");
                onArgsReceived(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void setInviteEnabled(boolean enabled) {
        // Before setupPrimaryFragment has set the fragment this call has no effect.
        if (fragment != null) {
            fragment.updateActionButton(enabled);
        }
    }

    @Override
    public void onTeamCreated(UserTeam team) {
        if (presenter != null) {
            presenter.addTeam(team);
        }
    }

    @Override
    public void showCreateTeamError(int err) {
        NavigationUtils.showToast(this, getString(R.string.Created_team_failed));
    }

    @Override
    public void finishInvite() {
        NavigationUtils.finishActivity(this);
    }

    @Override
    public void onMemberClicked(IndexedItem member) {
        if (presenter != null) {
            presenter.addMember(member);
        }
    }

    @Override
    public void showInviteesSummary(ArrayList<Object> invitees, InviteesVO inviteesVO) {
        final Bundle args = new Bundle();
        // The invitees list is wrapped with Parceler, while the InviteesVO is put in as a
        // Parcelable directly; the review screen opens in the stack activity class for fragment
        // type 8.
        args.putParcelable("invitees", Parcels.wrap(invitees));
        args.putParcelable("invitee_vo", inviteesVO);
        NavigationUtils.startStackActivityWithFragment(this, FragmentTypes.getActivityClass(8),
                BinderReviewFragment.class, args);
    }

    @Override
    public void showInviteError(int err) {
    }

    private void onDoneAction() {
        if (presenter != null) {
            presenter.submit();
        }

        afterAction();
    }

    private void onCreateTeamAction() {
        if (presenter != null) {
            presenter.createTeam();
        }

        afterAction();
    }

    private void onCreateBinderAction() {
        if (presenter != null) {
            presenter.sendInvitationEmails();
        }

        afterAction();
    }

    private void onArgsReceived(Bundle extras) {
        if (presenter != null) {
            presenter.restore(extras);
        }

        afterAction();
    }

    @Override
    public void onBinderCreated() {
        NavigationUtils.finishActivity(this);
    }

    @Override
    public boolean isActive() {
        // Reports active only while the members strip exists and is on screen.
        if (membersView != null) {
            return membersView.isShown();
        }
        return false;
    }

    /**
     * Every action that runs afterAction ends the activity, because onBinderCreated finishes it.
     */
    public void afterAction() {
        onBinderCreated();
    }

    private void returnInvitees() {
        Intent intent = null;
        if (presenter != null) {
            intent = new Intent();
            // Passing true includes the owner in the returned invitees; without a presenter the
            // result intent is null and the activity still finishes with RESULT_OK.
            InviteesVO vo = presenter.getInvitees(true);
            intent.putExtra(InviteesVO.KEY, vo);
        }
        NavigationUtils.setResultAndFinishQuietly(this, RESULT_OK, intent);
    }

    private void sendCompletion() {
        if (presenter != null) {
            presenter.resetSelection();
        }

        afterAction();
    }

    private void onSkipAction() {
        if (presenter != null) {
            presenter.finishInvites();
        }

        afterAction();
    }

    private void onAddAction() {
        if (presenter != null) {
            presenter.startChat();
        }

        afterAction();
    }

    private void onAddExistingAction() {
        if (presenter != null) {
            presenter.createBinder();
        }

        afterAction();
    }

    /**
     * Type 14 routes here and calls presenter.skip before finishing.
     */
    private void onAddContactAction() {
        if (presenter != null) {
            presenter.skip();
        }

        afterAction();
    }
}
