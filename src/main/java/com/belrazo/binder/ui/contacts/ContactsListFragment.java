package com.belrazo.binder.ui.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.ListState;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

/**
 * The business directory: the org's units, teams and users, a page per opened unit, searched from
 * the search field and paged through a "more" row. In select mode (a non-zero "invite_type") rows
 * are checked for an invitation; otherwise a user opens their profile.
 */
public class ContactsListFragment extends BaseFragment2 implements ContactsView, AdapterView.OnItemClickListener,
        View.OnClickListener, ActionBarProvider, TextWatcher, ContactListAdapter.OnCallClickListener {
    private static final String TAG = "ContactsListFragment";

    protected ContactsPresenter presenter;
    protected ActionBarView actionBar;

    private ListView listView;
    private EditText searchEditText;
    private View moreRow;
    private ContactListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BusinessDirectoryPresenter();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (EditText) view.findViewById(R.id.search_query);
        searchEditText.setHint(R.string.Search);
        searchEditText.addTextChangedListener(this);

        listView = (ListView) view.findViewById(android.R.id.list);
        moreRow = inflater().inflate(R.layout.row_load_more, listView, false);
        moreRow.setOnClickListener(this);
        listView.addFooterView(moreRow);
        adapter = new ContactListAdapter(getActivity(), ContactListAdapter.ListMode.NONE, this);
        adapter.setSelectMode(isSelectMode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        moreRow.setVisibility(View.GONE);

        presenter.attachView(this);
    }

    private LayoutInflater inflater() {
        return LayoutInflater.from(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                actionBar = bar;
                bar.showLeftBackButton(R.string.Back);
                bar.setOnClickListener(ContactsListFragment.this);
                updateTitle(getOrgTitle(), isSelectMode());
            }
        };
    }

    /**
     * The title of the page shown: the org at the root, else the unit or the search.
     */
    protected void updateTitle(String title, boolean selectMode) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private String getOrgTitle() {
        String org = getArguments() != null ? getArguments().getString("org_name") : null;
        return !TextUtils.isEmpty(org) ? org : SdkDelegate.getString(R.string.Business_Directory);
    }

    private boolean isSelectMode() {
        return getArguments() != null && getArguments().getInt("invite_type", 0) != 0;
    }

    @Override
    public void onClick(View view) {
        if (view == moreRow) {
            if (presenter != null) {
                presenter.loadSearchPage(searchEditText.getText().toString(), false);
            }
        } else if (view.getId() == R.id.btn_left_text) {
            AppUtils.hideKeyboard(getActivity(), view);
            onCancel();
        }
    }

    /**
     * Back (or Cancel, in a host's bar): leaves the page shown; at the root the directory closes.
     */
    public void onCancel() {
        if (presenter != null) {
            presenter.goBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);
        if (!(obj instanceof IndexedItem) || presenter == null) {
            return;
        }
        IndexedItem item = (IndexedItem) obj;
        if (item.getValue() instanceof OrgUnit) {
            presenter.loadMoreItems(item, false);
        } else if (isSelectMode()) {
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
            if (item.isSelected()) {
                presenter.selectItem(item);
            } else {
                presenter.deselectItem(item);
            }
        } else if (item.getContact() != null) {
            openProfile(item.getContact());
        }
    }

    /**
     * A user row's call button: the call starts once the microphone may be used, unless a meet
     * stands in the way.
     */
    @Override
    public void onCallClick(final IndexedItem item) {
        if (item == null || MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (presenter != null) {
                    presenter.removeItem(item);
                }
            }
        });
    }

    private void openProfile(Member contact) {
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(contact.getObjectId());
        vo.setSubtitle(contact.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                ContactProfileFragment.class.getName(), args);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (presenter == null) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            presenter.clearSearch();
        } else {
            presenter.searchContacts(s.toString(), false);
        }
    }

    @Override
    public void showPage(ListState page, boolean isRootPage) {
        if (adapter == null) {
            return;
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (IndexedItem<?> entry : page.getEntries()) {
            adapter.add(entry);
        }
        adapter.notifyDataSetChanged();
        moreRow.setVisibility(page.isEnabled() ? View.VISIBLE : View.GONE);
        String title = isRootPage ? getOrgTitle()
                : !TextUtils.isEmpty(page.getTitle()) ? page.getTitle() : page.getQuery();
        updateTitle(title, isSelectMode());
    }

    @Override
    public void showUser(Member member) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new com.belrazo.sdk.common.impl.UserImpl(member));
        FragmentTypes.startCall(getContext(), (com.belrazo.sdk.meet.model.Meet) null, bundle);
    }

    @Override
    public void showInvitees(List<Entity> members) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The options of a user: a call (or a meet, without VoIP).
     */
    @Override
    public void showItemOptions(final IndexedItem item) {
        if (getActivity() == null || !(item.getValue() instanceof Member)) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(item.getName())
                .setItems(new CharSequence[]{getString(R.string.Call)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.removeItem(item);
                        }
                    }
                })
                .show();
    }

    @Override
    public void closeContacts() {
        NavigationUtils.popFragment(getActivity());
    }

    @Override
    public void showCallProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void showChatProgress() {
        ProgressHud.show(getActivity(), SdkDelegate.getLocalizedString(R.string.Starting));
    }

    @Override
    public void showCallError() {
        NavigationUtils.showCallError(getContext());
    }

    @Override
    public void showInviteSent() {
        NavigationUtils.showToast(getContext(), R.string.Invitation_sent);
    }
}
