/*
 * Displays the current user's profile read-only: avatar, name, title line, email, up to three
 * phone numbers and the user's units. onCreate creates a ReadOnlyProfilePresenter and gives it its
 * data, and onViewCreated binds every widget before attaching the fragment. After that, the
 * presenter pushes the profile and units and redraws on change events. Each phone row gets a
 * long-press Copy menu whose item id selects which number onContextItemSelected copies to the
 * clipboard. The onClick handler either closes the screen or opens the profile editor.
 */
package com.belrazo.binder.ui.settings;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

public class ProfileFragment extends PresenterFragment<ProfileContract.ProfilePresenter>
        implements
        View.OnClickListener,
        ActionBarProvider,
        ProfileContract.ProfileView {
    private static final String TAG = "u";

    private MXAvatarImageView avatarView;
    private ImageView bigAvatarView;
    private TextView nameText;
    private TextView orgText;
    private TextView emailText;
    private TextView phoneText;
    private View phoneHolder;
    private TextView workPhoneText;
    private View workPhoneHolder;
    private TextView extPhoneText;
    private View extPhoneHolder;
    private View unitsHolder;
    private TextView unitsText;
    /**
     * The presenter that drives this view; it is created in onCreate and attached at the end of
     * onViewCreated.
     */
    private ProfileContract.ProfilePresenter profilePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profilePresenter = new ReadOnlyProfilePresenter();
        // attachData gives the presenter the interactor that attachView later dereferences, so it
        // must run before onViewCreated.
        profilePresenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) view.findViewById(R.id.iv_big_avatar);
        bigAvatarView.setImageDrawable(
                new ColorDrawable(BrandingManager.getInstance().getBrandingColor()));
        nameText = (TextView) view.findViewById(R.id.tv_name);
        orgText = (TextView) view.findViewById(R.id.tv_org);
        emailText = (TextView) view.findViewById(R.id.tv_email);
        phoneHolder = view.findViewById(R.id.phone_holder);
        // The ids 101, 102 and 103 passed here are the menu item ids that onContextItemSelected
        // switches on, so each must stay unique and match its copy case.
        registerContextMenu(phoneHolder, 101);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        workPhoneHolder = view.findViewById(R.id.work_phone_holder);
        // The work and extension rows start hidden; showProfile makes each one visible only when
        // its matching number is non-empty.
        workPhoneHolder.setVisibility(View.GONE);
        registerContextMenu(workPhoneHolder, 102);
        workPhoneText = (TextView) view.findViewById(R.id.tv_work_phone);
        extPhoneHolder = view.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setVisibility(View.GONE);
        unitsHolder = view.findViewById(R.id.units_holder);
        unitsText = (TextView) view.findViewById(R.id.tv_units);
        registerContextMenu(extPhoneHolder, 103);
        extPhoneText = (TextView) view.findViewById(R.id.tv_ext_phone);
        // Attach last, because attachView immediately calls showProfile and showUnits, which need
        // every view above bound.
        profilePresenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // In a two-pane layout Back only pops this fragment; in a single pane it finishes the
            // activity.
            if (AppUtils.isTwoPanes(getContext())) {
                NavigationUtils.popFragment(getActivity());
            } else {
                NavigationUtils.finishActivity(getActivity());
            }
        } else if (id == R.id.btn_right_text) {
            openEditProfile();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each case copies the text as currently displayed in its row, not a fresh read from
            // the profile.
            case 101:
                if (phoneText != null) {
                    ClipboardUtils.copyText(getContext(), phoneText.getText());
                }
                break;
            case 102:
                if (workPhoneText != null) {
                    ClipboardUtils.copyText(getContext(), workPhoneText.getText());
                }
                break;
            case 103:
                if (extPhoneText != null) {
                    ClipboardUtils.copyText(getContext(), extPhoneText.getText());
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Returning true after a copy marks the selection as handled.
        return true;
    }

    private void openEditProfile() {
        Bundle bundle = new Bundle();
        // Opens the editor in a new stack activity with its back stack turned off; FragmentTypes
        // supplies the activity class.
        bundle.putBoolean("backStackEnabled", false);
        NavigationUtils.startStackActivityWithFragment(
                getActivity(),
                FragmentTypes.getActivityClass(8),
                ProfileEditorFragment.class,
                bundle);
    }

    @Override
    public void showProfile(OrgUser userProfile) {
        final String firstName = userProfile.getFirstName();
        final String lastName = userProfile.getLastName();
        if (avatarView != null) {
            // The picture is delivered through this callback rather than returned. firstName and
            // lastName are captured as finals so the callback can build initials from them.
            userProfile.uploadPicture2x(new Entity.PropertyCallback() {
                @Override
                public void onStringPropertyChanged(String prop, String value) {
                    // getActivity() is null once the fragment is detached, so a late callback then
                    // leaves the widgets untouched.
                    if (getActivity() != null) {
                        avatarView.setAvatar(value,
                                NameUtils.getInitials(firstName, lastName));
                        // An empty value leaves the branding-colour fill in place; a non-empty one
                        // clears the background and loads the picture from its URI.
                        if (!TextUtils.isEmpty(value)) {
                            bigAvatarView.setBackgroundDrawable(null);
                            bigAvatarView.setImageURI(Uri.parse(value));
                        }
                    }
                }

                @Override
                public void onLongPropertyChanged(String prop, long oldValue, long value) {

                }

                @Override
                public void onIntPropertyChanged(String prop, int oldValue, String value) {
                    if (getActivity() != null) {
                        avatarView.setAvatar(null,
                                NameUtils.getInitials(firstName, lastName));
                    }
                }
            });
        }
        if (nameText != null) {
            nameText.setText(userProfile.getFullName());
        }
        // The title line is built from the same profile, so it refreshes together with the rest
        // every time showProfile runs.
        showUserTitle(userProfile);
        if (emailText != null) {
            emailText.setText(userProfile.getEmail());
        }

        // Each phone row follows the same rule: a non-empty number makes the row visible and sets
        // its text, while an empty or null number hides the whole row so no blank label is left.
        if (phoneHolder != null && phoneText != null) {
            String phoneNumber = userProfile.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneHolder.setVisibility(View.VISIBLE);
                phoneText.setText(phoneNumber);
            } else {
                phoneHolder.setVisibility(View.GONE);
            }
        }

        if (workPhoneHolder != null && workPhoneText != null) {
            String workPhoneNumber = userProfile.getWorkPhoneNumber();
            if (!TextUtils.isEmpty(workPhoneNumber)) {
                workPhoneHolder.setVisibility(View.VISIBLE);
                workPhoneText.setText(workPhoneNumber);
            } else {
                workPhoneHolder.setVisibility(View.GONE);
            }
        }

        if (extPhoneHolder != null && extPhoneText != null) {
            String extPhoneNumber = userProfile.getExtensionPhoneNumber();
            if (!TextUtils.isEmpty(extPhoneNumber)) {
                extPhoneHolder.setVisibility(View.VISIBLE);
                extPhoneText.setText(extPhoneNumber);
            } else {
                extPhoneHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showUnits(String units) {
        Log.i(TAG, "showUnits() called with: units = {}", units);
        // An empty units string leaves the row's visibility unchanged rather than hiding it, so a
        // row shown earlier keeps its old text.
        if (!TextUtils.isEmpty(units)) {
            unitsHolder.setVisibility(View.VISIBLE);
            if (unitsText != null) {
                unitsText.setText(units);
            }
        }
    }

    @Override
    public void showUserTitle(Member member) {
        // Presenter listeners can call this after the fragment has left its activity; returning
        // early then avoids touching any views.
        if (getActivity() == null) {
            return;
        }
        // orgTitle is the interactor's owner id, read from the shared instance rather than from
        // the member passed in.
        String orgTitle = MyProfileInteractorImpl.getInstance().getOwnerId();
        String userTitle = member.getTitle();

        if (orgText != null) {
            // For example, userTitle Manager and orgTitle Sales give Manager | Sales. If only one
            // is non-empty, that value is shown alone, and if both are empty the line is hidden.
            if (TextUtils.isEmpty(orgTitle) && TextUtils.isEmpty(userTitle)) {
                orgText.setVisibility(View.GONE);
            } else {
                String title;
                if (!TextUtils.isEmpty(orgTitle) && !TextUtils.isEmpty(userTitle)) {
                    title = String.format("%s | %s", userTitle, orgTitle);
                } else if (!TextUtils.isEmpty(orgTitle)) {
                    title = String.format("%s", orgTitle);
                } else {
                    title = String.format("%s", userTitle);
                }
                orgText.setText(title);
                orgText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean fullScreenMode) {
        return new ActionBarConfig() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.showLeftTextButton(R.string.Back);
                actionBarView.showRightTextButton(R.string.Edit);
            }
        };
    }

    private void registerContextMenu(View view, final int menuId) {
        // The listener adds a single Copy item whose id is menuId, which is how
        // onContextItemSelected later tells the rows apart.
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu,
                                            View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, menuId, 0, R.string.Copy);
            }
        });
    }
}
