/*
 * Shows the user's contacts as one ListView with a search box, a filter dropdown and a header
 * block of shortcut rows: business directory, bots, teams and views supplied by the meet SDK
 * delegate. onCreate reads the arguments that newInstance wrote and builds the presenter and
 * providers; onCreateView inflates the rows; bindListeners wires them and attaches the presenter
 * last. The presenter then calls the MyContactsView methods (showMembers, showFirstList,
 * showThirdList and others), which fill or trim the ContactListAdapter. Taps either go to an
 * optional ContactsListener or, when none is set, open the next screen directly. In invite mode,
 * selections are mirrored into invitedMembers and written back into the fragment arguments.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.invitee.BotListFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabeledItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.team.TeamListFragment;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.binder.ui.contract.IndicatorFactory;
import com.belrazo.binder.ui.contract.SimpleContract;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Handles its own taps through four routes: onClick for the filter and add-contact views by id,
 * onItemClick for list rows, onCallClick for the adapter's call button, and the MyContactsView
 * callbacks from the presenter.
 */
public class MyContactsFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener, ContactListAdapter.OnCallClickListener, MyContactsView {

    private static final String TAG = "g";

    private ClearableEditText searchEditText;
    private View inviteRow;
    private View teamsRow;
    private View businessRow;
    /**
     * True only while inviteRow is a header of listView; onSearchChanged checks it so the row is
     * never added twice or removed when absent.
     */
    private boolean inviteRowAdded;
    private ListView listView;

    /**
     * Non-null only for invite type 15. It holds a TitleSubtitle for each selected member, or the
     * ContentEntry or LabeledItem value itself. setItemSelected rewrites it into the arguments
     * after every change.
     */
    private List<Object> invitedMembers = null;

    /**
     * When set, every navigation request (profiles, teams, directory, bots, contact list) goes
     * here instead of to the fragment's own navigation.
     */
    private MyContactsFragment.ContactsListener listener;

    /**
     * Set only by toggleSelection when a row becomes selected; deselection does not clear it.
     */
    private IndexedItem selectedItem;
    /**
     * Read from the arguments in onCreate; any value other than INVITE_TYPE_DEFAULT puts the list
     * into invite mode, see isInviteMode.
     */
    private int inviteType;

    private static final int INVITE_TYPE_DEFAULT = 0;

    private MyContactsPresenterImpl presenter;

    /**
     * All three providers come from the meet SDK delegate in onCreate and stay null when it
     * returns no ScreenProvider, which also suppresses their header views and indicators.
     */
    private SimpleContract primaryProvider;
    private SimpleContract secondaryProvider;
    private IndicatorFactory sectionProvider;
    private View primaryHeaderView;
    private View secondaryHeaderView;

    private boolean isOrgMember;
    /**
     * Mirrors whether headerContainer is currently a header of listView; onClick and
     * onSearchChanged test it before every addHeaderView or removeHeaderView call.
     */
    private boolean headerAttached;

    private ContactListAdapter adapter;
    private IndexFastScrollSectionView fastScrollView;

    private ViewGroup headerLayout;
    private View addContactsView;
    private ViewGroup filterLayout;
    private ImageView binderDropdown;
    private TextView binderFilter;

    private View botsRow;

    /**
     * Collects all shortcut rows into one list header, so the search and team filter can hide or
     * restore them with a single removeHeaderView or addHeaderView.
     */
    private LinearLayout headerContainer = null;

    /**
     * Builds the fragment with the default invite type, which leaves invite mode off.
     */
    public static Fragment createDefault() {
        return newInstance(INVITE_TYPE_DEFAULT);
    }

    /**
     * The organisation lock flag and owner id are read from the profile service once, here. The
     * fragment later reads them back from the arguments, and only setHeaderText can change the
     * business row afterwards.
     */
    public static Fragment newInstance(int inviteType) {
        Fragment fragment = new MyContactsFragment();
        Bundle args = new Bundle();

        BinderInfoService service = MyProfileInteractorImpl.getInstance();
        args.putBoolean("is_org_member", service.isLocked());
        args.putString("org_name", service.getOwnerId());
        args.putInt("invite_type", inviteType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because the invite type decides whether invitedMembers is restored from the
        // arguments.
        inviteType = getInviteType();

        if(inviteType == 15){
            invitedMembers = (List<Object>) Parcels.unwrap(getArguments().getParcelable("extra_invited_members"));
        }

        // Stored so onCreateView can decide on the business row without reading the arguments
        // again.
        isOrgMember = isOrgMemberArg();

        presenter = new MyContactsPresenterImpl();
        ScreenProvider provider = SdkDelegate.getInstance().getMeetSdkDelegate();
        presenter.attachData(null);
        // The providers must be set here, before onCreateView, because onCreateView creates header
        // views from them and bindListeners loads them.
        if (provider != null) {
            primaryProvider = provider.getMainScreen();
            secondaryProvider = provider.getSecondaryScreen();
            sectionProvider = provider.getProfileScreen();
        }
    }

    /**
     * Only Member values start a call; a null item or any other value type is ignored.
     */
    @Override
    public void onCallClick(IndexedItem item) {
        if(item == null) return;
        Object obj = item.getValue();
        if(obj instanceof Member) {
            final Member contact = (Member) obj;
            startCallWithPermission(contact);
        }
    }

    public void setListener(MyContactsFragment.ContactsListener listener){
        this.listener = listener;
    }

    /**
     * headerContainer is created before any row is inflated, because bindListeners adds the rows
     * to it. primaryHeaderView is built from secondaryProvider and secondaryHeaderView from
     * primaryProvider. Only primaryHeaderView gets a click handler later.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentView(R.layout.fragment_people_list);
        headerContainer = new LinearLayout(getActivity());
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        if (secondaryProvider != null) {
            primaryHeaderView = secondaryProvider.createView(this, mInflater);
        }
        if (primaryProvider != null) {
            secondaryHeaderView = primaryProvider.createView(this, mInflater);
        }

        // Always inflated, but it only enters the list as a header once onSearchChanged sees
        // non-empty text with the add-contact flag on.
        inviteRow = mInflater.inflate(R.layout.row_type_email, null);
        TextView tv = (BrandingTextView) inviteRow.findViewById(R.id.invite_text);
        tv.setText("+ " + SdkDelegate.getLocalizedString(R.string.INVITE));
        // The teams row exists only when the invite type is not 13, 14 or 15, callee selection is
        // off and the teams flag is enabled. Otherwise teamsRow stays null and bindListeners skips
        // it.
        if (inviteType != 13 &&
                inviteType != 14 &&
                inviteType != 15 &&
                !isCalleeSelectMode() &&
                FeatureFlags.getInstance().isEnabled(R.bool.enable_teams)) {
            teamsRow = mInflater.inflate(R.layout.item_other_contact_list, null);
        }

        // Requires both organisation membership from the arguments and the organisation flag. A
        // null or empty organisation name falls back to the Business_Directory string.
        if (isOrgMember && FeatureFlags.getInstance().isEnabled(R.bool.enable_org)) {
            businessRow = mInflater.inflate(R.layout.item_other_contact_list, null);
            RoundedImageView iv = (RoundedImageView) businessRow.findViewById(R.id.iv_logo);
            iv.setBackgroundResource(R.drawable.contacts_cell_business);
            TextView titleView = (TextView) businessRow.findViewById(R.id.tv_title);
            String title = getOrgName();
            if(!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText(R.string.Business_Directory);
            }
        }

        bindListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and nulled, so every later callback and click path that tests
        // presenter for null does nothing.
        if ( presenter != null ) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Wires everything inflated in onCreateView. headerContainer is filled in a fixed order
     * (business, bots, teams, primary header, secondary header) and added before the section
     * indicators and before setAdapter; older Android versions require headers to be added before
     * the adapter is set.
     */
    private void bindListeners() {

        if (secondaryProvider != null) {
            // Each provider starts loading before its header view is placed in the list.
            secondaryProvider.load();
        }
        if (primaryProvider != null) {
            primaryProvider.load();
        }
        searchEditText = (ClearableEditText) findViewById(R.id.search_query);
        // The same add-contact flag also decides in onSearchChanged whether the invite row is
        // shown, so the hint matches what typing an email can do.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchEditText.setHint(getString(R.string.Search));
        }
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onClear() {

            }

            @Override
            public void onTextChanged(String s) {
                // Marked items are dropped and the adapter filter is set first, so the list
                // reflects the new text before the presenter searches and the header rows are
                // swapped.
                if (adapter != null) {
                    adapter.removeMarkedItems();
                    adapter.setFilterText(s.toString());
                }
                if (presenter != null) {
                    presenter.setSearchText(s);
                }
                onSearchChanged(s);
            }
        });

        listView = (ListView) findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);

        if (businessRow != null) {
            // Hides the keyboard first, then hands the fragment's own arguments to the listener or
            // to openBusinessDirectory.
            businessRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(SdkDelegate.getContext(), v);
                    if (listener != null) {
                        listener.onOpenBusinessDirectory(getArguments());
                    } else {
                        openBusinessDirectory(getArguments());
                    }
                }
            });

            headerContainer.addView(businessRow);
        }

        // isBotsEnabled returns false in this class, so the bots row only appears where a subclass
        // overrides it.
        if (isBotsEnabled() && headerContainer != null) {
            addBotsRow();
        }

        if (teamsRow != null) {
            RoundedImageView iv = (RoundedImageView) teamsRow.findViewById(R.id.iv_logo);
            iv.setBackgroundResource(R.drawable.contacts_cell_team);
            TextView titleView = (TextView) teamsRow.findViewById(R.id.tv_title);
            titleView.setText(R.string.My_Teams);
            // Same listener-or-navigate pattern as the business row, passing this fragment's
            // arguments on to the teams screen.
            teamsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(SdkDelegate.getContext(), v);
                    if (listener != null) {
                        listener.onOpenTeams(getArguments());
                    } else {
                        openTeamList(getArguments());
                    }
                }
            });
            headerContainer.addView(teamsRow);
        }

        if (primaryHeaderView != null) {
            // A tap on the primary header view opens the full contact list, through the listener
            // when one is set.
            primaryHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenContactList(getArguments());
                    } else {
                        openContactList(getArguments());
                    }
                }
            });
            headerContainer.addView(primaryHeaderView);
        }

        if (secondaryHeaderView != null) {
            headerContainer.addView(secondaryHeaderView);
        }

        // The whole header block becomes the first list header, ahead of any section indicators
        // added below.
        listView.addHeaderView(headerContainer);

        // Indicators are separate headers, so they stay in the list when headerContainer is
        // removed for searching or the team filter.
        if (sectionProvider != null) {
            ViewGroup[] indicators = sectionProvider.createIndicators(getContext());
            if (indicators != null) {
                for (ViewGroup indicator : indicators) {
                    listView.addHeaderView(indicator);
                }
            }
        }

        // Matches the addHeaderView call above, so later add or remove calls start from the
        // attached state.
        headerAttached = true;

        // Callee selection uses PHONE mode, everything else NONE. Rows become selectable only in
        // invite mode.
        adapter = new ContactListAdapter(getActivity(), isCalleeSelectMode() ? ContactListAdapter.ListMode.PHONE : ContactListAdapter.ListMode.NONE, this);
        adapter.setSelectMode(isInviteMode());
        listView.setAdapter(adapter);

        // The fast scroll index shares the list and adapter, so it follows the same filtered and
        // sorted rows.
        fastScrollView = (IndexFastScrollSectionView) findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(adapter);

        headerLayout = (ViewGroup) findViewById(R.id.header_view);
        headerLayout.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        // The branded header stays hidden until setHeaderVisible(true), and the dropdown arrow
        // until updateDropdownArrow runs.
        headerLayout.setVisibility(View.GONE);
        addContactsView = findViewById(R.id.add_contacts);
        addContactsView.setOnClickListener(this);
        filterLayout = (ViewGroup) findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);
        binderFilter = (TextView) findViewById(R.id.binder_filter);
        binderFilter.setOnClickListener(this);
        binderDropdown = (ImageView) findViewById(R.id.iv_binder_dropdown);
        binderDropdown.setOnClickListener(this);
        binderDropdown.setVisibility(View.GONE);
        findViewById(R.id.filtertype_all).setOnClickListener(this);
        findViewById(R.id.filtertype_team).setOnClickListener(this);

        // The presenter is attached last, so its first callbacks find the adapter, list and header
        // views in place. The bots path also asks it for an immediate refresh.
        presenter.attachView(this);
        if (isBotsEnabled() && presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The filter text and arrow toggle the filter layout. When the layout is not visible, the
        // inner expression makes it visible. Both branches end in refreshFilterState, which sets
        // the arrow rotation from the new visibility.
        if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                refreshFilterState();
            } else {
                if (filterLayout != null) {
                    filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                refreshFilterState();
            }
        } else if (id == R.id.filter_layout) {
            filterLayout.setVisibility(View.GONE);
            if (binderDropdown != null) {
                binderDropdown.animate().rotationBy(-180F).start();
            }
        } else if (id == R.id.filtertype_team) {
            if (headerContainer != null && headerAttached) {
                listView.removeHeaderView(headerContainer);
                headerAttached = false;
            }

            adapter.setMode(ContactListAdapter.ListMode.TEAM);
            if (binderFilter != null) {
                binderFilter.setText(R.string.Teams);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (id == R.id.filtertype_all) {
            if (headerContainer != null && !headerAttached) {
                listView.addHeaderView(headerContainer);
                headerAttached = true;
            }

            adapter.setMode(ContactListAdapter.ListMode.NONE);
            if (binderFilter != null) {
                binderFilter.setText(R.string.All_Contacts);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (id == R.id.add_contacts) {
            showInviteByEmailDialog();
        }
    }

    /**
     * Does nothing until bindListeners has looked up headerLayout.
     */
    protected void setHeaderVisible(boolean visible) {
        if(headerLayout == null) return;
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears any compound drawables on the filter label, then syncs the dropdown arrow with the
     * filter layout's visibility.
     */
    private void refreshFilterState() {
        adapter.getMode();
        binderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        updateDropdownArrow();
    }

    /**
     * The rotation is absolute, 180 degrees while the filter layout is visible and 0 otherwise, so
     * calling this again in the same state does not turn the arrow further.
     */
    private void updateDropdownArrow() {
        boolean isShowing = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (binderDropdown != null) {
            binderDropdown.setVisibility(View.VISIBLE);
            binderDropdown.animate().rotation(isShowing ? 180F : 0F).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyboard is hidden for every tap, including the case where no adapter exists yet.
        AppUtils.hideKeyboard(getActivity(), view);

        if ( adapter == null ) {
            return;
        }

        // The invite row is recognised by its view, not its position. onSearchChanged removes
        // headerContainer before it adds the invite row, but any section indicators added in
        // bindListeners still stay ahead of it.
        if (view == inviteRow && inviteRow != null && inviteRowAdded) {
            // the "+ {EMAIL}" item
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            // The text comes from tv_title, which onSearchChanged set to the typed query. It is
            // trimmed and only a valid email is selected; anything else is ignored.
            String email = tv.getText().toString().trim();
            if (StringUtils.isValidEmail(email)) {
                tv.setTag(email);
                inviteFromTag(tv);
            }
            return;
        }

        // parent.getAdapter() is the header-aware wrapper, so position counts header rows too.
        // Headers yield a null item, which fails the IndexedItem check and is ignored.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof IndexedItem) {
            // Invite mode is checked before direct-message mode, and both before the default
            // handling, so an invite-mode list with start_direct_message set still toggles
            // selection.
            if (isInviteMode()) {
                toggleSelection((IndexedItem) obj);
            } else if (isDirectMessageMode()) {
                IndexedItem item = (IndexedItem) obj;
                Object itemObj = item.getValue();
                if (itemObj instanceof DefaultMember) {
                    openChat(item);
                } else if (itemObj instanceof UserTeam) {
                    openTeamProfile(item);
                }
            } else {
                IndexedItem item = (IndexedItem) obj;
                Object itemObj = item.getValue();
                // In callee selection a member row offers its phone numbers; otherwise it opens
                // the profile with the remove option. OrderedItem rows open the profile without
                // it.
                if (itemObj instanceof DefaultMember) {
                    if (isCalleeSelectMode()) {
                        showContactMenu(item, view);
                    } else {
                        openMemberProfile(item, true);
                    }
                } else if (itemObj instanceof UserTeam) {
                    openTeamProfile(item);
                } else if (itemObj instanceof OrderedItem) {
                    openMemberProfile(item, false);
                }
            }
        }

    }

    /**
     * The team's object id and id travel as title and subtitle of a TitleSubtitle, the same shape
     * openChat and openMemberProfile use. The direct-message and callee flags are copied along so
     * the team screen runs in the same mode. This method expects getArguments to be non-null.
     */
    private void openTeamProfile(IndexedItem item) {
        UserTeam team = (UserTeam) item.getValue();

        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(team.getObjectId());
        vo.setSubtitle(team.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        args.putBoolean("start_direct_message",
                getArguments().getBoolean("start_direct_message"));
        args.putBoolean("select_callee", isCalleeSelectMode());

        if (listener != null) {
            listener.onOpenTeamProfile(args);
        } else {
            NavigationUtils.startStackActivity(
                    getActivity(),
                    FragmentTypes.getActivityClass(8),
                    TeamDetailsFragment.class.getName(),
                    args,
                    "team_profile_fragment",
                    false);
        }
    }

    /**
     * Builds a list of distinct, non-empty numbers from the detail, secondary and tertiary texts.
     * The tertiary business number joins only when the item's group key equals the profile service
     * URL. For example, detail "555" and secondary "555" give a list of one, so no menu is shown.
     */
    private void showContactMenu(IndexedItem item, View view) {
        if(item == null) return;
        String number = item.getDetail();
        String alternateNumber = item.getSecondaryText();
        String businessNumber = item.getTertiaryText();

        List<String> phoneNumbers = new ArrayList<String>();
        if(!TextUtils.isEmpty(number) && !phoneNumbers.contains(number)) {
            phoneNumbers.add(number);
        }

        if (!TextUtils.isEmpty(alternateNumber) && !phoneNumbers.contains(alternateNumber)) {
            phoneNumbers.add(alternateNumber);
        }

        boolean isOrgFriend = !TextUtils.isEmpty(item.getGroupKey()) &&
                TextUtils.equals(item.getGroupKey(), MyProfileInteractorImpl.getInstance().getUrl());
        if (!TextUtils.isEmpty(businessNumber) && !phoneNumbers.contains(businessNumber) && isOrgFriend) {
            phoneNumbers.add(businessNumber);
        }

        // Two or more numbers show a popup menu, and the tapped title is returned as the number.
        if (phoneNumbers.size() > 1) {
            PopupMenu popup = new PopupMenu(getContext(), view);
            for (String s : phoneNumbers) {
                popup.getMenu().add(Menu.NONE, 0, Menu.NONE, s);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    returnContactNumber(item.getTitle().toString());
                    return true;
                }
            });
            popup.show();
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(number)) {
            returnContactNumber(number);
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(alternateNumber)) {
            returnContactNumber(alternateNumber);
        } else {
            returnContactNumber(null);
        }
    }

    /**
     * Finishes the activity with RESULT_OK and the number under selected_contact_number, or with
     * RESULT_CANCELED and no data when the number is null or empty.
     */
    private void returnContactNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", number);
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, data);
        } else {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Returns without navigating when the item has no contact. Unlike the profile paths, this
     * always pushes ChatFragment directly and never consults the listener.
     */
    private void openChat(IndexedItem item) {
        Member contact = item.getContact();
        if (contact == null) {
            return;
        }

        Bundle args = new Bundle();
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(contact.getObjectId());
        vo.setSubtitle(contact.getId());
        args.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.pushFragment(getActivity(), ChatFragment.class, args, false, "start_chat_fragment");

    }

    /**
     * Rebuilds the adapter from scratch. It skips non-Member entities, the user's own entry, user
     * type 100 and entities that fromEntity cannot wrap, and pre-selects any that invitedMembers
     * already holds. Change notifications are off while adding, so the list refreshes once after
     * sorting. A null list leaves the adapter untouched.
     */
    @Override
    public void showMembers(List<Entity> members) {
        synchronized(this) {
            if ( members != null ) {
                adapter.setNotifyOnChange(false);
                adapter.clear();
                for (Entity item : members) {
                    if (item instanceof Member && !((Member) item).isMyself()) {
                        Member m = (Member) item;
                        if (m.getUserType() == 100) {
                            continue;
                        }
                        IndexedItem w = IndexedItem.fromEntity(item);
                        if(w == null) continue;
                        markInvitedItem(item, w);
                        adapter.add(w);
                    }
                }
                adapter.sortAndResetLabels();
                // Callee selection always re-applies the filter, so PHONE mode filtering holds
                // after a rebuild.
                if (isCalleeSelectMode()) {
                    adapter.applyFilter();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Appends to the current rows without clearing them, then sorts. The filter runs whenever
     * there is search text or callee selection is on, so new rows obey the active search.
     */
    @Override
    public void showFirstList(List<Entity> members) {
        synchronized(this) {
            adapter.setNotifyOnChange(false);
            if ( members != null ) {
                for (Entity item : members) {
                    IndexedItem w = IndexedItem.fromEntity(item);
                    if(w == null) continue;
                    adapter.add(w);
                }
                adapter.sortAndResetLabels();
            }
            if ( !TextUtils.isEmpty(adapter.getFilterText()) || isCalleeSelectMode() ) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds nothing from members. It only refreshes the list, and does even that only when members
     * and the adapter are both non-null.
     */
    @Override
    public void showSecondList(List<Entity> members) {
        if (members != null && adapter != null ) {
            if (!TextUtils.isEmpty(adapter.getFilterText()) || isCalleeSelectMode()) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Removes the row for each given entity and re-sorts. The listener is told about the removal
     * afterwards, with the same list even when it is null.
     */
    @Override
    public void showThirdList(List<Entity> members) {
        synchronized(this) {
            if (adapter == null){
                return;
            }
            if (members != null) {
                for (Entity member : members) {
                    adapter.removeItemFor(member);
                }
                adapter.sortAndResetLabels();
            }

            if (!TextUtils.isEmpty(adapter.getFilterText()) || isCalleeSelectMode()) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }

            if (listener != null) {
                listener.onContactsRemoved(members);
            }
        }
    }

    /**
     * Opens a new private chat with exactly one invitee, the contact's email.
     */
    @Override
    public void showMember(DefaultMember contact) {
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email);
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    /**
     * For invite type 15, every adapter row whose Member id matches the item's member takes over
     * the item's selected state. setItemSelected then brings invitedMembers into line with that
     * state.
     */
    @Override
    public void removeItem(IndexedItem item) {
        if (inviteType != INVITE_TYPE_DEFAULT && adapter != null ) {
            if (inviteType == 15) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object itemValue = item.getValue();
                    Object rowValue = adapter.getItem(i).getValue();
                    if (itemValue instanceof Member && rowValue instanceof Member
                            && ((Member) itemValue).getId().equals(((Member) rowValue).getId())) {
                        adapter.getItem(i).setSelected(item.isSelected());
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
        if(item != null)setItemSelected(item.isSelected(), item);
    }

    /**
     * Default target when no listener is set; the arguments are passed through unchanged.
     */
    protected void openContactList(Bundle args) {
        NavigationUtils.pushFragment(getActivity(), ContactListFragment.class, args, true);
    }

    protected void openTeamList(Bundle args) {
        Fragment fragment = Fragment.instantiate(getActivity(), TeamListFragment.class.getName());
        NavigationUtils.pushFragment(getActivity(), fragment, args, true);
    }

    protected void openBusinessDirectory(Bundle args) {
        Fragment fragment = Fragment.instantiate(getActivity(), ContactsListFragment.class.getName());
        NavigationUtils.pushFragment(getActivity(), fragment, args, true);
    }

    /**
     * canModify becomes show_remove_from_contacts, so only DefaultMember rows outside callee
     * selection offer removal. A null contact aborts without navigating.
     */
    private void openMemberProfile(IndexedItem item, boolean canModify) {
        Member contact = item.getContact();
        if (contact == null) {
            return;
        }

        Bundle args = new Bundle();
        TitleSubtitle vo = new TitleSubtitle();
        vo.setTitle(contact.getObjectId());
        vo.setSubtitle(contact.getId());
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("show_remove_from_contacts", canModify);
        if (listener != null) {
            listener.onOpenMemberProfile(args);
        } else {
            NavigationUtils.startStackActivity(
                    getActivity(),
                    FragmentTypes.getActivityClass(8),
                    ContactProfileFragment.class.getName(),
                    args,
                    "member_profile_fragment");
        }
    }

    /**
     * Each argument getter returns its default (default invite type, false or null) when the
     * fragment was created without arguments.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return INVITE_TYPE_DEFAULT;
        }

        return getArguments().getInt("invite_type", INVITE_TYPE_DEFAULT);
    }

    private boolean isDirectMessageMode() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("start_direct_message", false);
    }

    private boolean isCalleeSelectMode() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("select_callee", false);
    }

    private boolean isOrgMemberArg() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("is_org_member", false);
    }

    private String getOrgName() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("org_name");
    }

    /**
     * An empty query removes the invite row and restores the header block, but not in TEAM mode. A
     * non-empty query hides the header block and, with the add-contact flag on, shows the invite
     * row with the query as its title. The invite action is enabled only when the query is a valid
     * email.
     */
    private void onSearchChanged(String query) {
        if ( listView == null ) {
            Log.i(TAG, "mListView is destroyed");
            return; // already destroyed
        }

        // Empty query: the invite row comes out and the header block goes back, unless the TEAM
        // filter is active.
        if ( TextUtils.isEmpty(query) ) {
            if (inviteRow != null && inviteRowAdded) {
                listView.removeHeaderView(inviteRow);
                inviteRowAdded = false;
            }

            if (adapter.getMode() != ContactListAdapter.ListMode.TEAM && headerContainer != null && !headerAttached) {
                listView.addHeaderView(headerContainer);
                headerAttached = true;
            }

        } else {
            if (headerContainer != null && headerAttached) {
                listView.removeHeaderView(headerContainer);
                headerAttached = false;
            }

            // The title and tag are refreshed on every keystroke, so the row and its click handler
            // always use the latest text.
            if (inviteRow != null && FeatureFlags.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView title = (TextView) inviteRow.findViewById(R.id.tv_title);
                title.setText(query);
                TextView inviteText = (TextView) inviteRow.findViewById(R.id.invite_text);
                inviteText.setEnabled(StringUtils.isValidEmail(query));
                inviteText.setTag(query);
                // The click handler is attached only when the row is about to be added, replacing
                // the one from the previous time it was shown.
                if (!inviteRowAdded) {
                    inviteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In invite mode the typed email is added as a selection. Otherwise it
                            // is sent through presenter.addContact.
                            if (isInviteMode()) {
                                inviteFromTag(v);
                            } else {
                                inviteTypedText(v);
                            }
                        }
                    });
                }
                if (!inviteRowAdded) {
                    listView.addHeaderView(inviteRow);
                    inviteRowAdded = true;
                }
            }
        }

        ContactListAdapter currentAdapter = adapter;
        isInviteMode();
    }

    private boolean isInviteMode() {
        return inviteType != INVITE_TYPE_DEFAULT;
    }

    /**
     * Clearing the search text when the tag is non-empty runs onTextChanged with an empty string,
     * which removes the invite row again. The email becomes both name and description of a
     * ContentEntry, wrapped with fromLabel and handed to presenter.selectItem.
     */
    private void inviteFromTag(View v) {
        CharSequence tag = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(tag)) {
            searchEditText.setText("");
        }

        if ( presenter != null ) {
            ContentEntry email = new ContentEntry();
            email.setName(tag.toString());
            email.setDescription(tag.toString());
            IndexedItem<ContentEntry> w = IndexedItem.fromLabel(email);
            presenter.selectItem(w);
        }
    }

    /**
     * Used outside invite mode. An empty tag clears nothing and adds nothing.
     */
    private void inviteTypedText(View v) {
        CharSequence tag = (CharSequence) v.getTag();
        if (!TextUtils.isEmpty(tag)) {
            searchEditText.setText("");
        }

        if (!TextUtils.isEmpty(tag) && presenter != null) {
            presenter.addContact(tag.toString());
        }
    }

    /**
     * The row is flipped first, and its new state decides between presenter.selectItem and
     * presenter.deselectItem. selectedItem keeps the last row that was selected.
     */
    private void toggleSelection(IndexedItem w) {
        // refreshItemChecked has already flipped the state when w.isSelected() is read below.
        refreshItemChecked(w);
        if ( presenter == null ) {
            return;
        }
        if(w.isSelected()) {
            presenter.selectItem(w);
            selectedItem = w;
        } else {
            presenter.deselectItem(w);
        }
    }

    /**
     * Flips the row's selected flag in place and redraws the list. Null input or a missing adapter
     * leaves the state unchanged.
     */
    private void refreshItemChecked(IndexedItem<?> w) {
        if (adapter == null || w == null) {
            return;
        }
        w.setSelected(!w.isSelected());
        adapter.notifyDataSetChanged();
    }

    /**
     * Pre-selects a row when any TitleSubtitle in invitedMembers has this entity's id as its
     * subtitle. Entries of other types never match here.
     */
    private void markInvitedItem(Entity item2, IndexedItem<?> w) {
        if(invitedMembers != null) {
            for(Object obj : invitedMembers) {
                if(obj instanceof TitleSubtitle) { // binder member
                    if(item2.getId().equals(((TitleSubtitle)obj).getSubtitle())) {
                        w.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Deselection removes the first entry matching the value: members by id against a
     * TitleSubtitle subtitle, ContentEntry by description, LabeledItem by label. The loop breaks
     * right after the remove, which avoids a ConcurrentModificationException. Selection appends a
     * TitleSubtitle for a member, or the value itself, without checking for an existing entry.
     * Does nothing unless invitedMembers was restored in onCreate.
     */
    @Override
    public void setItemSelected(boolean isSelected, IndexedItem<?> w) {

        if(invitedMembers != null) {
            if(!isSelected) {
                for (Object obj : invitedMembers) {
                    Object value = w.getValue();
                    if (obj instanceof TitleSubtitle && value instanceof Member) {
                        String id1 = ((Member) value).getId();
                        String id2 = ((TitleSubtitle) obj).getSubtitle();
                        if(id1.equals(id2)) {
                            invitedMembers.remove(obj);
                            break;
                        }
                    } else if (obj instanceof ContentEntry && value instanceof ContentEntry) {
                        String email1 = ((ContentEntry) value).getDescription();
                        String email2 = ((ContentEntry) obj).getDescription();
                        if(email1.equals(email2)) {
                            invitedMembers.remove(obj);
                            break;
                        }
                    } else if (obj instanceof LabeledItem && value instanceof LabeledItem) {
                        String label1 = ((LabeledItem) value).getLabel();
                        String label2 = ((LabeledItem) obj).getLabel();
                        if(label1.equals(label2)) {
                            invitedMembers.remove(obj);
                            break;
                        }
                    }
                }
            } else {
                Object value = w.getValue();
                if( value instanceof Member) { // binder member
                    TitleSubtitle tt = new TitleSubtitle();
                    Member m = (Member)value;
                    tt.setTitle(m.getObjectId());
                    tt.setSubtitle(m.getId());
                    invitedMembers.add(tt);
                } else if(value instanceof ContentEntry || value instanceof LabeledItem) {
                    invitedMembers.add(value);
                }
            }
            // The list is written back under the key onCreate reads from, so a re-created fragment
            // restores the current selection.
            getArguments().remove("extra_invited_members");
            getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
        }
    }

    /**
     * When active and the organisation flag is on, the business row is created if missing and
     * inserted at index 0, so it stays above the other shortcuts. Its logo and title are then
     * refreshed, with an empty org name falling back to Business_Directory. Otherwise the row is
     * taken out of the header block and dropped.
     */
    @Override
    public void setHeaderText(boolean active, String org) {
        if (active && FeatureFlags.getInstance().isEnabled(R.bool.enable_org)) {
            if (businessRow == null && mInflater != null) {
                businessRow = mInflater.inflate(R.layout.item_other_contact_list, null);
                if(headerContainer != null && businessRow != null) {
                    businessRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.hideKeyboard(SdkDelegate.getContext(), v);
                            if (listener != null) {
                                listener.onOpenBusinessDirectory(getArguments());
                            } else {
                                openBusinessDirectory(getArguments());
                            }
                        }
                    });
                    headerContainer.addView(businessRow, 0);
                }
            }
            if (businessRow != null) {
                RoundedImageView iv = (RoundedImageView) businessRow.findViewById(R.id.iv_logo);
                iv.setBackgroundResource(R.drawable.contacts_cell_business);
                TextView tv = (TextView) businessRow.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(org)) {
                    tv.setText(org);
                } else {
                    tv.setText(R.string.Business_Directory);
                }
            }
        } else {
            if (headerContainer != null && businessRow != null) {
                headerContainer.removeView(businessRow);
            }
            businessRow = null;
        }
    }

    @Override
    public void showError(int error) {
    }

    /**
     * Starts a call with no existing Meet, passing the contact as the call peer under
     * call_peer_user.
     */
    @Override
    public void showContact(Member contact) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(contact));
        FragmentTypes.startCall(getContext(), (Meet)null, bundle);
    }

    /**
     * Nothing happens when the meet preconditions check returns a non-null value or the activity
     * is gone. After that the permission helper decides, and only a granted permission reaches
     * presenter.callContact.
     */
    private void startCallWithPermission(final Member contact) {
        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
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
                    presenter.callContact(contact);
                }
            }
        });
    }

    /**
     * An empty email does nothing, an invalid one shows an error dialog, and a valid one goes to
     * presenter.addContact. The keyboard is hidden in all three cases.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if("invite_contacts_dialog".equals(dialog.getTag())) {
            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.edit_email);
            String email = editText.getText().toString();
            if(TextUtils.isEmpty(email)) {

            } else if(!StringUtils.isValidEmail(email)) {
                invalidEmailDialog(email);
            } else {
                if (!TextUtils.isEmpty(email) && presenter != null) {
                    presenter.addContact(email.toString());
                }
            }
            NavigationUtils.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * The custom email field is supplied only for the invite dialog's tag; any other dialog gets
     * null and no custom view.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        if("invite_contacts_dialog".equals(dialog.getTag())) {
            return LayoutInflater.from(getContext()).inflate(R.layout.invite_contacts_by_email, null, false);
        }
        return null;
    }

    /**
     * The fragment is both the custom view source and the button handler. The tag given to
     * showDialog is what getView and onClickPositive compare against.
     */
    private void showInviteByEmailDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setCustomView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "invite_contacts_dialog");
    }

    /**
     * The rejected text is shown inside the message so the user sees what failed.
     */
    private void invalidEmailDialog(String email) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Invite_contacts_with_email_to_start_chat);
        builder.setMessage(getString(
                R.string.Invite_with_invalid_email,
                email));
        builder.setPositiveText(R.string.OK);

        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "invalid_invite_email_dialog");
    }

    /**
     * Appends recent entries marked expanded, without clearing or sorting, and always re-applies
     * the adapter filter afterwards.
     */
    @Override
    public void showRecentList(List<Entity> recent) {
        synchronized(this) {
            adapter.setNotifyOnChange(false);

            if (recent != null) {
                for (Entity item : recent) {
                    IndexedItem w = IndexedItem.fromEntity(item);
                    if(w == null) continue;
                    w.setExpanded(true);
                    adapter.add(w);
                }
            }
            adapter.applyFilter();
        }
    }

    /**
     * A null or empty result removes the bots row from the header block; a non-empty result leaves
     * the header as it is.
     */
    @Override
    public void showSearchResults(List<OrderedItem> results) {
        if (results == null) {
            if (botsRow != null) {
                headerContainer.removeView(botsRow);
            }
            
        } else if (results.size() == 0) {
            if (botsRow != null) {
                headerContainer.removeView(botsRow);
            }
        }
    }

    @Override
    public void showCallError() {
        NavigationUtils.showCallError(getContext());
    }

    public boolean isBotsEnabled() {
        return false;
    }

    /**
     * The bots row goes at the end of headerContainer. A tap sends key_chat_with_bot to the
     * listener, or opens BotListFragment directly when there is none.
     */
    private void addBotsRow() {
        botsRow = mInflater.inflate(R.layout.item_other_contact_list, null);
        RoundedImageView iv = (RoundedImageView) botsRow.findViewById(R.id.iv_logo);
        iv.setBackgroundResource(R.drawable.bot_default_avatar);
        TextView titleView = (TextView) botsRow.findViewById(R.id.tv_title);
        titleView.setText(R.string.Bots);
        botsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("key_chat_with_bot", true);
                if (listener != null) {
                    listener.onOpenBots(args);
                } else {
                    NavigationUtils.startStackActivity(
                            SdkDelegate.getContext(),
                            FragmentTypes.getActivityClass(8),
                            BotListFragment.class.getName(),
                            args
                    );
                }
            }
        });
        headerContainer.addView(botsRow);
    }

    /**
     * The progress HUD text is the localized Connecting string.
     */
    @Override
    public void showConnecting(){
        ProgressHud.show(
                getActivity(),
                SdkDelegate.getLocalizedString(R.string.Connecting));
    }

    /**
     * The same HUD, with the localized Starting string.
     */
    @Override
    public void showStarting(){
        ProgressHud.show(
                getActivity(),
                SdkDelegate.getLocalizedString(R.string.Starting));
    }

    /**
     * Opens the invite screen with no arguments.
     */
    @Override
    public void showInviteDialog(){
        FragmentTypes.openInvite(getContext(), (Bundle)null);
    }

    /**
     * Lets a host screen take over navigation. Each open method receives the bundle the fragment
     * would otherwise have navigated with, and onContactsRemoved gets the entities showThirdList
     * removed.
     */
    public interface ContactsListener {
        void onOpenTeamProfile(Bundle args);
        void onOpenContactList(Bundle args);
        void onOpenMemberProfile(Bundle args);
        void onOpenBusinessDirectory(Bundle args);
        void onOpenTeams(Bundle args);
        void onOpenBots(Bundle args);
        void onContactsRemoved(List<Entity> list);
    }
}
