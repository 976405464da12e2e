/*
 * Shows a team's members in a searchable list and lets the user act on the team through a popup
 * menu, a long-press menu and confirmation dialogs. Data and commands go through a
 * TeamDetailsPresenter: onCreate builds it and hands it the "vo" argument, onViewCreated attaches
 * this fragment as its view, onResume starts it, onDestroyView detaches it and onDestroy releases
 * it. The presenter reports back through the TeamDetailsView callbacks, which fill the adapter,
 * set the action bar or show dialogs. Argument flags such as "read_only", "is_team_owner",
 * "select_callee" and "start_direct_message" decide which rows, menus and actions appear.
 */
package com.belrazo.binder.ui.profile2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.parceler.Parcels;

/**
 * Serves as its own text watcher, click listener, row listener, action bar provider, adapter
 * listener and presenter view, so every callback lands on this one instance and shares its fields.
 */
public class TeamDetailsFragment extends BaseSupportFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, ActionBarProvider, PeopleListAdapter.MemberAdapterListener, TeamDetailsView {

    /**
     * When set, a tapped member's profile request goes here instead of opening a new activity.
     */
    private ProfileRequestListener listener;

    /**
     * Starts as the "team_name" argument and is overwritten by showMemberInfo; it is used as the
     * action bar title and in the leave and rename dialogs.
     */
    private String teamName;
    /**
     * Read from "is_team_owner"; it controls the add-member header, the popup items and the
     * long-press menu, and detachView resets it to false.
     */
    private boolean isOwner;

    private EditText searchEdit;
    protected ActionBarView actionBar;

    private View headerView;

    private PeopleListAdapter adapter;

    private TeamDetailsPresenter presenter;

    /**
     * Comes from the "read_only" argument on first creation and from saved state after that, so
     * the mode survives recreation.
     */
    protected boolean readOnly;

    public void setListener(ProfileRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "vo" lookup below dereferences getArguments() with no null check, unlike the helper
        // getters, so this fragment must be created with arguments that contain "vo".
        isOwner = isTeamOwner();
        teamName = getTeamName();
        presenter = new TeamDetailsPresenterImpl();

        // Parcels.unwrap reverses the Parcels.wrap used by openMemberProfile and startDirectChat,
        // which pass a "vo" in the same form to the next screen.
        TitleSubtitle vo = (TitleSubtitle) Parcels.unwrap(getArguments().getParcelable("vo"));
        presenter.attachData(vo);

        // Saved state wins over the arguments, so a restored fragment keeps the mode it had before
        // it was destroyed.
        if(savedInstanceState == null){
            readOnly = isReadOnly();
        }else{
            readOnly = savedInstanceState.getBoolean("read_only", false);
        }
    }

    private boolean isReadOnly(){
        Bundle args = getArguments();
        if(args != null){
            return args.getBoolean("read_only", false);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same "read_only" key that onCreate reads back.
        outState.putBoolean("read_only", readOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the presenter built in onCreate; the null check covers a fragment destroyed
        // before onCreate finished.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEdit = (EditText) view.findViewById(R.id.search_query);
        searchEdit.addTextChangedListener(this);
        // Passing this as the adapter listener routes a row's call action to onCallClick.
        adapter = new PeopleListAdapter(getActivity(), this);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        // Items built by this listener are handled in onContextItemSelected.
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Attached only once the adapter and list exist, because callbacks such as onItemsLoaded
        // use the adapter directly.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            // Runs on every resume, not only the first, so the presenter is restarted each time
            // the fragment returns to the foreground.
            presenter.start();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detached before super so the presenter stops calling into views that are being torn
            // down.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemsLoaded(List<TeamMember> items) {
        // Replaces the whole list. Change notifications are off while adding and sorting, and a
        // single notifyDataSetChanged at the end publishes the result.
        if (items != null) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            // In callee selection, a member is kept only if at least one of its three phone
            // numbers is non-empty. For example, a member with only a mobile number stays, and one
            // whose three numbers are all null or "" is skipped.
            if(isSelectCallee()) {
                List<TeamMember> users = new ArrayList<>();
                for (TeamMember teamMember : items) {
                    if( TextUtils.isEmpty(teamMember.getPhoneNumber()) && TextUtils.isEmpty(teamMember.getWorkPhoneNumber()) && TextUtils.isEmpty(teamMember.getMobilePhoneNumber())){
                        // make sure it has at least one phone
                        continue;
                    }
                    users.add(teamMember);
                }
                adapter.addAll(users);
            }else{
                adapter.addAll(items);
            }
            // Sorting after the add makes the list order independent of the order the presenter
            // delivered.
            adapter.sortContacts();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMemberDetails(UserTeam team) {
        // The add-member row appears only when the list is editable, the user owns the team and
        // the team is not restricted. onClick dispatches on view id, so the inflated row's own id
        // decides whether a tap reaches inviteMembers.
        if (!readOnly && isOwner && !team.isRestricted()) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.row_add_team_member, null);
            headerView.setOnClickListener(this);
            getListView().addHeaderView(headerView);
        }
    }

    @Override
    public void showMembers(UserTeam team) {
        // actionBar is set only by the ActionBarConfig from getActionBarConfig; until then the
        // title is not applied.
        if (actionBar != null) {
            String title = teamName;
            // A name passed as an argument takes priority; a null or empty one falls back to the
            // team's own name.
            if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) title)) {
                title = team.getName();
            }
            actionBar.setTitle(title);
            actionBar.showLeftTextButton(R.string.Back);
            // The menu button appears only for type 10 teams that are editable and unrestricted;
            // onClick treats btn_right_text and btn_right_image as the popup trigger.
            if (team.getType() == 10 && !readOnly && !team.isRestricted()) {
                actionBar.showRightImageButton(R.drawable.file_action);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void showMemberInfo(UserTeam team) {
        // just share ui of showMembers
        this.teamName = team.getName();
        // teamName is overwritten first, so showMembers titles the bar with the team's current
        // name, and the leave and rename dialogs use it too.
        showMembers(team);
    }

    @Override
    public void showTooManyMembers() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Team_has_other_members);
        builder.setPositiveText(R.string.OK);
        // No branch in onClickPositive matches this tag, so OK only closes the dialog.
        showDialog(builder.build(), "team_not_empty_dialog");
    }

    @Override
    public void showDeleteConfirm(UserTeam team) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // For a team named "Sales" the message is the Delete_this_team text followed by ":Sales?".
        // The positive button comes back to onClickPositive under this tag and calls
        // presenter.deleteTeam.
        String msg = getString(R.string.Delete_this_team) + ":" + team.getName() + "?";
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeText(R.string.Cancel);
        showDialog(builder.build(), "delete_team_confirm_dialog");
    }

    @Override
    public void onTeamDeleted() {
        // Deleting or leaving the team finishes the hosting activity through goBack.
        goBack();
    }

    @Override
    public void showOperationError(int error) {
        // The same Failure text is shown for every error value, and the null tag matches no branch
        // in onClickPositive.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Failure);
        builder.setPositiveText(R.string.OK);
        showDialog(builder.build(), null);
    }

    @Override
    public void onLeftTeam() {
        goBack();
    }

    @Override
    public void onItemsUpdated(List<TeamMember> items) {
        // Appends to the current rows without clearing them, then re-sorts. If search text is
        // active, the filter is applied again so new rows follow the current search.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.addAll(items);
            adapter.sortContacts();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemsRemoved(List<TeamMember> items) {
        // Re-sorts and refreshes the rows the adapter already holds, and applies the search filter
        // again when one is active.
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sortContacts();
            adapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeMembers(List<TeamMember> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            // Removes each item with notifications off, then sorts and notifies once.
            for (TeamMember item : items) {
                adapter.remove(item);
            }
            adapter.sortContacts();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showContact(Member member) {
        Bundle args = new Bundle();
        // The member is wrapped in a UserImpl under "call_peer_user". startCall receives no Meet,
        // only this peer in args.
        args.putParcelable("call_peer_user", new UserImpl(member));
        FragmentTypes.startCall(getContext(), (Meet) null, args);
    }

    @Override
    public void showMeetError() {
        NavigationUtils.showCallError(getContext());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean switchAccount) {
        // configure stores the ActionBarView that showMembers later fills.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView view) {
                actionBar = view;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The keyboard is hidden first, so it closes even when the tap is then ignored.
        AppUtils.hideKeyboard(getActivity(), view);

        if (this.adapter == null) {
            return;
        }

        // Uses the adapter the ListView reports rather than the field. With a header added,
        // ListView wraps the adapter, position 0 is the header, and its item is not a TeamMember,
        // so the instanceof skips it.
        Object item = adapterView.getAdapter().getItem(position);
        if (item instanceof TeamMember) {
            TeamMember member = (TeamMember) item;

            if (member == null) {
                return;
            }

            // The "start_direct_message" argument chooses between opening a chat and opening the
            // profile.
            if (isStartDirectMessage()) {
                startDirectChat(member);
            } else {
                openMemberProfile(member);
            }
        }

    }

    private void openMemberProfile(TeamMember member) {

        if (member != null) {
            Bundle args = new Bundle();

            // Builds the same "vo" shape that this fragment reads in onCreate, from the member's
            // title and subtitle.
            TitleSubtitle vo = new TitleSubtitle();
            vo.setTitle(member.getTitle());
            vo.setSubtitle(member.getSubtitle());
            args.putParcelable("vo", Parcels.wrap(vo));

            if(listener != null){
                listener.onProfileRequested(args);
            }else{
                // With no listener, ProfileFragment opens in a new stacked activity tagged
                // "member_profile_fragment".
                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ProfileFragment.class.getName(), args, "member_profile_fragment");
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // Each keystroke stores the filter text and reapplies it; onItemsUpdated and
            // onItemsRemoved read that stored text to decide whether to filter again.
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The add-member header is shown only while the search box is empty and is removed as soon
        // as text is typed.
        if (headerView != null && TextUtils.isEmpty(editable.toString())) {
            getListView().addHeaderView(headerView);
        } else if (headerView != null) {
            getListView().removeHeaderView(headerView);
        }
    }

    @Override
    public void onClick(View view) {
        // Action bar buttons, the header row and dialog buttons all register this fragment, so the
        // view id decides which action runs.
        int resId = view.getId();
        if (resId == R.id.btn_left_text) {
            goBack();
        } else if (resId == R.id.btn_right_text || resId == R.id.btn_right_image) {
            showPopupMenu(view);
        } else if (resId == R.id.add_team_member) {
            inviteMembers();
        }
    }

    private void inviteMembers() {
        Bundle args = new Bundle();
        // Opens the invite screen with "invite_type" set to 14 as its only argument.
        args.putInt("invite_type", 14);
        NavigationUtils.startStackActivity(getActivity(),
                Navigator.getActivityClass(106), null, args, true);
    }

    private void showPopupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        addMenuItems(popup.getMenu());
        // A missing field or method, an access failure or an invocation failure is printed, and
        // the popup still shows with its default placement.
        if (AppUtils.isTablet(getActivity())) {
            // align the popup to the right through the hidden helper's setGravity
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Method setGravity = menuPopupHelper.getClass().getDeclaredMethod("setGravity",
                        int.class);
                setGravity.invoke(menuPopupHelper, Gravity.RIGHT);
            } catch (NoSuchElementException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
        // Item ids are the string resource ids given in addMenuItems, so each click is matched
        // against those ids.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.string.Change_Team_Name) {
                    showChangeNameDialog();
                } else if (R.string.Delete_this_team == i) {
                    deleteTeam();
                } else if (R.string.Leave_this_team == i) {
                    leaveTeam();
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Adds items only for an owner in an editable list. No items appear for a null row such as the
     * header, for the user's own row or for the current owner, so those rows get no menu.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            if (readOnly) {
                return;
            }
            if (isOwner) {
                TeamMember item = (TeamMember) getListView().getItemAtPosition(
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
                if (item == null || item.isMyself() || item.isOwner()) {
                } else {
                    menu.add(9,
                            R.string.Set_As_Team_Owner, 0,
                            getString(R.string.Set_As_Team_Owner));
                    menu.add(9, R.string.Remove, 0,
                            getString(R.string.Remove));
                }
            }
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // group 9 holds the member items added by contextMenuListener
        if (item.getGroupId() == 9) {
            int i = item.getItemId();
            if (i == R.string.Set_As_Team_Owner) {
                onSetOwnerMenuItem(item);
            } else if (i == R.string.Remove) {
                onRemoveMenuItem(item);
            }
        }
        // super is called even after a group 9 item is handled.
        return super.onContextItemSelected(item);
    }

    private void onRemoveMenuItem(MenuItem item) {
        // The menu info's position finds the long-pressed row, using the same lookup as
        // contextMenuListener.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TeamMember contact = (TeamMember) getListView().getItemAtPosition(info.position);
        removeMember(contact);
    }

    private void removeMember(TeamMember item) {
        if (presenter != null) {
            presenter.removeMember(item);
        }
    }

    private void onSetOwnerMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TeamMember contact = (TeamMember) getListView().getItemAtPosition(info.position);
        setAsTeamOwner(contact);
    }

    private void setAsTeamOwner(TeamMember item) {
        if (presenter != null) {
            presenter.setAsOwner(item);
        }
    }

    /**
     * Each argument helper falls back to false or null when the fragment has no arguments.
     */
    private boolean isTeamOwner() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("is_team_owner", false);
        }
        return false;
    }

    private String getTeamName() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("team_name");
        }
        return null;
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Supplies the rename dialog's content because showChangeNameDialog passes this as its
        // custom view. The inflated root is cast straight to EditText, and onClickPositive later
        // finds it by R.id.edit_text, so the layout root must be that EditText. Selecting the
        // prefilled name lets typing replace it.
        if ("change_name_dialog".equals(dialog.getTag())) {
            LayoutInflater layoutInflater = SdkDelegate.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_custom_view_edittext, null);
            EditText nameEdit = (EditText) view;
            if (!TextUtils.isEmpty(teamName)) {
                nameEdit.setText(teamName);
                nameEdit.selectAll();
            }
            return nameEdit;
        }
        return super.getView(dialog);
    }

    private void showChangeNameDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setInverseBackground(false);
        // Both buttons report to this fragment, which tells the dialogs apart by the tag passed to
        // showDialog.
        builder.setCustomView(this);
        builder.setTitle(R.string.Change_Team_Name);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "change_name_dialog");
    }

    private void deleteTeam() {
        if (presenter != null) {
            presenter.requestDeleteTeam();
        }
    }

    private void addMenuItems(Menu menu) {
        // An owner sees rename and delete; anyone else sees only leave.
        if (isOwner) {
            menu.add(Menu.NONE,
                    R.string.Change_Team_Name, 0, R.string.Change_Team_Name);
            menu.add(Menu.NONE,
                    R.string.Delete_this_team, 0, R.string.Delete_this_team);
        } else {
            menu.add(Menu.NONE,
                    R.string.Leave_this_team, 0, R.string.Leave_this_team);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // The new name is trimmed before it is sent. For example, "  Ops  " becomes "Ops", and an
        // input of only spaces sends nothing.
        if ("change_name_dialog".equals(tag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.edit_text);
            String newName = editText.getText().toString();
            if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim())) {
                if (presenter != null) {
                    presenter.changeName(newName.trim());
                }
            }
        } else if ("delete_team_confirm_dialog".equals(tag)) {
            if (presenter != null) {
                presenter.deleteTeam();
            }
        } else if ("leave_team_confirm_dialog".equals(tag)) {
            // Confirming the leave dialog calls presenter.onLeftTeam.
            if (presenter != null) {
                presenter.onLeftTeam();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        if ("change_name_dialog".equals(dialog.getTag())) {
            // Cancelling a rename hides the keyboard 150 ms later through a Handler rather than at
            // once, using searchEdit as the view for hideKeyboard.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideKeyboard(getContext(), searchEdit);
                }
            }, 150);

        }
    }

    private void leaveTeam() {
        // The dialog is built only when a team name is known, so if neither the argument nor
        // showMemberInfo supplied one, choosing Leave does nothing.
        if(!TextUtils.isEmpty(teamName)){
            String msg = getString(R.string.Leave_this_team) + ":" + teamName + "?";
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Leave, this);
            builder.setNegativeText(R.string.Cancel);
            showDialog(builder.build(), "leave_team_confirm_dialog");
        }
    }

    @Override
    public void onCallClick(final TeamMember member) {
        // A non-null result from checkMeetPreconditions stops the action before any permission is
        // asked for.
        if(MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.DialogCallback) null) != null){
            return;
        }
        final FragmentActivity activity = getActivity();
        // A fragment that is no longer attached has no activity, so the request is dropped.
        if(activity == null){
            return;
        }
        final int requestCode = 20190;
        // Request code 20190 identifies this request; the callback reaches the presenter only once
        // permission is granted.
        mPermissionHelper.requestPermission(activity, requestCode,  new PermissionHelper.PermissionCallback(){
            @Override
            public void onPermissionGranted(int requestCode) {
                if(presenter != null){
                    presenter.expelMember(member);
                }
            }
        });
    }

    @Override
    public void showMeetLoading() {
        // Both meet states use the same progress overlay and differ only in their text.
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showMeetPreparing() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showRemoveError(int status) {

    }

    @Override
    public void release() {
        FragmentTypes.startMeet(getContext(), null);
    }

    @Override
    public void showLoadError(int error) {

    }

    @Override
    public void detachView() {
        // Resets the owner flag and removes the header, so the owner-only row and long-press items
        // stop appearing.
        isOwner = false;
        if (headerView != null) {
            getListView().removeHeaderView(headerView);
        }
    }

    private void goBack() {
        // Going back finishes the whole hosting activity instead of popping a fragment.
        NavigationUtils.finishActivity(getActivity());
    }

    private boolean isStartDirectMessage() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        return args.getBoolean("start_direct_message", false);
    }

    private void startDirectChat(final TeamMember member) {
        if (member == null) {
            return;
        }
        // Null and own rows are ignored, so tapping yourself in direct-message mode does nothing.
        if (member.isMyself()) {
            return;
        }

        Bundle args = new Bundle();
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(member.getTitle());
        vo.setSubtitle(member.getSubtitle());
        args.putParcelable("vo", Parcels.wrap(vo));
        // The chat screen gets the same "vo" shape as the profile screen and is pushed under
        // "start_chat_fragment".
        NavigationUtils.pushFragment(getActivity(), ChatFragment.class, args, false, "start_chat_fragment");
    }

    private boolean isSelectCallee() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // Read from "select_callee"; when true, onItemsLoaded shows only members that have a phone
        // number.
        return args.getBoolean("select_callee", false);
    }

    /**
     * Implemented by a host that wants to show member profiles itself; it receives the same args
     * bundle that would otherwise start ProfileFragment.
     */
    public interface ProfileRequestListener{
        void onProfileRequested(Bundle args);
    }
}
