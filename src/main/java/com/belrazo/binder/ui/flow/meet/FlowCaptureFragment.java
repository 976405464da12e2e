package com.belrazo.binder.ui.flow.meet;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Shows a flow that a screen without a flow screen of its own opens, as the application answers
 * FragmentTypes.OnOpenFlowListener: the flow's details screen for the kind of its base object is
 * shown inside it, with the same arguments ("BinderFlowVO" holds the flow). The details screens
 * are named by class, so that this screen does not tie the application to each of them.
 */
public class FlowCaptureFragment extends BaseFragment2 implements ActionBarProvider {
    private static final String TAG = "FlowCaptureFragment";
    public static final String TITLE = "FlowCaptureFragment";

    /**
     * The details screen for each kind of base object (BinderFlow.getBaseObjectType()).
     */
    private static final SparseArray<String> detailScreens = new SparseArray<>();

    static {
        detailScreens.put(0, "com.belrazo.binder.ui.flow.todo2.TodoDetailsFragment");
        detailScreens.put(10, "com.belrazo.binder.ui.flow.edit.TextMessageFragment");
        detailScreens.put(20, "com.belrazo.binder.ui.flow.filedetail.FileDetailFragment");
        detailScreens.put(40, "com.belrazo.binder.ui.flow.todo.TodoDetailFragment");
        detailScreens.put(50, "com.belrazo.binder.ui.flow.signature.SignatureDetailsFragment");
        detailScreens.put(60, "com.belrazo.binder.ui.flow.meet.MeetFlowFragment");
        detailScreens.put(70, "com.belrazo.binder.ui.flow.file.FileFlowFragment");
        detailScreens.put(80, "com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment");
    }

    /**
     * @return the class name of the details screen of the flow's kind, or null for a kind that
     * has none
     */
    public static String getDetailScreen(BinderFlow flow) {
        return flow == null ? null : detailScreens.get(flow.getBaseObjectType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getArguments();
        Parcelable parcelable = args != null ? args.getParcelable("BinderFlowVO") : null;
        BinderFlow flow = parcelable != null ? ((FileItemVo) Parcels.unwrap(parcelable)).toEntity() : null;
        String screen = getDetailScreen(flow);
        if (screen == null) {
            Log.w(TAG, "onViewCreated(), no details screen for the flow {}", flow);
            getActivity().finish();
            return;
        }
        Fragment details = Fragment.instantiate(getContext(), screen, args);
        getChildFragmentManager().beginTransaction().replace(R.id.flow_capture_container, details).commitNow();
    }

    /**
     * The bar of the details screen shown.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        Fragment details = getChildFragmentManager().findFragmentById(R.id.flow_capture_container);
        return details instanceof ActionBarProvider ? ((ActionBarProvider) details).getActionBarConfig(isRoot) : null;
    }
}
