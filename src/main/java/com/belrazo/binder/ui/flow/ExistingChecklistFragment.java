package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.FlowController;
import com.belrazo.binder.model.service.FlowManager;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * The checklists saved as templates, which ChecklistFragment's "see existing" opens for the flow
 * given under "BinderFlowVO". The list is filtered by the typed prefix; the template picked is
 * posted on the bus (type 196), where the checklist presenter fills the new checklist with it,
 * and the page closes.
 */
public class ExistingChecklistFragment extends BaseFragment2 implements ChecklistAdapter.ChecklistItemListener,
        ActionBarProvider, View.OnClickListener {
    private static final String TAG = "ExistingChecklistFragment";

    private FlowController templateController;
    private ChecklistAdapter<ChecklistTemplate> adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChecklistAdapter<>(this);
        Bundle args = getArguments();
        if (args != null && args.containsKey("BinderFlowVO")) {
            BinderFlow flow = ((FileItemVo) Parcels.unwrap(args.getParcelable("BinderFlowVO"))).toEntity();
            templateController = new FlowManager();
            templateController.initialize(flow, null, null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_existing_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        EditText searchEdit = (EditText) view.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.setFilterText(s.toString());
                adapter.applyFilter();
            }
        });
        if (templateController != null) {
            templateController.subscribeChecklistTemplates(new ApiCallbacks.Callback<List<ChecklistTemplate>>() {
                @Override
                public void onCompleted(List<ChecklistTemplate> templates) {
                    if (templates != null && recyclerView != null) {
                        adapter.setItems(templates);
                        recyclerView.setAdapter(adapter);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeChecklistTemplates errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateController != null) {
            templateController.unsubscribeAll();
            templateController = null;
        }
    }

    @Override
    public void onChecklistItemClick(ChecklistTemplate checklist) {
        BusProvider.getBus().post(new BusEvent(checklist, 196));
        NavigationUtils.popFragment(getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_image || v.getId() == R.id.btn_left_text) {
            NavigationUtils.popFragment(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasTab) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.existing_checklists);
                actionBar.showLeftImageButton(0);
            }
        };
    }
}
