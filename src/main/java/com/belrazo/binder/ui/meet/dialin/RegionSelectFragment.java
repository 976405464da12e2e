/*
 * Region picker that lists every dial-in phone number and returns the tapped one to the caller.
 * The caller's current location and number arrive in the arguments and are given to the adapter so
 * the matching row is marked. The adapter is set on the list before the presenter attaches,
 * because attaching immediately calls showRegions, which fills that adapter. Tapping a row
 * finishes the activity with RESULT_OK and an intent holding the picked location and number under
 * the same keys the caller reads.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MeetSdkTypes.PhoneNumber;
import com.belrazo.sdk.R;

import java.util.List;

public class RegionSelectFragment extends BaseFragment2
        implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, RegionView {

    private static final String EMPTY = "";

    private DialInAdapter adapter;
    private RegionPresenter presenter;
    private ListView listView;

    private String location;
    private String number;

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.country_or_region);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required here, and either key may be absent, giving null, which matches no
        // row in the adapter.
        location = (String) super.getArguments().get("extra_key_location");
        number = (String) super.getArguments().get("extra_key_number");

        presenter = new RegionPresenterImpl();
        // RegionPresenterImpl ignores this data.
        presenter.attachData(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The layout must contain a ListView with android.R.id.list.
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        // The adapter is created anew with each view, so regions added by showRegions never pile
        // up across view recreation.
        adapter = new DialInAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showRegions(List<PhoneNumber> regions) {
        if (adapter != null) {
            // addAll appends to whatever the adapter already holds; a null adapter means the view
            // is not created yet.
            adapter.addAll(regions);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button is configured as Cancel; closing this way finishes without a
        // result, so the caller's RESULT_OK check skips it.
        if (id == R.id.btn_right_text) {
            closeFragment();
        }
    }

    private void closeFragment() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onItemClick( AdapterView<?> parent,  View view, int position,  long id) {
        // The position maps straight to the adapter item, since the list has no header rows.
        PhoneNumber region = adapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_location", region.location);
        bundle.putString("extra_key_number", region.number);
        intent.putExtras(bundle);
        // The caller receives this in onActivityResult under its request code and saves the pair.
        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
    }
}
