/*
 * Shows the pages of one file or signature file in a MultiPagesContainer and lets the user pick
 * one. onCreate builds the entity from the "vo" argument and hands it to a PageGroupPresenterImpl.
 * onViewCreated finds the container and then attaches this fragment as the view, so showPages can
 * fill it. Picking a page posts it on the bus and finishes the activity. The close button and any
 * action bar click only finish the activity.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.PageAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment layout to show a page group
 *
 */
public class PageGroupFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, PageAdapter.PageActionListener, PageGroupView {
    private PageGroupPresenter presenter;
    private MultiPagesContainer multiPagesContainer;
    private BinderFile entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before onCreateView, so both attachData here and attachView in
        // onViewCreated reach the same instance.
        presenter = new PageGroupPresenterImpl();
        SignatureVo vo = getVo();
        // Needs a "vo" argument. A selected vo yields a SignatureFile, otherwise a plain
        // BinderFile. The vo subtitle becomes the id and its title the object id.
        if (vo.isSelected()) {
            entity = new SignatureFile();
        } else {
            entity = new BinderFile();
        }
        entity.setId(vo.getSubtitle());
        entity.setObjectId(vo.getTitle());
        presenter.attachData(entity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showPages writes to this field, so it is assigned before attachView hands this fragment
        // to the presenter.
        multiPagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        multiPagesContainer.setOnPreviewClickListener(this);
        presenter.attachView(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean back) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The fragment's onClick does not check which view was clicked, so every click on
                // the action bar finishes the activity, just as btn_close does.
                actionBarView.setOnClickListener(PageGroupFragment.this);
                // The title is read from the entity each time the bar is configured.
                actionBarView.setTitle(entity.getName());
                actionBarView.showRightButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void showPages(List<BinderPage> pages) {
        multiPagesContainer.setListItems(pages);
    }

    @Override
    public void onPageClicked(BinderPage page) {
        // Post the clicked page on the bus, then close the screen
        BusEvent event = new BusEvent(page, 169);
        BusProvider.getBus().post(event);
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onPageToggled(BinderPage page, boolean add) {

    }

    @Override
    public void onClick(View v) {
        // Any click, from btn_close or from the action bar, ends the activity.
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Returns null when the fragment has no arguments. Otherwise it unwraps the Parceler-wrapped
     * SignatureVo stored under "vo".
     */
    private SignatureVo getVo() {
        if (getArguments() == null) {
            return null;
        }
        return (SignatureVo) Parcels.unwrap(getArguments().getParcelable("vo"));
    }
}
