/*
 * Lists bots for the user either to open a chat with one or to pick several as invitees, the mode
 * being chosen by the key_chat_with_bot argument. A BotListPresenterImpl is created and given its
 * data in onCreate, then attached in onViewCreated once the adapter is on the list, so the bots it
 * loads arrive through showBots into that adapter. In pick mode each tap toggles an item and tells
 * the presenter, which turns the Add button on or off through setConfirmEnabled; Add then asks the
 * presenter to confirm, and onInviteesConfirmed returns the invitees as the activity result. In
 * chat mode a tap goes to chatWith and onBotChatOpen opens a private chat.
 */
package com.belrazo.binder.ui.invitee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.BaseStackFragment;
import com.belrazo.binder.ui.list.PeopleListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

/**
 * Define the instances for Bot list view control.
 *
 */
public class BotListFragment extends BaseSupportFragment implements
        View.OnClickListener, ActionBarProvider, BotListView {
    private BotListPresenter presenter;
    private PeopleListAdapter adapter;
    protected ActionBarView actionBar;
    private boolean chatWithBot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatWithBot = getArguments().getBoolean("key_chat_with_bot", false);
        }
        presenter = new BotListPresenterImpl();
        // attachData must run before attachView, because attachView lists bots only through the service
        // that attachData obtains.
        presenter.attachData(null);
        adapter = new PeopleListAdapter(getActivity());
        // Chat mode never selects items, so the checkboxes are hidden there.
        adapter.setHideCheckbox(chatWithBot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bot_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be bound before attachView, since the presenter's loaded list is
        // delivered into it.
        getListView().setAdapter(adapter);
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showBackIcon) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Kept because setConfirmEnabled shows and hides the right button later; that call
                // needs configure to have run first.
                BotListFragment.this.actionBar = actionBar;
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.setTitle(R.string.select_bot);
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel leaves the screen: nested in a BaseStackFragment it pops just this page,
        // otherwise it finishes the activity.
        if (id == R.id.btn_left_text) {
            Fragment parent = getParentFragment();
            if (parent instanceof BaseStackFragment) {
                BaseStackFragment stackFragment = (BaseStackFragment) parent;
                stackFragment.popFragment();
            } else {
                NavigationUtils.finishActivity(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            if (presenter != null) {
                presenter.confirmSelection();
            }
        }
    }

    @Override
    public void showBots(List<OrderedItem> bots) {
        // Replaces the whole list on each delivery rather than appending to it.
        adapter.clear();
        adapter.addAll(bots);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object obj = l.getAdapter().getItem(position);
        // Entries that are not OrderedItem are ignored.
        if (!(obj instanceof OrderedItem)) {
            return;
        }
        if (chatWithBot) {
            if (presenter != null) {
                presenter.chatWith((OrderedItem) obj);
            }
        } else {
            onItemSelected((OrderedItem) obj);
        }
    }

    private void onItemSelected(OrderedItem item) {
        // The flag is flipped first and the presenter reads the new value: tapping an unselected
        // bot marks it selected and calls select, and a second tap clears it and calls deselect.
        toggleSelection(item);
        if (presenter != null) {
            if (item.isSelected()) {
                presenter.select(item);
            } else {
                presenter.deselect(item);
            }
        }
    }

    private void toggleSelection(OrderedItem item) {
        if (adapter == null || item == null) {
            return;
        }
        item.setSelected(!item.isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            actionBar.showRightTextButton(R.string.Add);
        } else {
            actionBar.hideRightButton();
        }
    }

    @Override
    public void onInviteesConfirmed(InviteesVO inviteesVO) {
        Intent intent = new Intent();
        intent.putExtra(InviteesVO.KEY, inviteesVO);
        // The caller receives RESULT_OK with the invitees under InviteesVO.KEY.
        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public void onBotChatOpen(InviteesVO inviteesVO) {
        Navigator.navigateToNewPrivateChatWithFlag(getActivity(), inviteesVO, true);
    }
}
