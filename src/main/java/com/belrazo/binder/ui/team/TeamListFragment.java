/*
 * Lists the user's teams. Tapping one opens its profile, or, when the arguments carry a non-zero
 * invite_type, ticks it for selection. onCreate builds a TeamPresenterImpl and attaches its data.
 * onViewCreated sets up the adapter and search box, then attaches the view so the presenter's
 * first answer reaches showMembers. Later pushes arrive as showFirstList for added teams,
 * showSecondList for updated teams and showThirdList for removed teams. The presenter is detached
 * in onDestroyView and released in onDestroy, where the adapter is also unbound and dropped.
 */
package com.belrazo.binder.ui.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.base.BundleConsumer;
import com.belrazo.binder.ui.common.BaseStackFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.contacts.MyContactsView;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class TeamListFragment extends BaseSupportFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MyContactsView, ActionBarProvider,
        TeamListAdapter.TeamListAdapterListener {

    private static final String TAG = "c";

    /**
     * Created in onViewCreated and set to null in onDestroy.
     */
    private TeamListAdapter adapter;
    private TeamPresenter presenter;

    /**
     * Header row whose clicks come to onClick; it is attached only while the search query is
     * empty.
     */
    private View addTeamRow;


    public interface TeamSelectionListener {
        void onTeamsDeleted(List<Entity> selectedItems);
    }

    /**
     * Optional. It is told of every removal batch in showThirdList, even a null or empty one.
     */
    private TeamSelectionListener selectionListener = null;

    public void setSelectionListener(TeamSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Read once from the invite_type argument in onCreate. 0 means browse mode; any other value
     * means select mode.
     */
    private int inviteType;

    public interface TeamProfileListener {
        void onOpenTeamProfile(Bundle args);
    }

    /**
     * When set, opening a team hands the profile arguments here instead of starting
     * TeamDetailsFragment.
     */
    private TeamProfileListener profileListener = null;

    public void setProfileListener(TeamProfileListener prof) {
        profileListener = prof;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is built, because its checkboxes depend on isSelectMode.
        inviteType = readInviteType();
        presenter = new TeamPresenterImpl();
        // attachData creates the team model; attachView in onViewCreated throws if this step is
        // skipped.
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header row is added before setAdapter, which older Android ListView versions
        // require.
        addTeamRow = getActivity().getLayoutInflater().inflate(R.layout.row_add_team, null);
        addTeamRow.setOnClickListener(this);
        getListView().addHeaderView(addTeamRow);

        adapter = new TeamListAdapter(getActivity());
        adapter.setListener(this);
        // Checkbox visibility is fixed here from invite_type.
        adapter.setShowCheckBoxes(isSelectMode());
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);

        ClearableEditText queryEditView = (ClearableEditText) view.findViewById(R.id.search_query);
        queryEditView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String query) {
                // The add-team row is attached only while the query is empty;
                // otherwise it is removed.
                if (StringUtils.isEmpty((CharSequence) query)) {
                    getListView().addHeaderView(addTeamRow);
                } else {
                    getListView().removeHeaderView(addTeamRow);
                }
                if (adapter != null) {
                    // Filter text is set before applyFilter because the adapter's matching reads
                    // that field.
                    adapter.setFilterText(query);
                    adapter.applyFilter();
                }
            }

            @Override
            public void onClear() {
            }
        });

        if (presenter != null) {
            // Attaching subscribes to the teams, whose first list reaches showMembers.
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching clears the presenter's view, so later callbacks are ignored until a view
            // attaches again.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Releasing closes the team model and leaves the event bus.
            presenter.release();
        }
        if (adapter != null) {
            ViewBinder.unbind(adapter);
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showMembers(final List<Entity> entities) {
        if (entities == null) {
            return;
        }

        // Change notifications are paused during the bulk add. One sort and one
        // notifyDataSetChanged then refresh the list.
        adapter.setNotifyOnChange(false);
        isSelectMode();
        for (Entity entity : entities) {
            boolean enable = true;
            // For invite types 3, 5, 7 and 8, only UserTeam entities whose getType() is not 0 are
            // listed. Everything else is dropped.
            if (inviteType == 3 ||
                    inviteType == 5 ||
                    inviteType == 7 ||
                    inviteType == 8) {
                if (entity instanceof UserTeam) {
                    UserTeam t = (UserTeam) entity;
                    if (t.getType() == 0) {
                        enable = false;
                    }
                } else {
                    enable = false;
                }
            }
            if (!enable) {
                continue;
            }

            // Entities that fromEntity cannot index come back null and are skipped; teams already
            // in the adapter are dropped.
            IndexedItem item = IndexedItem.fromEntity(entity);
            if (item != null) {
                adapter.addUniqueItem(item);
            }
        }
        adapter.sortItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFirstList(final List<Entity> entities) {
        // Empty batches and a missing adapter are ignored. Unlike showMembers, this applies no
        // invite-type filtering.
        if (entities == null || entities.isEmpty()) {
            return;
        }

        if (adapter == null) {
            return;
        }
        adapter.setNotifyOnChange(false);
        for (Entity entity : entities) {
            IndexedItem item = IndexedItem.fromEntity(entity);
            if (item != null) {
                adapter.addUniqueItem(item);
            }
        }
        adapter.sortItems();
        // Reapplies an active search so the new rows are filtered like the rest.
        if (!TextUtils.isEmpty(adapter.getFilterText())) {
            adapter.applyFilter();
        }
        adapter.notifyDataSetChanged();

        // Scrolls to the first team in the list. pos plus the attached header count is that
        // row's ListView position; pos is the fallback when that is not below the ListView
        // count.
        Entity newTeam = entities.get(0);
        //scroll to the team just created
        int pos = adapter.indexOfTeam(newTeam);
        if (pos != -1) {
            // E.g. with the add-team header attached and the team at adapter index 4, nextPos is
            // 5.
            int nextPos = (pos + getListView().getHeaderViewsCount());
            if (nextPos < getListView().getCount()) {
                getListView().smoothScrollToPosition(nextPos);
            } else {
                getListView().smoothScrollToPosition(pos);
            }
        }
    }

    @Override
    public void showSecondList(List<Entity> updatedTeams) {
        if (updatedTeams == null || updatedTeams.isEmpty() || adapter == null) {
            return;
        }
        // The batch contents are not used; the existing rows are only redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showThirdList(List<Entity> deletedTeams) {
        if (deletedTeams != null && !deletedTeams.isEmpty() && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (Entity team : deletedTeams) {
                // removeTeam matches by reference, so only the team objects the adapter itself
                // holds are removed.
                adapter.removeTeam(team);
            }
            adapter.notifyDataSetChanged();
        }
        if (selectionListener != null) {
            selectionListener.onTeamsDeleted(deletedTeams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add-team header row set this fragment as its click listener in onViewCreated.
        if (id == R.id.add_team) {
            CreateTeamFragment.launch(getActivity());

        } else if (id == R.id.btn_left_text) {
            onBackClicked();

        } else if (id == R.id.btn_right_text) {
            AppUtils.hideKeyboard(SdkDelegate.getContext(), v);
            // Only a host implementing BundleConsumer gets the arguments back; otherwise the tap
            // only hides the keyboard.
            if (getActivity() instanceof BundleConsumer) {
                ((BundleConsumer) getActivity()).onRestore(getArguments());
            }
        }
    }

    protected void onBackClicked() { //Customize this for root activity.
        // Pops through the parent BaseStackFragment when nested, otherwise through the activity.
        // RootTeamListFragment overrides this to finish the activity instead.
        Fragment parent = getParentFragment();
        if (parent instanceof BaseStackFragment) {
            ((BaseStackFragment) parent).popFragment();
        } else {
            NavigationUtils.popFragment(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.hideKeyboard(getActivity(), view);
        if (adapter == null) {
            return;
        }
        // Reads through the ListView's adapter, whose positions include the header row. The
        // header's item is not an IndexedItem, so tapping it does nothing here.
        Object itemObj = parent.getAdapter().getItem(position);
        if (!(itemObj instanceof IndexedItem)) {
            return;
        }
        @SuppressWarnings("unchecked")
        IndexedItem<Entity> item = (IndexedItem<Entity>) itemObj;
        // Select mode toggles the row's check and tells the presenter; otherwise the team's
        // profile opens.
        if (isSelectMode()) {
            toggleTeam(item);

        } else {
            // Outside select mode, every value is taken to be a UserTeam.
            UserTeam team = (UserTeam) item.getValue();
            openTeamProfile(team);
        }
    }

    /**
     * This and the MyContactsView callbacks below, up to showCallError, do nothing on this screen.
     */
    @Override
    public void showMember(DefaultMember member) {
    }

    @Override
    public void showContact(Member contact) {

    }

    @Override
    public void setItemSelected(boolean checked, IndexedItem<?> item) {

    }

    @Override
    public void setHeaderText(boolean updated, String date) {

    }

    @Override
    public void showError(int error) {

    }

    @Override
    public void showSearchResults(List<OrderedItem> searchList) {

    }

    @Override
    public void showRecentList(List<Entity> recentList) {
    }

    @Override
    public void showCallError() {

    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showBack) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Teams);
                actionBarView.showLeftBackButton(R.string.Back);
                // In select mode the right button is left as it is, and onClick treats a tap on it
                // as the signal to hand the arguments to a BundleConsumer host.
                if (!isSelectMode()) {
                    actionBarView.hideRightButton();
                }
            }
        };
    }

    private int readInviteType() {
        Bundle args = getArguments();
        // Missing arguments or a missing key give 0, which is browse mode.
        if (args == null) {
            return 0;
        }
        return args.getInt("invite_type", 0);
    }

    private void openTeamProfile(UserTeam team) {
        // The title carries the object id and the subtitle the team id, wrapped with Parceler
        // under "vo".
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(team.getObjectId());
        vo.setSubtitle(team.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        Bundle fragmentArgs = getArguments();
        // start_direct_message is passed on unchanged and is false when absent.
        boolean isStartDirect = fragmentArgs != null && fragmentArgs.getBoolean("start_direct_message");
        args.putBoolean("start_direct_message", isStartDirect);
        if (profileListener != null) {
            profileListener.onOpenTeamProfile(args);
        } else {
            // Otherwise starts TeamDetailsFragment in the stack activity from
            // FragmentTypes.getActivityClass(8), with the name team_profile_fragment.
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
        }
    }

    private void toggleTeam(IndexedItem<Entity> item) {
        // The flag is flipped first so the presenter sees the new state, e.g. an unchecked item
        // becomes checked and selectTeam is called.
        toggleChecked(item);
        if (presenter != null) {
            if (item.isSelected()) {
                presenter.selectTeam(item);
            } else {
                presenter.deselectTeam(item);
            }
        }
    }

    private void toggleChecked(IndexedItem<?> item) {
        if (adapter == null || item == null) {
            return;
        }
        boolean newState = !item.isSelected();
        item.setSelected(newState);
        adapter.notifyDataSetChanged();
    }


    private boolean isSelectMode() {
        // Any non-zero invite_type counts as select mode.
        boolean selection = (inviteType != 0);
        return selection;
    }

    @Override
    public void removeItem(IndexedItem item) {
        // Acts only in select mode and only redraws; the item stays in the adapter.
        if (inviteType != 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void showConnecting() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showStarting() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void showInviteDialog() {
        // Opens the invite screen with no arguments.
        FragmentTypes.openInvite(getContext(), (Bundle) null);
    }
}
