/*
 * Shows device email contacts in a searchable, indexed list, where any non-zero invite type turns
 * on multi-select and type 0 only browses. onCreate creates a ContactsPresenterImpl and gives it
 * the loader manager; onViewCreated wires the search box, adapter and fast-scroll index, attaches
 * itself as the presenter's view and loads contacts from the permission grant callback. The
 * presenter answers through showContacts, refreshSelection, onInviteSent and onInviteError, and
 * receives selections through selectContact and deselectContact. Typed text filters the adapter
 * and, with the add-contact flag on, fills a header row that turns a typed email into a selection
 * or a chat invite.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.BundleConsumer;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.BaseStackFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

public class ContactListFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PhoneContactsView, ContactItemAdapter.ContactSelectListener, ActionBarProvider, Observer {
    private static final String TAG = ContactListFragment.class.getSimpleName();
    private PhoneContactsPresenter presenter;
    private ListView listView;
    private IndexFastScrollSectionView fastScrollView;

    private EditText searchEditText;
    /**
     * Null unless the enable_add_contact flag is on; every path that touches the header checks for
     * null first.
     */
    private View emailRowView;
    /**
     * True while emailRowView is attached as a list header, so it is added and removed at most
     * once per search; it also decides whether position 0 is the header in onItemClick.
     */
    private boolean emailViewAdded;
    private ContactItemAdapter adapter;
    /**
     * Read once in onCreate from the "invite_type" argument; 0 means browse, any other value means
     * select mode, and 11 and 15 get extra handling.
     */
    private int inviteType;
    /**
     * Only filled for invite type 15; markPreselected compares its ContentEntry items with the
     * loaded rows.
     */
    private List<Object> preselectedContacts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();

        // Unwrapped before any contacts arrive, so markPreselected can use it on the first
        // showContacts call.
        if (inviteType == 15) {
            preselectedContacts = (List) Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        // The presenter gets the loader manager here but the view only in onViewCreated, and
        // loadContacts needs the view, so loading must wait until then.
        presenter = new ContactsPresenterImpl(SdkDelegate.getContext());
        presenter.attachData(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("type_email_view_added", emailViewAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            ViewBinder.unbind(adapter);
            adapter = null;
        }

    }

    /**
     * Gives 0 (browse mode) when there are no arguments or no "invite_type" key. Protected so
     * subclasses can supply another type; onCreate caches the result while the action bar config
     * calls it again.
     */
    protected int getInviteType() {
        if (getArguments() == null) return 0;
        return getArguments().getInt("invite_type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);

        // With the flag off, emailRowView stays null and typed text only filters the list.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            emailRowView = inflater.inflate(R.layout.row_type_email, null);
            BrandingTextView inviteView = (BrandingTextView) emailRowView.findViewById(R.id.invite_text);
            inviteView.setText("+ " + SdkDelegate.getString(R.string.INVITE));
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        searchEditText = (EditText) rootView.findViewById(R.id.search_query);
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint(R.string.Search);
        } else {
            searchEditText.setHint(R.string.Search_or_type_email_to_invite);
        }
        searchEditText.addTextChangedListener(this);
        adapter = new ContactItemAdapter(getActivity());
        adapter.setListener(this);
        // Select mode is fixed for the fragment's life because inviteType is only set in onCreate.
        adapter.setSelectMode(isSelectMode());
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        if (isSelectMode()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                // Idle or finger-drag clears the adapter's scrolling flag and redraws the rows;
                // only a fling, the remaining state, sets it, and no redraw is forced then.
                if (this.scrollState == SCROLL_STATE_IDLE
                    || this.scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        fastScrollView = (IndexFastScrollSectionView) rootView.findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(adapter);
        // Stays hidden until showContacts receives a non-empty list.
        fastScrollView.setVisibility(View.GONE);

        // Must come before any load, since the presenter's loadContacts calls the view without a
        // null check.
        presenter.attachView(this);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Contacts are loaded only from this grant callback for request code 20130; nothing
            // else in this class starts a load, so with no activity or no grant the list stays
            // empty.
            mPermissionHelper.requestPermission(activity, 20130, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    presenter.loadContacts();
                }
            });
        }
    }

    @Override
    public void showContacts(List<IndexedItem<ContentEntry>> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            if (fastScrollView != null) fastScrollView.setVisibility(View.VISIBLE);
            for (IndexedItem<ContentEntry> contact : contacts) {
                markPreselected(contact);
            }
            adapter.addAll(contacts);
            adapter.refreshItems();
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listView != null) {
            if (TextUtils.isEmpty(s)) {
                if (emailRowView != null && emailViewAdded) {
                    listView.removeHeaderView(emailRowView);
                    emailViewAdded = false;
                }
            } else {
                if (emailRowView != null) {
                    TextView nameTv = (TextView) emailRowView.findViewById(R.id.tv_title);
                    nameTv.setText(s);
                    TextView inviteTv = (TextView) emailRowView.findViewById(R.id.invite_text);
                    inviteTv.setEnabled(StringUtils.isValidEmail(s.toString()));
                    inviteTv.setTag(s);
                    // The click listener is set only when the header is about to be attached, so
                    // it is set once for each time the header is added.
                    if (!emailViewAdded) {
                        inviteTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isSelectMode()) {
                                    addTypedContact(view);
                                } else {
                                    inviteTypedContact(view);
                                }
                            }
                        });
                    }
                    if (!emailViewAdded) {
                        try {
                            listView.addHeaderView(emailRowView);
                            emailViewAdded = true;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            // Detach the adapter so the header view can be added, then attach it again.
                            listView.setAdapter(null);
                            listView.addHeaderView(emailRowView);
                            listView.setAdapter(adapter);
                            emailViewAdded = true;
                        }
                    }
                }
            }
        }
        // Runs even when listView is null, so filtering does not depend on the header handling
        // above.
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
        isSelectMode();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            if (inviteType == 11) {
                NavigationUtils.finishActivity(getActivity());
            } else {
                goBack();
            }
        } else if (id == R.id.btn_right_text) {
            AppUtils.hideKeyboard(SdkDelegate.getContext(), view);
            if (getActivity() instanceof BundleConsumer) {
                ((BundleConsumer) getActivity()).onRestore(getArguments());
            }
        }
    }

    /**
     * Pops from a BaseStackFragment parent when nested in one, otherwise from the activity's
     * fragment stack.
     */
    protected void goBack() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseStackFragment) {
            ((BaseStackFragment) parent).popFragment();
        } else {
            NavigationUtils.popFragment(getActivity());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean enableBack) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                String title = "";
                int inviteType = getInviteType();
                // Title by invite type, e.g. 3, 5, 7 or 8 give Invite_to_Meet and 1, 2, 12, 14 and
                // 15 give Invite; unlisted types such as 6 or 9 leave the title empty.
                switch (inviteType) {
                    case 0:
                        title = getString(R.string.Add_Contacts);
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 14:
                        title = getString(R.string.Invite);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        title = getString(R.string.Invite_to_Meet);
                        break;
                    case 4:
                        title = getString(R.string.Invite_to_Binder);
                        break;
                    case 10:
                        title = getString(R.string.Invite_to_Chat);
                        break;
                    case 11:
                        title = getString(R.string.Invite_Contact_by_Email);
                        break;
                    case 13:
                        title = getString(R.string.Add_Team_Members);
                        break;
                    case 15:
                        title = getString(R.string.Invite);
                    default:
                        break;
                }
                actionBar.setTitle(title);
                // Type 11 shows Skip on the left and others a Back button; in browse mode (type 0)
                // the left button is then hidden, so the Back button just set is removed.
                if (inviteType == 11) {
                    actionBar.showLeftTextButton(R.string.Skip);
                } else {
                    actionBar.showLeftBackButton(R.string.Back);
                }
                if (!isSelectMode()) {
                    actionBar.hideLeftButton();
                }
            }
        };
    }


    /**
     * Reads the email from the view's tag, set in onTextChanged or onItemClick, and posts it
     * through the presenter as a ContentEntry whose name and description are both the address.
     * Clearing the search text afterwards also detaches the header through onTextChanged, even
     * when there is no presenter.
     */
    private void addTypedContact(View view) {
        CharSequence email = (CharSequence) view.getTag();

        if (!TextUtils.isEmpty(email)) {
            if (presenter != null) {
                ContentEntry entry = new ContentEntry();
                entry.setName(email.toString());
                entry.setDescription(email.toString());
                IndexedItem<ContentEntry> contact = IndexedItem.fromLabel(entry);

                presenter.selectContact(contact);
            }

            // clearing the search text triggers the filter again
            searchEditText.setText("");
        }
    }

    /**
     * Browse-mode path: opens a new private chat with the typed address as the only invitee email,
     * without adding a contact.
     */
    private void inviteTypedContact(View view) {
        CharSequence email = (CharSequence) view.getTag();
        if (!TextUtils.isEmpty(email)) {
            InviteesVO invitees = new InviteesVO();
            List<String> invitePhones = new ArrayList<String>();
            invitePhones.add(email.toString());
            invitees.setEmails(invitePhones);
            Navigator.navigateToNewPrivateChat(getActivity(), invitees);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.hideKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }
        if (position == 0 && emailRowView != null && emailViewAdded) {
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            String email = titleTv.getText().toString().trim();
            if (StringUtils.isValidEmail(email)) {
                titleTv.setTag(email);
                addTypedContact(titleTv);
            }
            return;
        }
        Object item = parent.getAdapter().getItem(position);
        // Rows whose item is not an IndexedItem are ignored.
        if (!(item instanceof IndexedItem)) return;

        IndexedItem<ContentEntry> contact = (IndexedItem<ContentEntry>) item;
        if (isSelectMode()) {
            toggleContact(contact);
        } else {
            onContactTapped(contact, view);
        }

    }

    @Override
    public void onContactSelected(IndexedItem contact) {
        if (contact == null) return;
        String email = contact.getSubtitle();
        if (!TextUtils.isEmpty(email) && presenter != null) {
            presenter.inviteContact(email, contact.getName(), null);
        }
    }

    private void onContactTapped(IndexedItem contact, View view) {
        // Outside select mode a tap does something only when the "select_callee" argument is true.
        if (isSelectCallee()) {
            showContactOptions(contact, view);
        }
    }

    private boolean isSelectMode() {
        // Any non-zero invite type selects, e.g. type 11 selects while type 0 browses.
        return inviteType != 0;
    }

    private void toggleContact(IndexedItem contact) {
        // The flag is flipped first so the presenter is told the new state, a select or a deselect
        // event.
        flipSelected(contact);
        if (presenter != null) {
            if (contact.isSelected()) {
                presenter.selectContact(contact);
            } else {
                presenter.deselectContact(contact);
            }
        }

    }

    private void flipSelected(IndexedItem contact) {
        if (adapter == null || contact == null) {
            return;
        }
        contact.setSelected(!contact.isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * After the presenter has added the contact, opens a private chat with its email and then
     * clears the activity's navigation stack.
     */
    @Override
    public void onInviteSent(final DefaultMember contact) {
        String email = contact.getEmail();
        InviteesVO invitees = new InviteesVO();
        List<String> invitePhones = new ArrayList<String>();
        invitePhones.add(email.toString());
        invitees.setEmails(invitePhones);
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);

        NavigationUtils.clearStack(getActivity());
    }

    @Override
    public void onInviteError(int errorCode) {
        // A failed invite also clears the stack; the error code is not used.
        NavigationUtils.clearStack(getActivity());
    }

    @Override
    public void refreshSelection(IndexedItem contact) {
        if (inviteType == 0 || adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Object contactValue = contact.getValue();
            Object rowValue = adapter.getItem(i).getValue();
            if (contactValue instanceof ContentEntry && rowValue instanceof ContentEntry) {
                if (((ContentEntry) contactValue).getDescription().equals(((ContentEntry) rowValue).getDescription())) {
                    adapter.getItem(i).setSelected(contact.isSelected());
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Matches on description, which holds the email address set by the presenter; it only ever
     * sets the flag, never clears it, and treats every row value as a ContentEntry.
     */
    private void markPreselected(IndexedItem<?> contact) {
        if (preselectedContacts != null) {
            for (Object obj : preselectedContacts) {
                if (obj instanceof ContentEntry) {
                    if (((ContentEntry) contact.getValue()).getDescription().equals(((ContentEntry) obj).getDescription())) {
                        contact.setSelected(true);
                    }
                }
            }
        }
    }

    private boolean isSelectCallee() {
        if (getArguments() == null) return false;
        return getArguments().getBoolean("select_callee", false);
    }

    /**
     * Collects up to three distinct non-empty values from detail, secondary and tertiary text in
     * that order. With two or more, a popup lets the user pick (item ids start at 1); otherwise
     * the first non-empty value is returned, or the result is cancelled. E.g. equal mobile and
     * phone with empty skype gives one entry, so mobile is returned directly.
     */
    private void showContactOptions(IndexedItem contact, View view) {
        if (contact == null) {
            return;
        }
        String mobile = contact.getDetail();
        String phone = contact.getSecondaryText();
        String skype = contact.getTertiaryText();
        List<String> numbers = new ArrayList<String>();
        if (!TextUtils.isEmpty(mobile) && !numbers.contains(mobile)) {
            numbers.add(mobile);
        }
        if (!TextUtils.isEmpty(phone) && !numbers.contains(phone)) {
            numbers.add(phone);
        }
        if (!TextUtils.isEmpty(skype) && !numbers.contains(skype)) {
            numbers.add(skype);
        }
        if (numbers.size() > 1) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            for (int i = 0; i < numbers.size(); i++) {
                popupMenu.getMenu().add(Menu.NONE, i + 1, Menu.NONE, numbers.get(i));
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    finishWithNumber(item.getTitle().toString());
                    return true;
                }
            });
            popupMenu.show();
        } else {
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) mobile)) {
                finishWithNumber(mobile);
            } else {
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) phone)) {
                    finishWithNumber(phone);
                } else if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) skype)) {
                    finishWithNumber(skype);
                } else {
                    finishWithNumber((String) null);
                }
            }
        }
    }

    /**
     * An empty or null number finishes with RESULT_CANCELED; any other number goes back under
     * "selected_contact_number" with RESULT_OK.
     */
    private void finishWithNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", number);
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, data);
        } else {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
