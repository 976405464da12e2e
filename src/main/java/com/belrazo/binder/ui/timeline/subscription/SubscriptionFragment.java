/*
 * Fragment that lists subscriptions through SubscriptionAdapter and serves as the SubscriptionView
 * for a presenter supplied from outside via setPresenter. Start, stop and user-visible-hint
 * changes are forwarded to the presenter as visibility, and the presenter answers with setItems.
 * Tapping a row marks it selected; on tablets the id goes to the SubscriptionListener, otherwise a
 * web app tab opens the subscription's URL. In the toolbar, the left text button calls the
 * listener's onAddClicked and the right image button opens SubscriptionSettingFragment in a stack
 * activity.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.core.subscription.SubscriptionItem;
import com.belrazo.util.Log;

import java.util.List;

public class SubscriptionFragment extends BaseFragment2 implements SubscriptionContract.SubscriptionView {
    private static final String logTag = "c";
    /**
     * Null until setPresenter is called, so every use of it is guarded.
     */
    private SubscriptionContract.SubscriptionPresenter presenter;

    private SubscriptionAdapter adapter;
    /**
     * Set in both onCreate and onAttach and cleared in onDetach. It is the context used to start
     * the web app tab.
     */
    private Context hostActivity;
    /**
     * Optional. While it is null, tablet selections and add clicks are ignored.
     */
    private SubscriptionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        adapter = new SubscriptionAdapter(getContext());
        // With a retained instance, onCreate is not repeated on configuration change, so the
        // adapter set here is kept across it.
        setRetainInstance(true);
        Log.d(logTag, "onCreate...");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume...");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart...");
        // Becoming started counts as becoming visible, so the presenter reloads the items now.
        // onStop reports the opposite.
        if (presenter != null) {
            presenter.onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "onStop...");
        if (presenter != null) {
            presenter.onVisibilityChanged(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView...");
        // Passes false because the container attaches the view itself.
        return inflater.inflate(R.layout.fragment_subscription_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBarView actionBar = (ActionBarView) view.findViewById(R.id.subscription_action_bar);
        actionBar.setTitle(R.string.Subscriptions);
        // Tablets show the left button with empty text, while phones label it Timeline.
        if (AppUtils.isTablet(getContext())) {
            actionBar.showLeftTextButton("");
        } else {
            actionBar.showLeftTextButton(R.string.Timeline);
        }
        actionBar.showRightImageButton(R.drawable.ic_plus);
        // One listener on the action bar handles both buttons and tells them apart by view id.
        actionBar.setOnClickListener(toolbarClickListener);

        final ListView list = (ListView) view.findViewById(R.id.subscription_list);
        // The adapter comes from onCreate and survives recreation, so a rebuilt list is bound to
        // the same adapter and data.
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
    }
    
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.btn_left_text == id) {
                if (listener != null) {
                    listener.onAddClicked();
                }
            } else if (R.id.btn_right_image == id) {
                // The stack activity hosts the settings fragment by its class name, with no
                // argument bundle.
                NavigationUtils.startStackActivity(getActivity(),
                        FragmentTypes.getActivityClass(8),
                        SubscriptionSettingFragment.class.getName(),
                        null);
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(logTag, "onItemClick(position={})...", position);
            // start the activity shows web app
            SubscriptionItem item = (SubscriptionItem) adapter.getItem(position);
            // Setting the selected id and notifying moves the two-pane highlight to the tapped row
            // immediately.
            adapter.setSelectedId(item.getId());
            adapter.notifyDataSetChanged();
            if (AppUtils.isTablet(getContext())) {
                if (listener != null)
                    listener.onSubscriptionSelected(item.getId());
            } else {
                // Phones open a web app tab with the subscription URL, the Subscriptions label and
                // the item title.
                WebAppActivity.startTab(hostActivity, SdkDelegate.getInstance().getSubscriptionUrl(item.getId()),
                        SdkDelegate.getString(R.string.Subscriptions), item.getTitle());
            }
        }

    };

    @Override
    public void setPresenter(SubscriptionContract.SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(List<SubscriptionItem> items) {
        // The adapter's setItems does not notify, so the redraw is triggered here.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(logTag, "setUserVisibleHint: " + isVisibleToUser);
        // The hint can change independently of start and stop, and it can arrive before a
        // presenter exists. Hence the null check.
        if (presenter != null)
            presenter.onVisibilityChanged(isVisibleToUser);
    }

    public void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from this fragment to its host for tablet selection and the add button.
     */
    public interface SubscriptionListener {
        void onSubscriptionSelected(String binderId);
        void onAddClicked();
    }
}
