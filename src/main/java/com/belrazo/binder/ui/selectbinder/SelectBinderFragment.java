/*
 * Screen for picking a binder. onCreate builds the row-rendering adapter and the presenter, and
 * onViewCreated wires the search box and scroll listener, then attaches the view, which starts a
 * load. showBinders drops binders failing hasPermission, and optionally the source binder, then
 * sorts the rest into the list. Choosing a binder copies the fragment arguments plus the chosen
 * binder into a bundle and pushes a folder, page or file selection screen, chosen by argument
 * flags. A dialog tagged create_binder_dlg names a new binder, which is selected once the
 * presenter creates it.
 */
package com.belrazo.binder.ui.selectbinder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.fileselect.FileSelectFragment;
import com.belrazo.binder.ui.folderselect.SelectFilesFragment;
import com.belrazo.binder.ui.fileselect.PageSelectFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

/**
 * 用于选择某个Board进入
 */
public class SelectBinderFragment extends PresenterSupportFragment<SelectBinderPresenter> implements
        View.OnClickListener, View.OnFocusChangeListener, ActionBarProvider, SelectBinderView {

    /**
     * Id of the binder the picker was opened from, read from the sourceBoardId argument; the
     * adapter pins it first and showBinders may hide it.
     */
    private String sourceBoardId = null;
    /**
     * Binder passed in as UserBinderVO, used only to prefill the name in the create dialog.
     */
    private UserBoard userBinder = null;
    private ClearableEditText searchView;

    protected SelectBinderAdapter adapter;
    protected SelectBinderPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sourceBoardId = getSourceBoardId();
        this.userBinder = getUserBinder();
        adapter = new SelectBinderAdapter(getActivity()) {

            @Override
            protected void bindView(View view, Context context, int position) {
                UserBoard binder = (UserBoard) super.getItem(position);
                if (binder == null)
                    return;

                SelectBinderAdapter.ViewHolder holder = (SelectBinderAdapter.ViewHolder) view.getTag();
                String name = BinderUtils.getDisplayName(binder);
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                holder.title.setText(name);
                // Binders that fail hasPermission get light grey titles instead of black.
                holder.title.setTextColor(hasPermission(binder) ?
                        SdkDelegate.getColor(android.R.color.black) :
                        SdkDelegate.getColor(R.color.mxGrey20));
                holder.cover.setBoardCover(binder);
                // The accessory shows only for selectable binders, so subclasses that override
                // isSelectable change it.
                holder.accessory.setVisibility(isSelectable(binder) ? View.VISIBLE : View.GONE);
                if (binder.isExternal() && FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                    holder.externalIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.externalIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            protected View createView(Context context, int position, ViewGroup parent, int type) {
                View v = null;
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.item_select_binder, null);
                // Each row gets a fresh ViewHolder stored as its tag, which bindView reads back.
                // The view is also bound through ViewBinder against this adapter, which onDestroy
                // unbinds.
                SelectBinderAdapter.ViewHolder holder = new SelectBinderAdapter.ViewHolder();
                holder.cover = (BinderCoverContainer) v.findViewById(R.id.layout_cover);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.accessory = (ImageView) v.findViewById(R.id.accessory);
                holder.externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);
                v.setTag(holder);
                ViewBinder.bind(this, v);
                return v;
            }
        };
        // Pins the source binder to the top of the sort order.
        adapter.setCurrentBinderId(sourceBoardId);
        super.setListAdapter(adapter);
        // also held by the base class, which detaches it with the view and releases it at destroy
        super.presenter = presenter = new SelectBinderPresenterImpl();
        // Registers the presenter on the event bus and builds its data model; this has to come
        // before attachView, which starts loading with that model.
        presenter.attachData(null);
    }

    protected boolean isSelectable(UserBoard b) {
        return hasPermission(b);
    }

    protected boolean hasPermission(UserBoard b) {
        // An access type of at least 200 counts as permission; a null binder never has it.
        return b != null && b.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // With the adapter nulled, later search, scroll and showBinders callbacks, which all check
        // for null, do nothing.
        ViewBinder.unbind(adapter);
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (ClearableEditText) view.findViewById(R.id.et_search);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                if (adapter != null) {
                    // Each keystroke re-filters the list, and clearing the text also hides the
                    // keyboard.
                    adapter.setFilterText(text);
                    adapter.applyFilter();
                    if (TextUtils.isEmpty(text)) {
                        NavigationUtils.hideKeyboard(getActivity(), searchView);
                    }
                }
            }

            @Override
            public void onClear() {

            }
        });
        // Losing focus on the search box hides the keyboard through onFocusChange.
        searchView.setOnFocusChangeListener(this);


        super.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (adapter == null) {
                    return;
                }
                // Tells the adapter whether the list is moving and redraws it once scrolling
                // stops.
                if (this.scrollState == SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


            }
        });

        // Attaching shows progress and starts the first binder load, after the search box and
        // listeners are wired.
        presenter.attachView(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for the binder list once the activity exists, in addition to the load attachView
        // started.
        reload();
    }

    protected void reload() {
        if (presenter != null) {
            presenter.loadBinders();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (position > getListAdapter().getCount()) {
            return;
        }

        AppUtils.hideKeyboard(getActivity(), getView());

        UserBoard b = (UserBoard) getListAdapter().getItem(position);
        if (b == null) {
            return;
        }

        onBinderSelected(b);
    }

    protected void onBinderSelected(UserBoard b) {
        if (!isSelectable(b)) {
            Log.w("select_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }


        Bundle bundle = new Bundle();

        // The new bundle carries every incoming argument so the next screen sees the same flags,
        // with UserBinderVO replaced by the chosen binder wrapped through Parceler.
        Bundle args = super.getArguments();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.remove("UserBinderVO");

        BinderItemVo binderItemVo = new BinderItemVo();
        binderItemVo.loadFrom(b);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(binderItemVo));

        // Flags are checked in order: only_show_folders, then show_pages, then show_files, and
        // with none set nothing is pushed. With no arguments at all only showFiles is true, so the
        // file screen opens.
        if (onlyShowFolders()) {
            SelectFilesFragment fragment = new SelectFilesFragment();
            NavigationUtils.pushFragment(getActivity(), fragment, bundle, true, SelectFilesFragment.TAG);
        } else if (showPages()) {
            bundle.putString("binder_id", b.getBoardId());
            PageSelectFragment fragment = new PageSelectFragment();
            NavigationUtils.pushFragment(getActivity(), fragment, bundle, true);
        } else if (showFiles()) {
            bundle.putString("binder_id", b.getBoardId());
            FileSelectFragment fragment = new FileSelectFragment();
            NavigationUtils.pushFragment(getActivity(), fragment, bundle, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            finishActivity();
        }
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        // Only the create-binder dialog gets custom content: an edit field prefilled with a
        // copy-style name built from the passed-in binder, fully selected so typing replaces it.
        if ("create_binder_dlg".equals(dlg.getTag())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (userBinder != null) {
                String defaultName = getString(R.string._s_Copy, userBinder.getDisplayName());
                editText.setText(defaultName);
                editText.setSelection(0, defaultName.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        if ("create_binder_dlg".equals(dlg.getTag())) {
            EditText editText = (EditText) dlg.getContentView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden either way.
            if (!TextUtils.isEmpty(name)) {
                if (presenter != null) {
                    // The presenter answers through onBinderCreated, which selects the new binder
                    // and reloads the list.
                    presenter.createBinder(name);
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);

        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isFocused) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    private String getSourceBoardId() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("sourceBoardId");
    }

    protected boolean showCurrentBinder() {
        // The feature flag overrides everything. When it is on, the show_current_binder argument
        // decides, and it defaults to showing.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }

        if (super.getArguments() == null) {
            return true;
        }

        return super.getArguments().getBoolean("show_current_binder", true);
    }

    private boolean showFiles() {
        // Without arguments the file screen is the default target; with arguments it needs
        // show_files set.
        if (super.getArguments() == null) {
            return true;
        }

        return super.getArguments().getBoolean("show_files", false);
    }

    private boolean showPages() {
        if (super.getArguments() == null) {
            return false;
        }

        return super.getArguments().getBoolean("show_pages", false);
    }

    private boolean showBinderDirectly() {
        if (super.getArguments() == null) {
            return false;
        }

        return super.getArguments().getBoolean("show_binder_directly", false);
    }

    @Override
    public void showError(int errorCode, String errorMessage) {
    }

    @Override
    public void showBinders(Collection<UserBoard> list) {
        // A single-binder result with show_binder_directly set is selected at once, before any
        // filtering, and the list is still filled afterwards.
        if (list != null && list.size() == 1 && showBinderDirectly()) {
            for (UserBoard b : list) {
                onBinderSelected(b);
            }
        }
        if (adapter == null) {
            return;
        }
        adapter.clear();

        if (!showCurrentBinder() && list != null) {
            // remove current binder
            for (Iterator<UserBoard> iterator = list.iterator(); iterator.hasNext(); ) {
                UserBoard binder = iterator.next();
                if (!TextUtils.isEmpty(sourceBoardId) && TextUtils.equals(binder.getBoardId(), sourceBoardId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // remove binder if no permission
        if (list != null && list.size() > 0) {
            // Drops every binder hasPermission rejects before the rest reach the adapter.
            for (Iterator<UserBoard> iterator = list.iterator(); iterator.hasNext(); ) {
                UserBoard binder = iterator.next();
                if (!hasPermission(binder)) {
                    iterator.remove();
                }
            }
        }

        if (list != null) {
            adapter.addAll(list);
        }


        // Sorting after addAll puts the fresh items in current-binder-first, newest-first order.
        adapter.sortBinders();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBinderCreated(UserBoard userBoard) {
        // The new binder is opened at once, and the list is reloaded so it includes that binder.
        this.onBinderSelected(userBoard);
        reload();
    }

    private void finishActivity() {
        NavigationUtils.finishActivity(getActivity());
    }

    private boolean onlyShowFolders() {
        if (super.getArguments() == null) {
            return false;
        }

        return super.getArguments().getBoolean("only_show_folders");
    }

    private UserBoard getUserBinder() {
        if (getArguments() == null) {
            return null;
        }
        // UserBinderVO holds a Parceler-wrapped BinderItemVo, which is unwrapped and converted
        // back to an entity.
        BinderItemVo binderItemVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (binderItemVo != null) {
            return binderItemVo.toEntity();
        }
        return null;
    }
}
