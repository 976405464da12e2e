/*
 * Shows the participant list of one meet and keeps the action-bar title in the form
 * Participants(count). onCreate unwraps the BinderItemVo from the fragment arguments, converts it
 * to a UserBoard and hands it to a new presenter. onViewCreated then gives the list helper its
 * container and attaches this fragment as the presenter's view. The presenter calls back into
 * showMembers, onInvited and close, while row removals reported to onItemRemove go out to the
 * presenter. The title reads the shared participantCount and changes only after the action-bar
 * configuration has stored actionBar.
 */
package com.belrazo.binder.ui.flow.meet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.calendar.ItemListView;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends PresenterFragment<MeetParticipantsPresenter> implements
        View.OnClickListener, ItemListView.Listener, ActionBarProvider, MeetParticipantsView {

    public static final String TAG = "i";

    /**
     * Count shown in the title. showMembers replaces it with the full list size, and onInvited
     * adds the size of each successful invite batch.
     */
    private int participantCount = 0;

    protected LinearLayout membersLayout;
    /**
     * Built in onCreate before any view exists. The layout it renders into is supplied later, in
     * onViewCreated.
     */
    protected ItemListView calendarHelper;

    /**
     * Set only when the ActionBarConfig callback runs. Until then updateTitle does nothing,
     * although participantCount keeps changing.
     */
    private ActionBarView actionBar;

    private UserBoard meet;

    public MeetParticipantsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Row taps open profiles, rows are selectable but not editable, and a header is shown.
        calendarHelper = new ItemListView(getActivity(), 1, this);
        calendarHelper.setProfileOnClick(true);
        calendarHelper.setEditable(false);
        calendarHelper.setSelectable(true);
        calendarHelper.setShowHeader(true);

        // The arguments must carry a Parcels-wrapped BinderItemVo under this key. getArguments()
        // returns null when no arguments were set, and this line then throws a
        // NullPointerException.
        Parcelable parcelable = super.getArguments().getParcelable("UserBinderVO");
        BinderItemVo todoItemVo = Parcels.unwrap(parcelable);

        // The presenter gets its meet here but its view only once the layout exists, in
        // onViewCreated.
        presenter = new MeetParticipantsPresenterImpl();
        meet = todoItemVo.toEntity();
        presenter.attachData(meet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_participants, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // The container is handed over before attachView, because attaching the view installs the
        // listeners that later call showMembers.
        calendarHelper.setContainer(membersLayout);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's left text button closes the screen. Clicks on any other view are
        // ignored.
        if (R.id.btn_left_text == v.getId()) {
            close();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean create) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // Keeps the action bar so later count changes can retitle it. The title is
                // refreshed right away in case members were already counted.
                actionBar = actionBarView;
                actionBarView.showLeftBackButton(0);
                actionBarView.showRightButton();
                updateTitle();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void close() {
        NavigationUtils.popFragment(getActivity());
    }

    @Override
    public void onViewClick(View v) {
        Bundle bundle = new Bundle();

        // Puts invite_type 7 in the extras and launches the activity that Navigator maps to code
        // 106. No result is awaited here.
        bundle.putInt("invite_type", 7);
        NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), bundle);
    }

    @Override
    public void onItemRemove(IndexedItem<?> item) {
        // Null items are ignored, and only Entity values are removed. A BoardMember carrying just
        // the entity's object id and id is built as the removal key.
        if (item == null) {
            return;
        }
        Object value = item.getValue();
        if (value instanceof Entity) {
            BoardMember member = new BoardMember();
            member.setObjectId(((Entity) value).getObjectId());
            member.setId(((Entity) value).getId());
            if (presenter != null) {
                // The list is not changed here. It refreshes when the members service reports the
                // removal and the presenter reloads.
                presenter.removeMembers(Arrays.asList(member));
            }
        }
    }

    @Override
    public void showMembers(List<BoardMember> members) {
        // Calls that arrive before onCreate has set the helper and meet, or that carry a null
        // list, are dropped.
        if (calendarHelper == null ||members == null || meet == null) {
            return;
        }

        List<IndexedItem<?>> items = new ArrayList<IndexedItem<?>>();
        if (members != null) {
            for (BoardMember m : members) {
                items.add(new IndexedItem<BoardMember>(m));
            }
        }

        // Check if the binder members empty or not
        if (membersLayout != null) {
            // An empty list hides the whole section and does not call setItems, so the helper
            // keeps its earlier items.
            if (members.isEmpty()) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (calendarHelper != null) {
                    calendarHelper.setItems(items, false);
                }
            }
        }

        // The count is reset from the full list rather than adjusted, which replaces any
        // increments made by onInvited.
        participantCount = members.size();
        updateTitle();
    }

    private void updateTitle() {
        if (actionBar != null) {
            // Example: "Participants(3)". The count stays 0 until members are first shown or invited.
            String title = getString(R.string.Participants) + "(" + participantCount + ")";
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onInvited(List<IndexedItem<?>> items) {
        // A null or empty batch changes neither the list nor the count.
        if (items == null || items.isEmpty()) {
            return;
        }

        if (calendarHelper != null) {
            // Appends the invitees without a reload, and the count grows by the batch size. For
            // example, 3 shown plus 2 invited gives 5 until the next showMembers resets it.
            calendarHelper.addItems(items);
        }

        if (membersLayout != null) {
            membersLayout.setVisibility(View.VISIBLE);
        }
        participantCount += items.size();
        updateTitle();
    }
}
