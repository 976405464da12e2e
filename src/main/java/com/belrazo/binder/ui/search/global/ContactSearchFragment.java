/*
 * Shows contact search results in a SearchResultAdapter and acts on clicks. The presenter is
 * created in onCreate(), attached once the adapter exists in onViewCreated(), then detached and
 * released in reverse order. Members, teams and contacts all land in the adapter's contact item
 * list. Each batch updates the contact header count, posts it as bus event 155 and re-sorts the
 * list. Clicking a contact row opens a member profile or team details, or asks the presenter to
 * start a private chat with the contact.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.search.BaseSearchFragment;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.List;

import org.parceler.Parcels;

public class ContactSearchFragment extends BaseSearchFragment implements ContactSearchView {

    private ContactSearchPresenter presenter;

    private SearchResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is attached before any view exists; the view is attached later in onViewCreated().
        presenter = new ContactSearchPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchResultAdapter(getActivity());
        // The adapter must be set before attachView(), because the presenter may re-run its last
        // search on attach and deliver results into the adapter.
        getListView().setAdapter(adapter);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching before super stops presenter callbacks from reaching this fragment once
            // its views are gone.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void showMembers(List<DefaultMember> members, String keyword) {
        // The keyword is not used; the results are merged into the current list.
        addMemberItems(members);
    }

    @Override
    public void showTeams(List<UserTeam> teams, String keyword) {
        addTeamItems(teams);
    }

    /**
     * Adds contacts that are not in a group and not already present, comparing each with every
     * existing item's data by equals(); e.g. a contact equal to a member already listed is
     * skipped.
     */
    @Override
    public void showContacts(List<OrderedItem> contacts) {
        List<ListItem> itemList = adapter.getContactItems();
        for (OrderedItem contact : contacts) {
            if (contact != null && contact.isInGroup()) {
                continue;
            }
            boolean found = false;
            for (ListItem item : itemList) {
                if (contact.equals(item.data)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ListItem item = new ListItem(
                        adapter.getItemCount(),
                        contact.getFullName(),
                        true,
                        false,
                        adapter.getContactViewType(),
                        adapter.getBinderHeader().getIndex() + 1,
                        false
                );
                item.data = contact;
                item.itemType = ListItem.ItemType.ItemContact;
                item.section = ListItem.SectionType.SectionContact;
                itemList.add(item);
            }
        }
        if (adapter.getContactHeader() != null) {
            adapter.getContactHeader().setCount(itemList.size());
        }
        // posts the contact header count
        BusEvent event = new BusEvent(155);
        event.setData(adapter.getContactHeader().getCount());
        BusProvider.getBus().post(event);
        // Sorting after each batch keeps the order independent of which request answers first.
        adapter.sortContacts();
    }

    /**
     * Called by the presenter at the start of each search, so rows from the previous query are
     * removed.
     */
    @Override
    public void stopLoading() {
        if (adapter != null)
            adapter.clearItems();
    }

    /**
     * Same merge as showContacts() without the group filter: a member is added only when no
     * existing item's data equals it.
     */
    private void addMemberItems(List<DefaultMember> members) {
        List<ListItem> itemList = adapter.getContactItems();
        for (DefaultMember member : members) {
            boolean found = false;
            for (ListItem item : itemList) {
                if (member.equals(item.data)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ListItem item = new ListItem(
                        adapter.getItemCount(),
                        member.getFullName(),
                        true,
                        false,
                        adapter.getContactViewType(),
                        adapter.getBinderHeader().getIndex() + 1,
                        false
                );
                item.data = member;
                item.itemType = ListItem.ItemType.ItemContact;
                item.section = ListItem.SectionType.SectionContact;
                itemList.add(item);
            }
        }
        if (adapter.getContactHeader() != null) {
            adapter.getContactHeader().setCount(itemList.size());
        }
        BusEvent event = new BusEvent(155);
        event.setData(adapter.getContactHeader().getCount());
        BusProvider.getBus().post(event);
        adapter.sortContacts();
    }

    /**
     * Teams are appended without the equality check used for members and contacts.
     */
    private void addTeamItems(List<UserTeam> teams) {
        List<ListItem> itemList = adapter.getContactItems();
        for (UserTeam contact : teams) {
            ListItem item = new ListItem(
                    adapter.getItemCount(),
                    contact.getName(),
                    true,
                    false,
                    adapter.getContactViewType(),
                    adapter.getBinderHeader().getIndex() + 1,
                    false
            );
            item.data = contact;
            item.itemType = ListItem.ItemType.ItemContact;
            item.section = ListItem.SectionType.SectionContact;
            itemList.add(item);
        }
        if (adapter.getContactHeader() != null) {
            adapter.getContactHeader().setCount(itemList.size());
        }
        BusEvent event = new BusEvent(155);
        event.setData(adapter.getContactHeader().getCount());
        BusProvider.getBus().post(event);
        adapter.sortContacts();
    }

    /**
     * Only contact-section rows react; the runtime type of the row's data picks a member profile,
     * team details or a chat invitation.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final ListItem item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemContact:
                if (item.data instanceof DefaultMember) {
                    DefaultMember member = (DefaultMember) item.data;
                    openMemberProfile(member);
                } else if (item.data instanceof UserTeam) {
                    UserTeam team = (UserTeam) item.data;
                    openTeamProfile(team);
                } else if (item.data instanceof OrderedItem) {
                    OrderedItem contact = (OrderedItem) item.data;
                    if (presenter != null) {
                        // selectContact invites the email when the contact has no user id.
                        presenter.selectContact(contact.getUserId(), contact.getEmail());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showInvitees(InviteesVO invitees) {
        // Receives the invitees built by selectContact() and opens a new private chat with them.
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    /**
     * Opens the contact profile with a parcelled TitleSubtitle holding the object id as title and
     * the id as subtitle; a null member does nothing.
     */
    private void openMemberProfile(DefaultMember member) {
        if (member == null) {
            return;
        }
        Bundle args = new Bundle();
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(member.getObjectId());
        vo.setSubtitle(member.getId());
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("show_right_btn_as_normal", true);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                ContactProfileFragment.class.getName(), args, "member_profile_fragment");
    }

    /**
     * Opens team details with the same title and subtitle parcel plus the owner flag and team
     * name; unlike openMemberProfile() there is no null check.
     */
    private void openTeamProfile(UserTeam team) {
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(team.getObjectId());
        vo.setSubtitle(team.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
    }
}
