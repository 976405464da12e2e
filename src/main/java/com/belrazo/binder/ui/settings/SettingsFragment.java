package com.belrazo.binder.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.contract.ReviewProvider;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.home.TabRegistry;
import com.belrazo.binder.ui.home.TabRegistry.TabInfo;
import com.belrazo.binder.ui.list.CellItem;
import com.belrazo.binder.ui.list.SearchableCellAdapter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.search.MyFavoritesFragment;
import com.belrazo.binder.ui.settings.notifications.NotificationSettingsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AlertDialogFragment.DismissListener, AlertDialogFragment.CustomViewProvider,
        ActionBarProvider, ProfileView {
    /**
     * Tag for every Log.i call in this class, including the static reviewOnMarket.
     */
    private static final String TAG = "ad";

    /**
     * Holds section header rows and item rows in insertion order. It is set to null in onDestroy,
     * which is why showEmail checks it before notifying.
     */
    private SearchableCellAdapter adapter;
    /**
     * Created in onCreate and nulled in onDestroy, so it outlives views recreated between
     * onDestroyView and onCreateViewLazy.
     */
    private ProfilePresenter presenter;

    private ListView listView;
    private TextView orgView;
    private TextView nameView;
    private View profileView;
    private MXAvatarImageView avatarView;
    private ImageView copyButton;
    private TextView meetUrlView;
    private View copyrightView;
    private View resendView;
    private LinearLayout headerLayout;
    private TextView generateUrlView;
    private LinearLayout meetRoomView;
    private LinearLayout meetRoomButton;

    /**
     * Only created when the plan row is shown. Otherwise it stays null and showEmail skips the
     * subtitle update.
     */
    private CellItem planItem;

    private CellItem notificationItem;
    /**
     * Kept as a field so its switch listener can write the new state back onto the same row.
     */
    private CellItem vibrateItem;
    /**
     * Looked up once in onCreate and used by rateApp only as a non-null gate. reviewOnMarket looks
     * the provider up again itself.
     */
    private ReviewProvider reviewProvider;
    /**
     * Maps the dynamic item types (11 and up) to overflow tabs. It is rebuilt by addHomeItems and
     * consulted last in onItemClick.
     */
    private HashMap<Integer, TabInfo> itemActions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore saved state
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        // Created in onCreate so it already exists when the rows are built, since
        // canChangePlan is queried there.
        presenter = new ProfilePresenterImpl();
        presenter.attachData(null);

        // Review support is decided once per fragment instance. A null provider makes the rating
        // row do nothing when tapped.
        reviewProvider = AppManager.getInstance().getBinderService();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save state
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        super.setContentView(R.layout.fragment_settings);
        // The header container is built in code and later attached as a non-selectable list header
        // by addListHeader.
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(0,0,0, getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding));
        // Inflated with no parent because it is attached to the list later as a footer view.
        copyrightView = LayoutInflater.from(getContext()).inflate(R.layout.row_copyright, null);

        Member myself = MyProfileInteractorImpl.getInstance().getSettings();
        // A member counts as business here only when settings exist and carry a non-empty email.
        // The resend banner appears only for such a member whose email is unverified.
        boolean isBusiness = myself != null && !TextUtils.isEmpty(myself.getEmail());

        if (isBusiness && !myself.isEmailVerified()) {
            // Inflated against headerLayout without attaching, so it gets that parent's layout
            // params, and then added explicitly.
            resendView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_resend_confirmation, headerLayout, false);
            headerLayout.addView(resendView);
            resendView.findViewById(R.id.btn_resend_confirmation).setOnClickListener(this);
        }

        profileView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_me, headerLayout, false);
        headerLayout.addView(profileView);
        profileView.setOnClickListener(this);

        meetRoomView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_meet_room, headerLayout, false);
        meetRoomButton = (LinearLayout)meetRoomView.findViewById(R.id.meet_room_layout);
        // The feature flag hides only the meet room button. The URL text and copy icon in the same
        // block are still set up below.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
            meetRoomButton.setVisibility(View.GONE);
        }
        meetRoomButton.setOnClickListener(this);
        meetUrlView = (TextView)meetRoomView.findViewById(R.id.tx_meet_url);
        copyButton = (ImageView)meetRoomView.findViewById(R.id.tx_copy);
        copyButton.setOnClickListener(this);

        generateUrlView = (TextView)meetRoomView.findViewById(R.id.tv_generate_url);

        UserBoard personalMeetBoard = MyProfileInteractorImpl.getInstance().getOwner();
        // Initial state when an owner board exists: URL and copy icon shown, generate hint hidden,
        // and the reverse when none exists. showPersonalRoomId later recomputes the same three
        // views from the URL.
        meetUrlView.setVisibility(personalMeetBoard != null ? View.VISIBLE : View.GONE);
        copyButton.setVisibility(personalMeetBoard != null ? View.VISIBLE : View.GONE);
        generateUrlView.setVisibility(personalMeetBoard != null ? View.GONE : View.VISIBLE);

        headerLayout.addView(meetRoomView);

        initHeaderViews();
    }

    /**
     * Order matters here. Header views are looked up before the presenter is attached so its
     * callbacks can reach them. Rows are added in section order, and header and footer are added
     * before setAdapter, which older ListView versions require.
     */
    private void initHeaderViews() {
        avatarView = (MXAvatarImageView) profileView.findViewById(R.id.iv_avatar);
        nameView = (TextView) profileView.findViewById(R.id.tv_name);
        orgView = (TextView) profileView.findViewById(R.id.tv_org);

        TextView versionView = (TextView) copyrightView.findViewById(R.id.tv_version);
        versionView.setText(getVersionText());
        versionView.setVisibility(MeetState.isVideoEnabled() ? View.GONE : View.VISIBLE);

        TextView copyrightTextView = (TextView)copyrightView.findViewById(R.id.tv_copyright);
        copyrightTextView.setText(getCopyrightText());
        copyrightTextView.setVisibility(MeetState.isShareEnabled() ? View.GONE : View.VISIBLE);

        // setup the list view
        listView = (ListView) super.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // A fresh adapter is created each time the view is built, so rows are never carried over
        // from a previous view.
        adapter = new UsageAdapter(getActivity());

        addHomeItems();
        addAccountItems();
        addOtherItems();
        addLogoutItem();
        addListHeader();
        addListFooter();

        listView.setAdapter(adapter);

        // Attached last so any immediate show* callback finds the list, adapter and header views
        // already in place.
        if (presenter != null) {
            presenter.attachView(this);
        }

    }


    /**
     * Adds the Settings section header directly, then notifications, vibrate, optional
     * change-password and optional plan rows, and gives them group positions together.
     */
    private void addAccountItems() {
        List<CellItem> accountItems = new ArrayList<>();

        // The plan row is shown only when invite mode is off and the plan-information flag is on.
        boolean showPlan = !MeetState.isInviteEnabled() && FeatureFlags.getInstance().isEnabled(R.bool.enable_plan_information);

        // Section headers go straight into the adapter, bypassing addItemsWithPositions, so they
        // get no position code.
        CellItem headerItem = new CellItem(SdkDelegate.getString(R.string.Settings));
        adapter.add(headerItem);

        notificationItem = new CellItem(null, null, getString(R.string.Notifications), null, -1);

        notificationItem.setIconResId(R.drawable.setting_notification);
        // Type 6 routes to openSettingsPage in onItemClick.
        notificationItem.setItemType(6);
        notificationItem.setLevel(R.dimen.profile_cell_padding);
        notificationItem.setShowArrow(true);
        accountItems.add(notificationItem);

        vibrateItem = new CellItem(null, null, getString(R.string.FR_Vibrate), null, -1);
        vibrateItem.setIconResId(R.drawable.setting_vibrate);
        vibrateItem.setLevel(R.dimen.profile_cell_padding);
        vibrateItem.setShowArrow(false);
        vibrateItem.setAccessory(CellItem.AccessoryType.Switch);
        // Defaults to on when no value has been stored under KEY_VIBRATE yet.
        vibrateItem.setChecked(ConfigPrefs.getBoolean("KEY_VIBRATE", true));
        // Toggling persists the new value immediately and mirrors it into the row, so a rebind
        // shows the same state.
        vibrateItem.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigPrefs.putBoolean("KEY_VIBRATE", isChecked);
                vibrateItem.setChecked(isChecked);
            }
        });
        accountItems.add(vibrateItem);

        // Depends on the presenter created in onCreate. Type 7 is dispatched to openMeetFragment,
        // which opens ChangePasswordFragment.
        if(null != presenter && presenter.canChangePlan()) {
            CellItem changePasswordItem = new CellItem(null, null, getString(R.string.Change_Password), null, -1);
            changePasswordItem.setItemType(7);
            changePasswordItem.setLevel(R.dimen.profile_cell_padding);
            changePasswordItem.setIconResId(R.drawable.setting_key);
            changePasswordItem.setShowArrow(true);
            accountItems.add(changePasswordItem);
        }

        if (showPlan) {
            String planName = getString(R.string.Plan);
            planItem = new CellItem(null, null, planName, null, -1);
            planItem.setIconResId(R.drawable.setting_plan);
            // Type 1 is dispatched to openUserGuide, which navigates to billing.
            planItem.setItemType(1);
            planItem.setLevel(R.dimen.profile_cell_padding);
            planItem.setShowArrow(true);
            accountItems.add(planItem);
        }

        // With all four rows present, the positions come out as 0, 2, 2, 1.
        addItemsWithPositions(accountItems);
    }

    private void addHomeItems() {
        //Home
        itemActions.clear();
        if (!AppUtils.isEmbeddedMode(getContext())) {
            List<TabInfo> tabInfoList = TabRegistry.getInstance().getOverflowTabs();
            // Sorted in place, which requires TabInfo to be Comparable.
            Collections.sort(tabInfoList);
            int index = 0;
            for (TabInfo tabInfo : tabInfoList) {
                // home item types start at 11
                int id = index + 11;
                // A single tab gets isFirst false and isLast true, so addHomeItem gives it
                // position 1, the same as a sole grouped item. With three tabs the flags are
                // (true, false), (false, false), (false, true), giving positions 0, 2 and 1.
                boolean isFirst = tabInfoList.size() != 1 && index == 0;
                boolean isLast = index == tabInfoList.size() - 1;
                addHomeItem(tabInfo, id, isFirst, isLast);
                itemActions.put(id, tabInfo);
                index++;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the presenter here rather than in onDestroyView keeps it alive across view
        // recreation.
        adapter = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void showUserInfo(Member user) {
        // Captured as finals so the anonymous callback can build initials from them.
        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();

        if (avatarView != null) {
            // Avatar updates arrive through this callback. A string property sets the picture with
            // initials, an int property falls back to initials only, and long changes are ignored.
            user.uploadPicture(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String key, String newValue) {
                    avatarView.setAvatar(newValue, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onIntPropertyChanged(String key, int newValue, String oldValue) {
                  avatarView.setAvatar(null, NameUtils.getInitials(firstName, lastName));
                }

                @Override
                public void onLongPropertyChanged(String key, long newValue, long oldValue) {
                }
            });
        }
        if (nameView != null) {
            nameView.setText(user.getFullName());
        }

        // Refreshes the org and title line from the same member.
        showPlanInfo(user);
    }

    @Override
    public void showPlanInfo(Member user) {

        // Returns early when detached, since no header views should be touched then.
        if (getActivity() == null) {
            return;
        }

        // The org label comes from the owner id, and the title from the member.
        String org = MyProfileInteractorImpl.getInstance().getOwnerId();
        String title = user.getTitle();

        if (orgView != null) {
            // The line is hidden when both parts are empty. With title Lead and org Ops it reads
            // "Lead | Ops", and with only one part present it shows just that part.
            if (TextUtils.isEmpty(org) && TextUtils.isEmpty(title)) {
                orgView.setVisibility(View.GONE);
            } else {
                String text = "";
                if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(title)) {
                    text = String.format("%s | %s", title, org);
                } else if (!TextUtils.isEmpty(org)) {
                    text = String.format("%s", org);
                } else if (!TextUtils.isEmpty(title)) {
                    text = String.format("%s", title);
                }
                orgView.setText(text);
                orgView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Tag email_empty_dialog ties this dialog to getView, which inflates dialog_with_edit, and to
     * onClickPositive, which reads the entered email. Cancel has text only and no listener.
     */
    @Override
    public void showEmailInput() {
        // build a dialog
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setCustomView(this);
        builder.setTitle(R.string.Enter_Email);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeText(R.string.Cancel);

        // create a dialog
        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "email_empty_dialog");
    }

    /**
     * Maps the account type to a plan subtitle: two fixed identifiers get their own labels and any
     * other value gets the pro label. The argument must be non-null, because a Java string switch
     * calls hashCode on it.
     */
    @Override
    public void showEmail(String email) {
        Log.i(TAG, "setAccountType(), businessType={}", email);
        if (planItem != null) {
            switch (email) {
                case "belrazo-business-free":
                    planItem.setSubtitle(getString(R.string.business_free));
                    break;
                case "belrazo-business-single":
                    planItem.setSubtitle(getString(R.string.individual_free));
                    break;
                default:
                    planItem.setSubtitle(getString(R.string.business_pro));
                    break;
            }
        }
        // Redraws the list so a changed plan subtitle becomes visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag set when the dialog was shown decides which branch runs.
        String tag = dialog.getTag();
        // we clicked 'OK'
        if ("email_empty_dialog".equals(tag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            Log.i(TAG, "onClickPositive(), email={}", name);
            // Empty input is ignored, and no update is sent then.
            if (!TextUtils.isEmpty(name) && presenter != null) {
                presenter.updateEmail(name);
            }
        } else if ("logout_confirm".equals(tag)) {
            // logout checks for a running meet again at confirm time, so a meet started while the
            // dialog was open still blocks logout.
            logout();
        } else if ("create_personal_url_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getContentView().findViewById(R.id.editText);
            String name = editText.getText().toString();
            Log.i(TAG, "onClickPositive(), newAlias={}", name);
            if (!TextUtils.isEmpty(name)) {
                try {
                    // URL-encodes the trimmed alias, then turns the encoder's + for spaces into
                    // %20 and restores ~. For example "my room~" becomes my+room%7E and then
                    // my%20room~. A typed + would already be %2B, so the replacement does not
                    // touch it.
                    name = URLEncoder.encode(name.trim(), "UTF-8");
                    name = name.replaceAll("[+]", "%20");
                    name = name.replaceAll("%7E", "~");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The alias is sent even when empty, in which case it stays unencoded.
            if (presenter != null) {
                presenter.updateUserAlias(name);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("email_empty_dialog".equals(tag)) {
            return getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        } else if ("create_personal_url_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_edit_personal_url, null);
            TextView tvDomain = (TextView)view.findViewById(R.id.personal_url_domain);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            // Limits the alias to ASCII letters, digits, hyphen, dot and underscore.
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // This tests whether the whole inserted text is a substring of the allowed
                    // characters. A single allowed character or a contiguous run such as abc
                    // passes unchanged, and an empty source, as for a deletion, also passes.
                    if ("-.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz".contains(source)) {
                        return source;
                    } else {
                        // Multi-character input such as a paste is filtered one character at a
                        // time. For example "a b!" keeps only a and b and becomes "ab".
                        if (source.length() > 1) {
                            final String[] sources = source.toString().split("");
                            StringBuffer filter = new StringBuffer();
                            if (null != sources) {
                                for (int i = 0; i < sources.length; i++) {
                                    if ("-.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz".contains(sources[i])) {
                                        filter.append(sources[i]);
                                    } else {
                                        continue;
                                    }
                                }
                                return filter.toString();
                            } else {
                                return "";
                            }
                        } else {
                            // A single disallowed character is replaced by nothing, so the
                            // keystroke is dropped.
                            return "";
                        }
                    }
                }
            };
            editText.setFilters(new InputFilter[]{filter});
            try {
                // The domain label reads "<website domain>/room/<decoded email>/", followed by the
                // editable alias field.
                tvDomain.setText(String.format("%s/room/%s/", presenter.getWebsiteDomain(), URLDecoder.decode(presenter.getEmail(), "UTF-8")));
                // Prefills the field with the decoded current value and puts the cursor at its
                // end. setText also runs through the filter above.
                if (!TextUtils.isEmpty(presenter.getPhone())) {
                    editText.setText(URLDecoder.decode(presenter.getPhone(), "UTF-8"));
                    editText.setSelection(URLDecoder.decode(presenter.getPhone(), "UTF-8").length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        } else {
            return super.getView(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches so the presenter stops calling into views that are being destroyed. The view is
        // attached again in initHeaderViews when it is rebuilt.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_resend_confirmation) {
            resendConfirmation();
        } else if (id == R.id.rl_profile_me) {
            openProfileFragment();
        } else if (id == R.id.tx_copy) {
            // Copies the presenter's display name, not the text shown in the URL view.
            ClipboardUtils.copyText(getActivity(), presenter.getDisplayName());
        } else if (id == R.id.meet_room_layout) {
            // With an owner board, a non-empty title and a room id, this opens the URL editor.
            // With no board, it creates a room named from the user's full name. A board that lacks
            // a title or room id does nothing.
            UserBoard userBoard = MyProfileInteractorImpl.getInstance().getOwner();
            if (userBoard != null && !TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getTitle()) && !TextUtils.isEmpty(presenter.getPersonalRoomId())) {
                showPersonalUrlDialog();
            } else if (userBoard == null) {
                presenter.createPersonalRoom(SdkDelegate.getFormattedString(R.string.x_personal_meet_room,  new Object[] {MyProfileInteractorImpl.getInstance().getSettings().getFullName()}));
            }
        }
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the personal URL dialog hides the soft keyboard, which its EditText brought up.
        if ("create_personal_url_dlg".equals(tag)) {
            NavigationUtils.hideKeyboard(getActivity());
        }
    }


    /**
     * Unlike the email dialog, this one registers a negative listener and a dismiss listener. Its
     * tag also routes getView, onClickPositive and onDismissed.
     */
    private void showPersonalUrlDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Title_create_personal_url);
        builder.setMessage(R.string.Msg_enter_personal_url);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setDismissListener(this);
        builder.setCustomView(this);
        AlertDialogFragment dialog = builder.build();
        super.showDialog(dialog, "create_personal_url_dlg");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer was added as selectable with null data, so tapping it yields null here and
        // returns. The header was added as non-selectable, so it sends no click.
        CellItem item = (CellItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Fixed types: 1 billing, 2 support URL, 3 help dialog, 4 rating, 5 logout confirm, 6
        // notification settings, 7 change password, 8 mentions, 9 favorites. Anything else is
        // looked up among the tab ids.
        int itemType = item.getItemType();
        if (itemType == 3) {
            showHelpDialog();
        } else if (itemType == 4) {
           rateApp();
        } else if (itemType == 2) {
            openSupportUrl();
        } else if (itemType == 5) {
            showLogoutConfirm();
        } else if (itemType == 1) {
            openUserGuide();
        } else if (itemType == 8) {
            openMentions();
        } else if(itemType == 9) {
            openFavorites();
        } else if (itemType == 6) {
            openSettingsPage();
        } else if (itemType == 7) {
            openMeetFragment();
        } else if (itemActions.containsKey(itemType)) {
            // Runs the tab's action with the fragment context and a null argument.
            itemActions.get(itemType).getAction().execute(getContext(), null);
        }
    }

    private void openMeetFragment() {
        // Opening the screen is refused with a toast while a meet is in progress.
        if(MeetManager.isMeetInProgress()) {
            NavigationUtils.showLongToast(getContext(), R.string.There_is_a_Meet_in_progress);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("backStackEnabled", true);
        // Tablets push the fragment into the current activity, while phones start a separate stack
        // activity. Both receive backStackEnabled set to true.
        if(AppUtils.isTablet(getContext())) {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            NavigationUtils.pushFragment(getActivity(), fragment, bundle, true);
        } else {
            NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), ChangePasswordFragment.class, bundle);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean withBackAffordance) {
        // Sets the More title, hides the left button and shows an enabled Close text button on the
        // right.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string._More);
                actionBar.hideLeftButton();
                actionBar.showRightTextButton(R.string.Close);
                actionBar.setRightButtonEnabled(true);
            }
        };
    }

    /**
     * Produces "<product name> <Version label> <versionName> (<versionCode>)", for example a
     * version name of 1.2 and code 34 end in "1.2 (34)".
     */
    private String getVersionText() {
        StringBuffer versionString = new StringBuffer();
        versionString.append(SdkDelegate.getString(R.string.production_name));
        versionString.append(" ");
        versionString.append(SdkDelegate.getString(R.string.Version));
        versionString.append(" ");
        versionString.append(SdkDelegate.getInstance().getVersionProvider().getVersionProvider().getVersionName());
        versionString.append(
                String.format(" (%d)", SdkDelegate.getInstance().getVersionProvider().getVersionProvider().getVersionCode()));
        return versionString.toString();
    }

    private String getCopyrightText() {
        StringBuffer copyrightString = new StringBuffer();
        copyrightString.append(SdkDelegate.getString(R.string.Copyright));
        copyrightString.append("\u00a9");
        copyrightString.append("2019");
        copyrightString.append(" ");
        copyrightString.append(SdkDelegate.getString(R.string.company_name));
        copyrightString.append(" ");
        copyrightString.append(SdkDelegate.getString(R.string.All_rights_reserved));
        return copyrightString.toString();
    }

    /**
     * The logout_confirm tag sends the positive button to onClickPositive. Cancel has text only.
     */
    public void showLogoutConfirm() {
        // build a dialog
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Are_you_sure_you_want_to_Logout));
        builder.setPositiveButton(R.string.Logout, this);
        builder.setNegativeText(R.string.Cancel);

        // show the dialog
        builder.show(getFragmentManager(), "logout_confirm");
    }

    private void logout() {
        if(MeetManager.isMeetInProgress()) {
            NavigationUtils.showLongToast(getContext(), R.string.There_is_a_Meet_in_progress);
            return;
        }
        if (presenter != null) {
            presenter.logout();
        }
    }

    private void openUserGuide() {
        // Plan rows (type 1) land here and open billing.
        Navigator.navigateToBilling(getContext());
    }

    private void resendConfirmation() {
        if (presenter != null) {
            presenter.sendVerification();
        }
    }

    private void rateApp() {
        // reviewOnMarket fetches the intent itself. This check only skips the call when no
        // provider was found in onCreate.
        if (reviewProvider != null) {
            reviewOnMarket(getContext());
        }
    }

    private void showHelpDialog() {
        final ArrayAdapter adapter;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Help_Support);
        // Keys 1 to 3 are option ids, and Help Center and Submit Feedback appear only when their
        // flags allow.
        SparseIntArray items = new SparseIntArray();
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_help_center)) {
            items.put(1, R.string.Help_Center);
        }
        items.put(2, R.string.Contact_Support);
        if(CoverLoader.getInstance().isFeedbackEnabled()) {
            items.put(3, R.string.Submit_Feedback);
        }
        adapter = AppUtils.createSingleChoiceAdapter(getActivity(), items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch works on the option id rather than the row index, so rows still map
                // correctly when earlier options are skipped, provided getItemId returns the
                // SparseIntArray key.
                int id = (int) adapter.getItemId(which);
                switch (id) {
                    case 1:
                        // Help Center opens the same support URL as a type 2 row.
                        openSupportUrl();
                        break;
                    case 2:
                        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), ContactSupportFragment.class, null);
                        break;
                    case 3:
                        NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), FeedbackFragment.class, null);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    private void openSupportUrl() {
        URL supportUrl = null;
        try {
            // A malformed support_url string is printed and nothing is opened.
            supportUrl = new URL(SdkDelegate.getString(R.string.support_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (supportUrl != null) {
            // The URL is opened with the application context, not the activity.
            NavigationUtils.openUrl(SdkDelegate.getInstance().getApplication(), supportUrl);
        }
    }

    private void openProfileFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("backStackEnabled", true);
        // Same tablet-versus-phone split as openMeetFragment, here for ProfileFragment.
        if(AppUtils.isTablet(getContext())) {
            ProfileFragment profile = new ProfileFragment();
            NavigationUtils.pushFragment(getActivity(), profile, bundle, true);
        } else {
            NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), ProfileFragment.class, bundle);
        }
    }

    private void addListHeader() {
        // Registered as non-selectable with LIST_HEADER as its data, so header taps never reach
        // onItemClick.
        listView.addHeaderView(headerLayout,"LIST_HEADER", false);
    }

    private void addListFooter() {
        // Added with null data and selectable, which is why onItemClick returns early on a null
        // item.
        listView.addFooterView(copyrightView);
    }

    /**
     * Maps the divider flags to position codes: both flags give 4, top only gives 0, bottom only
     * gives 1, and neither gives 2.
     */
    private void addHomeItem(TabInfo tabInfo, int itemType, boolean hasTopDivider, boolean hasBottomDivider) {
        int itemPos;
        if (hasTopDivider) {
            itemPos = hasBottomDivider ? 4 : 0;
        } else {
            itemPos = hasBottomDivider ? 1 : 2;
        }
        // The tab title is a CharSequence and is flattened to a String for the row.
        CellItem item = new CellItem(null, null, tabInfo.getTitle().toString(),
                null, itemPos);
        item.setIconResId(tabInfo.getSettingsIconRes());
        item.setItemType(itemType);
        item.setLevel(R.dimen.profile_cell_padding);
        item.setShowArrow(true);
        adapter.add(item);
    }

    /**
     * The rating row comes before help. Two rows get positions 0 and 1, one row gets 1, and none
     * leaves just the Other header.
     */
    private void addOtherItems() {
        List<CellItem> otherItems = new ArrayList<>();
        CellItem headerItem = new CellItem(SdkDelegate.getString(R.string.Other));
        adapter.add(headerItem);

        // help and support
        boolean showHelpSupport = FeatureFlags.getInstance().isEnabled(R.bool.enable_help_support);
        // Rating needs both the cover loader's review switch and the review option flag.
        boolean showRating = CoverLoader.getInstance().isReviewEnabled() && FeatureFlags.getInstance().isEnabled(R.bool.enable_review_option);
        if (showRating) {
            String rateTips = getString(R.string.Review_Belrazo_on_App_Store);
            CellItem ratingItem = new CellItem(null, null, rateTips, null, -1);
            ratingItem.setItemType(4);
            ratingItem.setLevel(R.dimen.profile_cell_padding);
            otherItems.add(ratingItem);
        }

        if (showHelpSupport) {
            String helpSupport = getString(R.string.Help_Support);
            CellItem faqItem = new CellItem(null, null, helpSupport, null, -1);
            faqItem.setItemType(3);
            faqItem.setLevel(R.dimen.profile_cell_padding);
            otherItems.add(faqItem);
        }

        addItemsWithPositions(otherItems);
    }

    private void addLogoutItem() {

        String text = getString(R.string.Log_Out);
        // Position 4 is set directly, because logout stands alone and not in a group.
        CellItem logoutItem = new CellItem(null, null, text, null, 4);
        // Opaque red in ARGB form.
        logoutItem.setTextColor(0xFFFF0000);
        logoutItem.setItemType(5);
        logoutItem.setGravity(Gravity.CENTER);
        logoutItem.setShowArrow(false);
        logoutItem.setLevel(R.dimen.profile_cell_padding);

        adapter.add(logoutItem);
    }

    @Override
    public void showUpgradeDialog() {
        // Shows the Meet_In_Progress message through the SDK's context instead of the activity.
        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Meet_In_Progress), null);
    }

    @Override
    public void showLogoutPrompt() {
        // Drops the resend-confirmation banner when the presenter asks, if it was ever added.
        if (resendView != null) {
            headerLayout.removeView(resendView);
        }
    }

    @Override
    public void finishView() {
        NavigationUtils.showLongToast(getContext(), R.string.Send_successfully);
    }

    @Override
    public void showPersonalRoomId(String url) {
        // An empty or null URL hides the URL and copy icon and shows the generate hint instead.
        boolean visible = !TextUtils.isEmpty(url);
        if (meetUrlView != null) {
            if (visible) {
                // The raw URL is kept as the view's tag, apart from the formatted text.
                meetUrlView.setTag(url);
                String text = null;
                Uri uri = null;
                try {
                    if (TextUtils.isEmpty(presenter.getPhone())) {
                        uri = Uri.parse(url);
                        text = "<font color='#C7C7CD'>" + url.substring(0, url.indexOf(uri.getLastPathSegment())) + "</font>" + uri.getLastPathSegment();
                    } else {
                        // With an alias value, the grey prefix is rebuilt from domain and decoded
                        // email, matching the dialog label, and the decoded alias is appended.
                        text = "<font color='#C7C7CD'>" + String.format("%s/room/%s/", presenter.getWebsiteDomain(), URLDecoder.decode(presenter.getEmail(), "UTF-8")) + "</font>" + URLDecoder.decode(presenter.getPhone(), "UTF-8");
                    }
                    meetUrlView.setText(Html.fromHtml(text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            meetUrlView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (copyButton != null) {
            copyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if(generateUrlView != null) {

            generateUrlView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showAlias(String alias) {
        // Only logs the alias, and nothing on screen changes.
        Log.i(TAG, "showUnits() called with: units = {}", alias);
    }

    /**
     * Static so it can run with any context. It starts the provider's review intent only when both
     * context and intent exist, and a missing handler activity is printed.
     */
    public static void reviewOnMarket(Context context) {
        Log.i(TAG, "reviewOnMarket: context={}", context);
        Intent intent = null;
        ReviewProvider reviewProvider = AppManager.getInstance().getBinderService();
        if (reviewProvider != null) {
            intent = reviewProvider.getReviewIntent();
        }
        Log.i(TAG, "reviewOnMarket: intent={}", intent);
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

    }
    /**
     * Passes the current user's id and object id, wrapped by Parceler under the entity key, to the
     * mentions screen.
     */
    protected void openMentions() {
        Member user = MyProfileInteractorImpl.getInstance().getSettings();
        Bundle bundle = new Bundle();
        ContactItemVo vo = new ContactItemVo();
        vo.setId(user.getId());
        vo.setObjectId(user.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(vo));
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, MentionsFragment.class, bundle);
    }

    /**
     * Builds the same entity bundle as openMentions and differs only in the target fragment.
     */
    protected void openFavorites() {
        Member user = MyProfileInteractorImpl.getInstance().getSettings();
        Bundle bundle = new Bundle();
        ContactItemVo vo = new ContactItemVo();
        vo.setId(user.getId());
        vo.setObjectId(user.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(vo));
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, MyFavoritesFragment.class, bundle);
    }

    private void openSettingsPage() {
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class,
                NotificationSettingsFragment.class, null);
    }

    /**
     * Intentionally empty, and audio auto-join has no effect on this screen.
     */
    @Override
    public void setAudioAutoJoin(boolean joinAudio) {

    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // Re-renders the room URL on every resume, so changes made in other screens show when the
        // user returns.
        if (presenter != null) {
            showPersonalRoomId(presenter.getPersonalRoomId());
        }
    }

    /**
     * Position codes for a grouped run: a sole item gets 1, the first gets 0, the last gets 1 and
     * middle items get 2. An empty list adds nothing.
     */
    private void addItemsWithPositions(List<CellItem> items) {
        if (items.size() > 0) {
            if (items.size() == 1) {
                items.get(0).setPosition(1);
                adapter.add(items.get(0));
            } else {
                for (int i = 0; i < items.size(); i++) {
                    CellItem item = items.get(i);
                    if (i == 0) {
                        item.setPosition(0);
                    } else if (i == (items.size() - 1)) {
                        item.setPosition(1);
                    } else {
                        item.setPosition(2);
                    }
                    adapter.add(item);
                }
            }
        }
    }
}
