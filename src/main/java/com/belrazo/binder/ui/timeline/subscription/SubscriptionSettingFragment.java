/*
 * Fragment for the subscription settings screen, shown in a RecyclerView. onCreate builds a
 * SettingPresenterImpl over the repository's subscription list, which registers itself through
 * setPresenter, and creates an adapter whose subscribe and unsubscribe taps go to the presenter.
 * Start, stop and user-visible-hint changes reach the presenter as visibility. The presenter then
 * calls setItems followed by onDataChanged.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.subscription.SubscriptionItem;
import com.belrazo.core.subscription.SubscriptionRepository;

import java.util.List;

public final class SubscriptionSettingFragment extends BaseFragment2 implements SettingContract.SettingView {

    private SubscriptionSettingAdapter adapter;
    /**
     * Assigned twice in onCreate, once by the presenter's constructor through setPresenter and
     * once by the assignment itself. Both assignments store the same object.
     */
    private SettingContract.SettingPresenter presenter = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBarView actionBar = (ActionBarView) view.findViewById(
                R.id.subscription_action_bar);
        actionBar.setTitle(R.string.Subscription_List);
        actionBar.showLeftTextButton(R.string.Close);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.btn_left_text == id) {
                    // Close finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            }
        });

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(
                R.id.subscription_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter was created in onCreate, which runs before onViewCreated.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setPresenter(SettingContract.SettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SettingPresenterImpl(SubscriptionRepository.getInstance().getSubscriptionList(),
                this);
        adapter = new SubscriptionSettingAdapter(adapterListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Not null-checked because onCreate always creates the presenter before onStart.
        presenter.onVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onVisibilityChanged(false);
    }

    @Override
    public void setItems(List<SubscriptionItem> items) {
        // The list is copied into an array, so later changes to it are not seen until the next
        // setItems. No redraw happens here; the presenter calls onDataChanged next.
        adapter.setItems(items.toArray(new SubscriptionItem[0]));
    }

    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before onCreate has created the presenter.
        if (presenter != null)
            presenter.onVisibilityChanged(isVisibleToUser);
    }

    private final SubscriptionSettingAdapter.SettingListener adapterListener = new SubscriptionSettingAdapter.SettingListener() {

        @Override
        public void onSubscribe(SubscriptionItem item) {
            // Taps are dropped while there is no presenter.
            if (presenter != null)
                presenter.subscribe(item);
        }

        @Override
        public void onUnsubscribe(SubscriptionItem item) {
            if (presenter != null)
                presenter.unsubscribe(item);
        }
        
    };
}
