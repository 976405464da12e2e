/*
 * A settings screen for a conversation binder, built as an abstract fragment that subclasses
 * finish. onCreate turns the "vo" argument into the binder entity and creates the presenter.
 * onViewCreated binds the views, attaches the view to the presenter and asks it to load data. The
 * presenter then calls back into buildSettingsTable, onMembersLoaded, onBotsLoaded,
 * onBinderUpdated and onPermissionsChanged to fill the screen. Member and bot rows come from
 * adapters but are inflated straight into LinearLayouts, and each row sends its taps through one
 * shared listener to onMemberClicked. onDestroyView cleans up the presenter and sets it to null,
 * so most later paths check presenter for null before use.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.invitee.BotListFragment;
import com.belrazo.binder.ui.list.BotMembersAdapter;
import com.belrazo.binder.ui.list.MemberListAdapter;
import com.belrazo.binder.ui.profile.MemberProfileFragment;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Subclasses supply the settings table adapter and the invite type. The presenter is cast to
 * BinderOptionsState for canEdit, canManage, canInvite and isAdminMode, so it must implement that
 * type as well.
 */
public abstract class ConversationArgs extends PresenterFragment<BinderSettingsView>
        implements View.OnClickListener, BinderOptionsView,
        BaseActivity.ActivityCallback, ActionBarProvider,
        OnCellClickListener {

    private final static String TAG = "a";
    /**
     * Read from "binder_option_src" in onCreate. It is 0 when the key is absent, and
     * createArguments sets it to 1.
     */
    protected int optionSrc;
    protected TextView ownerDelegateTipView;
    protected UserBoard binder;
    protected TextView binderNameView;

    protected TextView binderDescView;

    protected BinderCoverContainer coverContainer;
    private ConversationSettingsAdapter adapter;

    protected LinearLayout membersLayout;
    protected LinearLayout botsLayout;
    protected RelativeLayout binderNameLayout;
    protected TextView membersCountView;
    protected TextView botsCountView;
    protected TextView duplicateView;
    protected TextView deleteView;
    protected ImageView arrowView;
    protected View dividerView;
    /**
     * Permission flags from the presenter. onMembersLoaded fills them on first use, and
     * onPermissionsChanged refreshes them.
     */
    private PermissionFlags cachedInfo;
    /**
     * Upper bound on the real member rows shown before a see-all row is added. The invite action
     * row does not count toward it.
     */
    private final int maxVisibleMembers = 5;
    protected MemberListAdapter membersAdapter;
    protected BotMembersAdapter botsAdapter;
    protected ListViewLayout listView;
    /**
     * Shared by every member and bot row added to membersLayout and botsLayout. The row's tag type
     * decides what a tap does.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMemberClicked(v);
        }
    };
    protected BoardCategory binderInfo = null;
    /**
     * Set by the presenter through setShowBots. When false, onBotsLoaded renders only if there is
     * at least one bot.
     */
    private boolean showBots = true;
    /**
     * The last lists the presenter delivered. They are kept so that setShowBots can test for no
     * bots and onPermissionsChanged can re-render members without a reload.
     */
    private List<BoardMember> bots = new ArrayList<>();
    private List<BoardMember> members = new ArrayList<>();
    /**
     * Creates the arguments for this fragment.
     *
     * @param binder the user's binder.
     * @return {@link Bundle} The created arguments.
     */
    public static Bundle createArguments(UserBoard binder) {
        // The vo is wrapped with Parceler under "vo". onCreate and getBinderArgs unwrap the same
        // key.
        Bundle arg = new Bundle();
        arg.putInt("binder_option_src", 1);
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(binder);
        arg.putParcelable("vo", Parcels.wrap(vo));
        return arg;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, or "vo" does not unwrap to a BinderItemVo, binder and
        // binderInfo stay null.
        Bundle bd = getArguments();
        if (bd != null) {
            optionSrc = bd.getInt("binder_option_src", 0);
            Parcelable parcelable = bd.getParcelable("vo");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof BinderItemVo) {
                BinderItemVo vo = (BinderItemVo) obj;
                binder = vo.toEntity();
                binderInfo = binder.getCategory();
            }
        }

        membersAdapter = new MemberListAdapter(SdkDelegate.getInstance().getApplication());
        botsAdapter = new BotMembersAdapter(SdkDelegate.getInstance().getApplication());
        // The presenter is created before any view exists. It gets its view later in
        // onViewCreated, so it can only attach data here.
        presenter = new BinderOptionsPresenterImpl();
        presenter.attachData(getBinderArgs());
    }

    @Override
    public void closeScreen() {
        NavigationUtils.finishActivity(getActivity());
    }

    /** The activity's callback closes the settings screen, as closeScreen does. */
    @Override
    public void onCallback() {
        closeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept on the base fragment as well as being returned.
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binderNameLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_name);
        binderNameLayout.setOnClickListener(this);

        binderNameView = (TextView) view.findViewById(R.id.tv_binder_name);
        binderDescView = (TextView) view.findViewById(R.id.tv_binder_des);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);

        membersCountView = (TextView) view.findViewById(R.id.tv_members_count);
        botsCountView = (TextView) view.findViewById(R.id.tv_bot_count);

        duplicateView = (TextView) view.findViewById(R.id.tv_duplicate_binder);
        duplicateView.setOnClickListener(this);

        deleteView = (TextView) view.findViewById(R.id.tv_delete_binder);
        deleteView.setOnClickListener(this);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        dividerView = view.findViewById(R.id.divider_view);

        // Replaces the adapter made in onCreate each time the view is created, so member rows
        // always come from a fresh adapter.
        membersAdapter = new MemberListAdapter(SdkDelegate.getInstance().getApplication());
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        botsLayout = (LinearLayout) view.findViewById(R.id.layout_bots);

        listView = (ListViewLayout)view.findViewById(R.id.tableView);
        // The table's cell listener is this fragment, but onCellClick is empty. Member and bot
        // rows handle their own taps.
        listView.setOnCellClickListener(this);
        ownerDelegateTipView = (TextView)view.findViewById(R.id.tv_owner_delegate_tip);
        ownerDelegateTipView.setVisibility(View.GONE);
        // The conversation screen tells whether the binder has an owner delegate.
        if (getArguments() != null && getArguments().getBoolean("has_owner_delegate")) {
            ownerDelegateTipView.setVisibility(View.VISIBLE);
        }
        // If onDestroyView has already run, presenter is null here, and the view is neither
        // attached nor loaded.
        if (presenter != null) {
            presenter.attachView(this);
            presenter.loadData();
        }
        // Bus registration is undone at the start of onDestroyView.
        BusProvider.getBus().register(this);
    }

    @Override
    public void buildSettingsTable() {
        // createAdapter comes from the subclass. The table shows nothing until the presenter calls
        // this method.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        if (presenter != null) {
            boolean canEdit = ((BinderOptionsState) presenter).canEdit();
            // The arrow next to the binder name shows that tapping it opens the info editor.
            // onClick applies the same canEdit rule.
            arrowView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMembersLoaded(List<BoardMember> members, boolean isFiter) {
        // Returns when no adapter exists yet. In that case the delivered list is not stored
        // either.
        if (membersAdapter == null) {
            return;
        }

        membersAdapter.setShowDelegate(((BinderOptionsState) presenter).isAdminMode());
        // Kept so onPermissionsChanged can replay this same list.
        this.members = members;
        membersAdapter.clear();

        AppUtils.recycleView(membersLayout);
        // Two-member conversations use sort mode 0, and every other binder uses sort mode 1.
        // Without a binder, sort mode 1 is used.
        if (binder != null && binder.isTwoMemberConversation()) {
            membersAdapter.setSortMode(0);
            if (isFiter) {
                FeatureFlags.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            }
        } else {
            membersAdapter.setSortMode(1);
        }
        // When the list is null, the adapter and layout have already been cleared above, so the
        // section is left empty.
        if(members == null){
            return;
        }
        membersAdapter.setItems(members);
        int size = members.size();
        if (cachedInfo == null) {
            cachedInfo = presenter.getPermissionFlags();
        }
        int actionItemCount = 0;
        // The invite action row is added only when the cached flags allow it. It makes one extra
        // visible row.
        if (cachedInfo != null && cachedInfo.isFlag0020()) {
            membersAdapter.add(MemberListAdapter.actionItem);
            actionItemCount = 1;
        }
        // For example, 8 members with the action row give an adapter of 10 entries, 8 members plus
        // the action row plus see-all. size becomes 5, so populateMembers(6) is called.
        if (size > maxVisibleMembers) {
            membersAdapter.add(MemberListAdapter.seeAllItem);
            size = maxVisibleMembers;
        }
        membersAdapter.sortMembers();
        // Continuing the example, populateMembers(6) adds positions 0 to 5 and then position 9.
        // With 3 members and no action row it adds positions 0 to 2 only.
        populateMembers(actionItemCount + size);
        if (membersCountView != null) {
            // The count shows the full member total, not the capped number of visible rows.
            membersCountView.setText(getString(R.string.Members_x, members.size()));
        }
    }

    @Override
    public void showBinderEmail(String binderName) {
        BinderEmailFragment dialog = new BinderEmailFragment();
        Bundle arg = new Bundle();
        // The value passed in is stored under "binder_email" for the pushed fragment.
        arg.putString("binder_email", binderName);
        NavigationUtils.pushFragment(getActivity(), dialog, arg, true);
    }

    /**
     * Associate members to table view
     */
    protected void rebindMemberViews() {
        if (membersLayout == null)
            return;
        if (membersAdapter != null) {
            membersAdapter.setShowDelegate(((BinderOptionsState) presenter).isAdminMode());
            // Rebinds each existing child in place at its own child index, so rows change content
            // without being rebuilt. The invite and see-all sentinels are skipped because they
            // have no member data to bind.
            int i = 0, size = membersLayout.getChildCount();
            for (; i < size; i++) {
                View view = membersLayout.getChildAt(i);
                if (view != null) {
                    MemberListAdapter.ViewHolder holder =
                            (MemberListAdapter.ViewHolder) view.getTag();
                    if (holder.member != MemberListAdapter.actionItem &&
                            holder.member != MemberListAdapter.seeAllItem) {
                        membersAdapter.bindView(view, getContext(), i);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so no bus event reaches a presenter that is being cleaned up.
        // presenter is then nulled, and later callbacks check for that.
        BusProvider.getBus().unregister(this);
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 124 comes from onInviteClicked. The invitees are passed with false as the
            // second argument.
            case 124:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO inviteesVO =
                            data.getParcelableExtra(InviteesVO.KEY);
                    if (presenter != null) {
                        presenter.addInvitees(inviteesVO, false);
                    }
                }
                break;
            // Request 130 comes from the bot list opened by onBotAddClicked. The same invitee path
            // runs with true as the second argument.
            case 130:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO inviteesVO = data.getParcelableExtra(InviteesVO.KEY);
                    if (presenter != null) {
                        presenter.addInvitees(inviteesVO, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean canBack) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.reset();
                // The right-hand Close button has id btn_right_text. onClick handles that id by
                // hiding the keyboard and calling onCopyClicked.
                actionBar.showRightTextButton(R.string.Close);
                actionBar.setTitle(SdkDelegate.getString(R.string.Settings));
            }
        };
    }

    @Override
    public void reloadMembers() {
        if (presenter != null)
            presenter.reloadMembers();
    }

    protected abstract ConversationSettingsAdapter createAdapter();
    /**
     * User clicked on member item.
     *
     * @param v the item.
     */
    protected void onMemberClicked(View v) {
        BoardMember member;
        // Bot rows are recognised by their holder type. Any other tag falls through to the member
        // branch below.
        if (botsLayout != null && v.getTag() instanceof BotMembersAdapter.BotMemberHolder) {
            BotMembersAdapter.BotMemberHolder holder = (BotMembersAdapter.BotMemberHolder) v.getTag();
            if (holder != null) {
                // The add-bot row is a sentinel compared by identity, so it never reaches the
                // member tap logic.
                if (holder.item == BotMembersAdapter.addBotItem) {
                    onBotAddClicked(v);
                    return;
                }
                if (botsAdapter != null && ((member = holder.item) != null)) {
                    handleMemberTap(v, member);
                    return;
                }
            }
        }

        // Member rows carry MemberListAdapter.ViewHolder tags. The action and see-all sentinels
        // are also compared by identity.
        if (membersLayout != null) {
            MemberListAdapter.ViewHolder holder = (MemberListAdapter.ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            if (holder.member == MemberListAdapter.actionItem) {
                onInviteClicked(v);
            } else if (holder.member == MemberListAdapter.seeAllItem) {
                onMoreMembersClicked();
            } else if (membersAdapter != null && ((member = holder.member) != null)) {
                handleMemberTap(v, member);
            }
        }
    }

    /**
     * A tap opens either the role menu or the profile, depending on the member and the caller's
     * access. A member with status 100 gets neither.
     */
    private void handleMemberTap(View v, BoardMember member) {
        if(member == null){
            return;
        }
        // Admin access is read from the binder entity, not from the presenter.
        boolean isOwnerOrAdmin = (binder != null && binder.hasAdminAccess());

        // "&&" binds tighter than "||". An owner delegate gets the menu only when the presenter
        // cannot manage and the access type is not 200. The caller must also have admin access,
        // and the member must not be limited-access or both viewer and read-only (isFullAccess,
        // access type 100, is the read-only Viewer role).
        if (!member.isLimitedAccess() && (!member.isViewer() || !member.isFullAccess())
                && isOwnerOrAdmin && (!member.isOwnerDelegate() ||
                !((BinderOptionsState) presenter).canManage() &&
                binder.getAccessType() != 200)) {
            showMemberMenu(v, member);
            return;
        }
        // Members with status 100 are skipped here. addMenuItems gives the same status only a
        // Remove item.
        if (member.getStatus() != 100) {
            openMemberProfile(member);
        }
    }

    protected void onInviteClicked(View v) {
        // Invites need canInvite and need presenter.isInviting() to be false.
        if (presenter != null && ((BinderOptionsState) presenter).canInvite() && !presenter.isInviting()) {
            Bundle bundle = new Bundle();
            // Request code 124 is matched in onActivityResult. A restricted binder limits the
            // picker to organisation members through "org_member_only".
            bundle.putInt("invite_type", getInviteType());
            bundle.putBoolean("org_member_only", binder.isRestricted());
            NavigationUtils.startFragmentForResult(getActivity(), this, 124, Navigator.getActivityClass(106), null, bundle);
        }
    }

    protected abstract int getInviteType();

    protected void onBotAddClicked(View v) {
        if (presenter != null) {
            Bundle bundle = new Bundle();
            // Request code 130 is matched in onActivityResult, which adds the chosen bots with the
            // second argument set to true.
            NavigationUtils.startFragmentForResult(getActivity(), this, 130, FragmentTypes.getActivityClass(8), BotListFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            AppUtils.hideKeyboard(SdkDelegate.getInstance().getApplication(), v);
            onCopyClicked();

        } else if (id == R.id.tv_duplicate_binder) {
            //Disable copy the binder if user has limited role
            if (checkPrivileges(getActivity())) {
                copyBinder();
            }

        } else if (id == R.id.tv_delete_binder) {
            requestDeleteBinder();
        } else if (id == R.id.layout_binder_name) {
            // Without a presenter the name row defaults to editable, which is not the same default
            // buildSettingsTable uses for the arrow.
            boolean canEdit = presenter != null ? ((BinderOptionsState) presenter).canEdit() : true;
            if (canEdit) {
                openBinderInfoEdit();
            }
        }
    }

    private void openBinderInfoEdit() {
        // The editor gets a fresh vo snapshot of the current binder under the same "vo" key and
        // Parceler wrapping as createArguments.
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();
        Bundle bundle = new Bundle();
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(binder);
        bundle.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.pushFragment(getActivity(), fragment, bundle, true,
                "binder_info_edit_fragment");
    }

    protected void requestDeleteBinder() {
        if (presenter != null) {
            presenter.requestDeleteBinder();
        }
    }

    protected void onCopyClicked() {
        // Close closes the screen, for callers with admin access and without.
        this.closeScreen();
    }

    /**
     * Unwraps "vo" again rather than reusing the converted binder. It returns null when the
     * fragment has no arguments.
     */
    private BinderItemVo getBinderArgs() {
        if (getArguments() == null) {
            return null;
        }

        Parcelable parcelable = getArguments().getParcelable("vo");
        return Parcels.unwrap(parcelable);
    }

    private void onMoreMembersClicked() {
        if (membersAdapter == null || membersLayout == null) {
            return;
        }

        // Passing count minus one makes populateMembers lay out every adapter position except the
        // last. With 10 entries, positions 0 to 8 are added, and position 9 is not added because 9
        // is not less than 9.
        populateMembers(membersAdapter.getCount() - 1);
    }

    private void populateMembers(int size) {
        if (membersAdapter == null || membersLayout == null) {
            return;
        }
        // The section is rebuilt from scratch on each call, so calling it again never duplicates
        // rows.
        membersLayout.removeAllViews();
        int count = membersAdapter.getCount();

        // The divider goes under the last row of the loop. With size 0 it is set to -1.
        membersAdapter.setDividerPosition(size - 1);
        for (int i = 0; i < size; i++) {
            addMemberView(i);
        }
        // The pre-decrement turns count into the last index. The final entry is appended only when
        // the loop stopped before reaching it.
        if (size < --count) {
            addMemberView(count);
        }
    }

    private void addMemberView(int position) {
        if (membersAdapter == null) {
            return;
        }
        int count = membersAdapter.getCount();
        // Out-of-range positions are ignored. This makes populateMembers safe when size exceeds
        // the adapter count or the divider index is -1.
        if (position < 0 || position >= count) {
            return;
        }
        View view = membersAdapter.getView(position, null, membersLayout);
        view.setOnClickListener(cellClickListener);
        membersLayout.addView(view, membersLayout.getChildCount());
    }

    @Override
    public void onBinderUpdated(BoardCategory binderInfo) {
        // Updates that arrive before buildSettingsTable has created the adapter are dropped, and
        // binderInfo is not stored for them.
        if (adapter == null) {
            return;
        }

        this.binderInfo = binderInfo;
        // The category name and the branding colour are pushed into the adapter, and then the
        // table is reloaded to show them.
        adapter.updateCategory(BinderUtils.getCategoryName(binderInfo), BrandingManager.getInstance().getBrandingColor());
        if (listView != null) {
            listView.reloadData();
        }
    }

    private void showMemberMenu(View target, final BoardMember member) {
        PopupMenu menu = new PopupMenu(getActivity(), target);
        addMenuItems(menu.getMenu(), member);
        // The Profile item always has id R.string.Profile, but a team member's label is
        // Team_Profile. A team member with only that item therefore still sees the menu, while an
        // individual opens the profile directly.
        if (menu.getMenu().size() == 1 && menu.getMenu().getItem(0).getTitle().
                equals(getString(R.string.Profile))) {
            openMemberProfile(member);
        } else {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();

                    // Item ids are the string resources of the labels.
                    if (itemId == R.string.Profile) {
                        openMemberProfile(member);
                    } else if (R.string.Make_Viewer == itemId) {
                        makeViewer(member);
                    } else if (R.string.Make_Editor == itemId) {
                        makeEditor(member);
                    } else if (R.string.Remove == itemId) {
                        confirmRemoveMember(member);
                    } else if (itemId == R.string.Reinvite) {
                        reinviteMember(member);
                    } else if (R.string.FR_Make_Delegate == itemId) {
                        makeDelegate(member);
                    } else if (R.string.Make_Owner == itemId) {
                        confirmMakeOwner(member);
                    }
                    // Returns false whichever item was picked. Every action is started inside the
                    // branch above it.
                    return false;
                }
            });
            menu.show();
        }
    }

    /**
     * Call back method when user click on "Yes" from the AlertDialog
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Matches the tag used in confirmRemoveMember. Other dialogs that reach here are ignored.
        if ("remove_member_dlg".equals(dialog.getTag())) {
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                // Only the ids that confirmRemoveMember stored survive the dialog, so the removed
                // member is a rebuilt entity, not the original object.
                Parcelable data = bundle.getParcelable("entity");
                Object entity = Parcels.unwrap(data);
                // The member is rebuilt from the ids that confirmRemoveMember stored.
                if (entity instanceof TodoItemVo) {
                    BoardMember member = ((TodoItemVo) entity).toEntity();
                    if (presenter != null) {
                        presenter.removeMember(member);
                    }
                }
            }
        }
    }

    private void confirmRemoveMember(BoardMember member) {
        if (member == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = NameUtils.getTitle(member);
        builder.setMessage(SdkDelegate.getFormattedString(R.string.Msg_remove_member, title));
        // Both buttons report back to this fragment, but only onClickPositive acts, and only when
        // the tag is "remove_member_dlg".
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);

        TodoItemVo vo = new TodoItemVo();
        vo.setItemId(member.getId());
        vo.setObjectId(member.getObjectId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        builder.putArguments(args);
        // The tag here must match the string checked in onClickPositive. Otherwise the confirmed
        // removal is ignored.
        super.showDialog(builder.build(), "remove_member_dlg");
    }

    private void makeViewer(BoardMember member) {
        if (presenter != null) {
            presenter.makeViewer(member);
        }
    }

    private boolean isAdminMode() {
        return presenter != null && ((BinderOptionsState) presenter).isAdminMode();
    }

    private void addMenuItems(Menu menu, BoardMember member) {

        if (member == null) {
            return;
        }
        int status = member.getStatus();
        // Status 100 members get only Remove, with no permission check, and no Profile item.
        if (status == 100) {
            menu.add(0, R.string.Remove, 0, R.string.Remove);
            return;
        }

        // The item id stays R.string.Profile so that the click handler and showMemberMenu treat
        // team and user profiles the same way. Only the label changes.
        int resId = member.getGroup() != null ? R.string.Team_Profile : R.string.Profile;
        menu.add(0, R.string.Profile, 0, resId);
        // Status 10 is what enables Reinvite below.
        boolean isOwner = member != null && member.getStatus() == 10;
        boolean canEdit = presenter != null ? ((BinderOptionsState) presenter).canEdit() : false;
        boolean canManage = presenter != null ? ((BinderOptionsState) presenter).canManage() : false;
        // In a conversation with at most two members, no role or ownership items are added.
        // Profile, Reinvite and Remove can still appear.
        if (!binder.isConversation() || binder.getTotalMembers() > 2) {
            // Make_Owner needs canEdit, a non-owner status and a non-empty user id. The member's
            // user id must also equal the current profile's getUrl value.
            if (!isOwner && canEdit &&
                    !StringUtils.isEmpty(member.getUserId()) &&
                    !StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getUrl()) &&
                    member.getUserId().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
                menu.add(0, R.string.Make_Owner, 0, R.string.Make_Owner);
            }
            if (isAdminMode() && !member.isTeam() && !member.isOwnerDelegate() && canEdit) {
                menu.add(0, R.string.FR_Make_Delegate, 0, R.string.FR_Make_Delegate);
            }
            // An owner delegate is offered both Make_Editor and Make_Viewer, and only when canEdit
            // is true. Other members get whichever of the two role items they do not already hold,
            // under canEdit or canManage.
            if (member.isOwnerDelegate()) {
                if (canEdit) {
                    menu.add(0, R.string.Make_Editor, 0, R.string.Make_Editor);
                    menu.add(0, R.string.Make_Viewer, 0, R.string.Make_Viewer);
                }
            } else {
                if (!member.isEditor() && (canEdit || canManage)) {
                    menu.add(0, R.string.Make_Editor, 0, R.string.Make_Editor);
                }
                if (!member.isViewer() && (canEdit || canManage)) {
                    menu.add(0, R.string.Make_Viewer, 0, R.string.Make_Viewer);
                }
            }
        }
        if (isOwner) {
            menu.add(0, R.string.Reinvite, 0, R.string.Reinvite);
        }
        // Remove is always allowed with canEdit. With canManage alone, Remove is withheld only
        // from an owner delegate in admin mode.
        if (canEdit || (canManage && (!member.isOwnerDelegate() || !isAdminMode()))) {
            menu.add(0, R.string.Remove, 0, R.string.Remove);
        }
    }

    private void reinviteMember(BoardMember member) {
        if (presenter != null) {
            presenter.reinviteMember(member);
        }
    }

    private void makeEditor(BoardMember member) {
        if (presenter != null) {
            // In admin mode this demotes an owner delegate through updateMember(false) instead of
            // calling makeEditor.
            if (member.isOwnerDelegate() && isAdminMode()) {
                presenter.updateMember(member, false);
            } else {
                presenter.makeEditor(member);
            }
        }
    }

    private void makeDelegate(BoardMember member) {
        if (presenter != null) {
            // Passing true promotes the member to owner delegate. makeEditor passes false to undo
            // it.
            presenter.updateMember(member, true);
        }
    }

    private void confirmMakeOwner(final BoardMember member) {
        // The dialog uses the SDK context, not the activity. presenter is checked again on confirm
        // because the view may have been destroyed while the dialog was open.
        MXAlertDialog.showConfirmDialogWithCancel(
                SdkDelegate.getContext(),
                SdkDelegate.getString(R.string.Confirm),
                SdkDelegate.getString(R.string.You_will_lose_owner_privileges_after_transferring_ownership_Do_you_want_to_proceed),
                R.string.Transfer, R.string.Cancel, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.makeOwner(member);
                        }
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    private void openMemberProfile(BoardMember member) {
        // When the host app takes the tap, no profile is opened.
        if (presenter != null && presenter.dispatchMemberClick(member)) {
            return;
        }
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        Bundle bundle = new Bundle();
        // A team member opens read-only team details built from the group's object id and id.
        // Nothing opens when the group is null.
        if (member.isTeam()) {
            UserTeam team = member.getGroup();
            if (team != null) {
                TitleSubtitle vo = new TitleSubtitle();
                vo.setTitle(team.getObjectId());
                vo.setSubtitle(team.getId());
                bundle.putParcelable("vo", Parcels.wrap(vo));
                bundle.putBoolean("read_only", true);
                NavigationUtils.startStackActivity(getActivity(),
                        FragmentTypes.getActivityClass(8),
                        TeamDetailsFragment.class.getName(),
                        bundle,
                        "team_profile_fragment", false);
            }
        } else {
            // An individual's profile gets the member's object id and id, plus the subclass's
            // invite type.
            TitleSubtitle vo = new TitleSubtitle();
            vo.setTitle(member.getObjectId());
            vo.setSubtitle(member.getId());
            bundle.putParcelable("vo", Parcels.wrap(vo));
            bundle.putInt("invite_type", getInviteType());
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    MemberProfileFragment.class.getName(),
                    bundle);
        }
    }

    @Override
    public void showCopyDone() {
        NavigationUtils.showLongToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Copy_Done));
    }

    @Override
    public void openTimeline() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    @Override
    public void onInviteSentSuccess() {
        Log.i(TAG, "onInviteSentSuccess");
    }

    @Override
    public void onInviteSentFailed(int errorCode, String message) {
        // Logs the error code and message only. Nothing is shown to the user here.
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void onInviteSent() {
        NavigationUtils.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    public boolean checkPrivileges(Context context) {
        // Returns false after showing a message dialog that names the binder. The duplicate action
        // in onClick runs only when this returns true.
        if (!binder.hasAdminAccess()) {
            String errorMsg = context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderDisplayName());
            MXAlertDialog.showSimpleMessageDialog(context, errorMsg, null);
            return false;
        }
        return true;
    }

    public String getBinderDisplayName() {
        return BinderUtils.getDisplayName(this.binder);
    }

    public void copyBinder() {
        // The copy name is built from the _s_Copy format and the binder's display name. The
        // presenter is called only when the result is non-empty.
        String binderName = getString(R.string._s_Copy, binder.getDisplayName());
        if (presenter != null && !TextUtils.isEmpty(binderName)) {
            presenter.copyBinder(binderName);
        }
    }

    @Override
    public void onBotsLoaded(List<BoardMember> items, boolean isFilter) {
        // The list is stored before any check, so setShowBots sees the latest count even when
        // nothing is rendered.
        bots = items;
        // Bots are rendered when showBots is set or there is at least one bot. They are also
        // skipped when no adapter exists.
        if ((showBots || items.size() > 0) && botsAdapter != null) {
            botsAdapter.clear();
            AppUtils.recycleView(botsLayout);

            botsLayout.removeAllViews();
            if (botsCountView != null) {
                botsCountView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
                botsLayout.setVisibility(View.VISIBLE);
                // The header reads "Bots (n)" upper-cased, and it is hidden when n is 0. The bot
                // layout itself is made visible either way.
                botsCountView.setText(String.format("%s (%d)",  getString(R.string.Bots), items.size()).toUpperCase());
            }

            List<BoardMember> list = new ArrayList<>();
            // The add-bot row comes first and needs three things: the binder is not a two-member
            // conversation, the caller has admin access, and the owner's user id equals the
            // current profile's getUrl value.
            if (!binder.isTwoMemberConversation() && binder.hasAdminAccess() && binder.getOwner().getUserId().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
                list.add(BotMembersAdapter.addBotItem);
            }
            list.addAll(items);

            botsAdapter.setItems(list);

            // The divider shows only when there is neither a bot nor an add row. Otherwise each
            // entry is inflated directly into botsLayout with the shared click listener.
            if (list.size() == 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                for (int i = 0; i < list.size(); i++) {
                    View view = botsAdapter.getView(i, null, botsLayout);
                    view.setOnClickListener(cellClickListener);
                    botsLayout.addView(view, botsLayout.getChildCount());
                }
            }
        }
    }

    @Override
    public void setShowBots(boolean value) {
        showBots = value;
        // Hides the bot section only when no bots are known. Setting the value back to true does
        // not re-show the section, so that waits for the next onBotsLoaded.
        if (!showBots && botsLayout != null && bots.size() == 0) {
            botsCountView.setVisibility(View.GONE);
            botsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsChanged() {
        if (presenter != null) {
            cachedInfo = presenter.getPermissionFlags();
            // Members are re-rendered whenever flags are available, and the flag is passed as the
            // filter argument.
            if (cachedInfo != null) {
                // The stored list is replayed, so new flags can add or drop the invite row without
                // a reload. If members are still null, this only clears the section.
                onMembersLoaded(members, cachedInfo.isFlag0020());
            }
        }
    }

    /**
     * Cell taps on the settings table are received here but do nothing. Member and bot rows use
     * cellClickListener instead.
     */
    @Override
    public void onCellClick(View cell, IndexPath indexPath) {

    }
}
