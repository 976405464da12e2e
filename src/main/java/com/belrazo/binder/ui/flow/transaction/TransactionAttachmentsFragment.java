/*
 * Hosts the attachments list for one workflow, read from the fragment arguments as a parcelled
 * TagItemVo. onCreate makes the presenter and hands it the workflow. onViewCreated builds the
 * adapter and list, and only then attaches itself as the presenter's view, which starts the load
 * that ends in showAttachments. Download-icon clicks in the adapter go to the presenter, and the
 * back button pops the fragment.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TagItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TransactionAttachmentsFragment extends PresenterFragment<TransactionAttachmentsPresenter> implements View.OnClickListener, ActionBarProvider, TransactionAttachmentsView {

    public static final String TAG = "b";
    private TransactionAttachmentAdapter adapter;
    private RecyclerView recyclerView;
    protected final PermissionHelper<BaseFragment2> presenterRef = PermissionHelper.create(this);
    private RecyclerView.AdapterDataObserver adapterObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; attachView in onViewCreated is what triggers the first
        // load.
        presenter = new TransactionAttachmentsPresenter();
        presenter.attachData(getTransaction());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_attachments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        super.registerForContextMenu(recyclerView);

        // The presenter is looked up at click time, so a null presenter just drops the click.
        adapter = new TransactionAttachmentAdapter(getTransaction(), new TransactionAttachmentAdapter.OnAttachmentClickListener(){


            @Override
            public void onAttachmentSelected(Entity file) {
                if( presenter != null){
                    presenter.onAttachmentSelected(file);
                }
            }
        });
        // The observer does nothing on change. It is registered here and removed in onDestroyView,
        // one per created view.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Attached last because attachView reloads at once, and the result is delivered to
        // showAttachments, which needs the adapter set above.
        if ( presenter != null){
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the observer added in onViewCreated, and undoes the context-menu registration,
        // before the base class destroys the view.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the action bar's left text button is handled; it pops this fragment.
        if (R.id.btn_left_text == id ) {
            goBack();
        }
    }

    @Override
    public void showAttachments(List<Entity> data) {
        // Data arriving before onViewCreated has built the adapter is dropped.
        if( adapter != null ){
            adapter.setData(data);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasDefaultItem) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // 0 is View.VISIBLE, so the left button shows while the right one is hidden.
                actionBar.setLeftButtonVisibility(0);
                actionBar.hideRightButton();
                actionBar.setTitle(getString(R.string.Attachments));
            }
        };
    }

    protected void goBack() {
        NavigationUtils.popFragment(this.getActivity());
    }

    /**
     * Returns null when there are no arguments, no transaction key, or the parcel unwraps to null;
     * otherwise builds the Workflow from the TagItemVo.
     */
    private Workflow getTransaction(){
        if (super.getArguments() == null) {
            return null;
        }
        if (super.getArguments().containsKey("arg_binder_transaction")) {
            Parcelable parcelable = super.getArguments().getParcelable("arg_binder_transaction");
            TagItemVo transactionVo = Parcels.unwrap(parcelable);
            if (transactionVo != null) {
                return transactionVo.toEntity();
            }
        }
        return null;
    }

}
