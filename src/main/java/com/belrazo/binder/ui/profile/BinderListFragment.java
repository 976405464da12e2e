package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.ContactApi;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.shelf.BinderListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

/**
 * The binders that the signed-in user shares with a member, opened from the member's profile with
 * the member under "vo" (object id as title, id as subtitle). A row opens its binder.
 */
public class BinderListFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    private static final String TAG = "BinderListFragment";

    private ContactApi interactor;
    private BinderListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleSubtitle vo = getArguments() == null ? null : (TitleSubtitle) Parcels.unwrap(getArguments().getParcelable("vo"));
        interactor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        interactor.bind(BinderSdk.getSdk(), vo == null ? null : new Member(vo.getTitle(), vo.getSubtitle()));
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_search_feeds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        final View loadingView = view.findViewById(R.id.loading);
        adapter = new BinderListAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Navigator.navigateToBinderScreen(getActivity(), adapter.getItem(position));
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        interactor.fetchSharedBinders(new ApiCallbacks.Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> binders) {
                if (adapter == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                adapter.clear();
                // meet boards are left out, as on the profile's count
                for (UserBoard binder : binders) {
                    if (binder != null && !binder.isMeet()) {
                        adapter.add(binder);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchSharedBinders: errorCode={}, message={}", errorCode, message);
                if (adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    showError(message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        interactor.release();
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Shared_Binders);
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.hideRightButton();
                actionBar.setOnClickListener(BinderListFragment.this);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text || v.getId() == R.id.btn_left_image) {
            NavigationUtils.finishActivity(getActivity());
        }
    }
}
