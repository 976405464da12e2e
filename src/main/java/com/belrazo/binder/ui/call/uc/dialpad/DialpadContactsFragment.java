/*
 * Shows the device's phone contacts as a searchable, indexed list. When opened with the
 * select_callee argument, it returns a picked phone number to the calling activity. onCreate
 * builds a ContactsLoaderPresenter and hands it the LoaderManager. onViewCreated sets up the list,
 * the search box and the fast-scroll index, attaches the fragment as the presenter's view, and
 * requests a permission whose grant calls loadContacts. The presenter delivers results through
 * showContacts, typed text filters the adapter, and tapping a row collects that item's distinct
 * numbers and returns one. onDestroyView detaches the view, and onDestroy releases the presenter
 * and unbinds the adapter.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.contacts.ContactItemAdapter;
import com.belrazo.binder.ui.contacts.PhoneContactsPresenter;
import com.belrazo.binder.ui.contacts.PhoneContactsView;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DialpadContactsFragment extends BaseFragment2 implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, PhoneContactsView, ContactItemAdapter.ContactSelectListener, ActionBarProvider, Observer {
    private static final String TAG = "f";

    private ListView listView;
    private EditText searchQuery;
    private ContactListAdapter adapter;
    private PhoneContactsPresenter presenter;
    private IndexFastScrollSectionView fastScrollView;

    private List<Object> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance and gets the LoaderManager here,
        // before any view exists. The view is attached later, in onViewCreated.
        presenter = new ContactsLoaderPresenter(SdkDelegate.getContext());
        presenter.attachData(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // The adapter is unbound and dropped only when the fragment itself is destroyed, not
            // when its view is.
            ViewBinder.unbind(adapter);
            adapter = null;
        }
        if (presenter != null) {
            // release cancels any walk in progress and unregisters the presenter from the bus.
            // Nulling the field keeps later calls such as onContactSelected from reaching it.
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchQuery = (EditText) view.findViewById(R.id.search_query);
        searchQuery.setHint(R.string.Search);
        searchQuery.addTextChangedListener(this);

        adapter = new ContactListAdapter(getActivity());

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View v) {

            }
        });
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                // Only SCROLL_STATE_FLING gets past this test, so section headers show while the
                // list flings. Going idle or dragging by touch turns them off and redraws the
                // rows.
                if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setSectionHeadersEnabled(true);
                    return;
                }
                adapter.setSectionHeadersEnabled(false);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        fastScrollView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(adapter);
        // The index stays hidden until showContacts receives a non-empty list.
        fastScrollView.setVisibility(View.GONE);

        // The view is attached before the permission request, so a grant that calls loadContacts
        // at once can already deliver to this fragment.
        presenter.attachView(this);
        final FragmentActivity activity = getActivity();
        // Without an activity, neither the permission request nor the load happens.
        if (activity == null) {
            return;
        }
        // Loading starts only from the granted callback, so a denied permission leaves the list
        // empty.
        mPermissionHelper.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                presenter.loadContacts();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showContacts(List<IndexedItem<ContentEntry>> contacts) {
        // A null or empty delivery changes nothing and leaves the index hidden.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        if (fastScrollView != null) {
            fastScrollView.setVisibility(View.VISIBLE);
        }
        // The adapter is sorted after the new contacts are added.
        adapter.addAll(contacts);
        adapter.sort();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_left_text) {
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isActivityFinished) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Mobile_Contacts);
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke pushes the whole current text to the adapter as its filter.
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden first, even when the tap is then ignored.
        AppUtils.hideKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }

        // Reading through the parent's adapter maps the position onto the filtered list. Rows that
        // are not an IndexedItem are ignored.
        Object obj = parent.getAdapter().getItem(position);
        if (!(obj instanceof IndexedItem)) {
            return;
        }
        showCallOptions((IndexedItem) obj, view);
    }

    @Override
    public void refreshSelection(IndexedItem contact) {

    }

    @Override
    public void onContactSelected(IndexedItem contact) {
        if (contact == null) {
            return;
        }
        // The subtitle serves as the invite key, and items without one are skipped.
        String key = contact.getSubtitle();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (presenter != null) {
            presenter.inviteContact(key, contact.getName(), null);
        }
    }

    private void showCallOptions(IndexedItem<?> item, View anchor) {
        boolean isSelectCallee = isSelectCallee();
        // Taps do nothing unless the fragment was opened with select_callee set to true.
        if (isSelectCallee) {
            showContactMenu(item, anchor);
        }
    }

    @Override
    public void onInviteSent(DefaultMember member) {

        // Opens a new private chat with the member's email as the only invitee, then clears the
        // navigation stack.
        String email = member.getEmail();
        InviteesVO vo = new InviteesVO();
        final List<String> list = new ArrayList<>();
        list.add(email.toString());
        vo.setEmails(list);
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
        NavigationUtils.clearStack(getActivity());
    }

    @Override
    public void onInviteError(int error) {
        // An invite error only clears the navigation stack.
        NavigationUtils.clearStack(getActivity());
    }

    private boolean isSelectCallee() {
        // Missing arguments and a missing key both count as false.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("select_callee", false);
    }

    private void showContactMenu(IndexedItem item, View anchor) {
        if (item == null) {
            return;
        }
        // Up to three values are read from the detail, secondary and tertiary text. Empty values
        // and duplicates are skipped, so an item whose detail and secondary text are both "555"
        // yields a single entry.
        String number1 = item.getDetail();
        String number2 = item.getSecondaryText();
        String number3 = item.getTertiaryText();

        final List<String> numbers = new ArrayList<>();
        if (!TextUtils.isEmpty(number1) && !numbers.contains(number1)) {
            numbers.add(number1);
        }
        if (!TextUtils.isEmpty(number2) && !numbers.contains(number2)) {
            numbers.add(number2);
        }
        if (!TextUtils.isEmpty(number3) && !numbers.contains(number3)) {
            numbers.add(number3);
        }
        // Two or three distinct numbers open a popup anchored to the tapped row.
        if (numbers.size() > 1) {
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            Menu menu = popup.getMenu();
            // Menu entries come from the collected distinct values. The item ids 1 to 3 are not
            // read; the tapped entry's title is what gets returned.
            for (int i = 0; i < numbers.size(); i++) {
                menu.add(Menu.NONE, i + 1, Menu.NONE, numbers.get(i));
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    CharSequence title = item.getTitle();
                    returnPhoneNumber(title.toString());
                    return true;
                }
            });
            popup.show();
            return;
        }
        // The single collected value is returned; if none was collected, the result is
        // RESULT_CANCELED.
        if (!numbers.isEmpty()) {
            returnPhoneNumber(numbers.get(0));
        } else {
            returnPhoneNumber(null);
        }
    }

    private void returnPhoneNumber(String number) {
        // A non-empty number comes back as the selected_contact_number extra with RESULT_OK; null
        // or empty finishes with RESULT_CANCELED and no data.
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent();
            intent.putExtra("selected_contact_number", number);
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
        } else {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
