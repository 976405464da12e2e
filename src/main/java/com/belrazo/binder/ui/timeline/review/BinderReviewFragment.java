/*
 * Runs the review step before a binder is created. It shows the topic, cover, category, invitee
 * list and any similar binders, and on Create it starts MainActivity with a create-binder intent
 * that carries all of them. onCreate builds a ReviewPresenterImpl from the invitee arguments, and
 * onViewCreated attaches this fragment as its view, which starts the loads that come back through
 * showSimilarBinders and showCategory. Topic edits return from TopicEditDialog, cover choices
 * return through onActivityResult from CoverPickerFragment, and the org-only switch asks the
 * presenter to send invites, whose result arrives in onInviteesSaved. Invitees are held both as
 * the wrapped list behind InviteeListAdapter and as the InviteesVO passed on, and deleting an
 * invitee touches both.
 */
package com.belrazo.binder.ui.timeline.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.category.CategoryPickerFragment;
import com.belrazo.binder.ui.common.UriScheme;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.cover.CoverPickerFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.binder.ui.vo.ItemWrapper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderReviewFragment extends PresenterFragment<ReviewPresenter> implements View.OnClickListener, ActionBarProvider, ReviewView {

    private static final String TAG = "d";

    private BinderCoverContainer coverContainer;
    private TextView topicView;
    private TextView topicText;

    private LinearListView memberListView;

    private InviteeListAdapter memberAdapter;
    private TextView memberCountText;

    /**
     * Topic from the "initial_topic" argument, or null; createBinder uses it as a fallback before
     * the generated default.
     */
    private String initialTopic;
    /**
     * Set by setTopic and kept across recreation; with more than one member, a false value makes
     * createBinder replace the shown text with the initial or default topic.
     */
    private boolean topicChanged;

    /**
     * True when the last cover picked in onActivityResult had a different path from the one held
     * before it.
     */
    private boolean coverChanged;

    /**
     * Local file path of the cover; when empty, the cover is drawn from the invitees and a bundled
     * image is copied to a file at creation time.
     */
    private String coverImagePath;
    private boolean categoryChanged;

    /**
     * String extra returned by the cover picker, passed unchanged into the creation intent.
     */
    private String binderCoverImage;

    private BrandingSwitch orgOnlySwitch;

    private View similarBindersContainer;
    private LinearListView similarBinderList;

    /**
     * Category from the presenter; null until showCategory runs, and forwarded both to the
     * category picker and to the creation intent.
     */
    private BoardCategory userCategory;
    /**
     * Invitees unwrapped from the "invitees" argument; defaultTopic reads its size, so it must be
     * non-null by the time the view is built.
     */
    private List<ItemWrapper> invitees;
    private InviteesVO inviteeVo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first creation takes the path from the CoverLoader singleton; a recreation restores
        // the picked path, cover string and edit flag, so a chosen cover survives rotation.
        if (savedInstanceState == null) {
            this.coverImagePath = CoverLoader.getInstance().getCoverPath();
        } else {
            this.coverImagePath = savedInstanceState.getString("cover_image_path", null);
            this.binderCoverImage = savedInstanceState.getString("binder_cover_image", null);
            this.topicChanged = savedInstanceState.getBoolean("topic_changed", false);
        }

        this.initialTopic = getInitialTopic();
        // The argument holds a Parceler-wrapped list, which is unwrapped and then wrapped as
        // ItemWrapper items for the adapter.
        this.invitees = ItemWrapper.wrap((List) Parcels.unwrap(getArguments().getParcelable("invitees")));
        this.inviteeVo = (InviteesVO) getArguments().getParcelable("invitee_vo");

        // The presenter gets its data here, before any view exists; loading starts only once
        // attachView is called at the end of onViewCreated.
        presenter = new ReviewPresenterImpl();
        presenter.attachData(inviteeVo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cover path, cover image, shown topic and its edit flag are saved here.
        outState.putString("cover_image_path", coverImagePath);
        outState.putString("binder_cover_image", binderCoverImage);
        outState.putBoolean("topic_changed", topicChanged);
        // topicView is null until onViewCreated, so the "topic" key is written only when the view
        // exists; onViewCreated checks for the key before reading it.
        if (topicView != null) {
            outState.putString("topic", topicView.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_review, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.layout_cover);

        topicView = (TextView) view.findViewById(R.id.tv_topic);

        // Precedence is saved text, then the initial topic, then defaultTopic; for example, with
        // no initial topic and three invitees the text is the joined names, but after a rotation
        // the text saved by onSaveInstanceState wins.
        String topic = initialTopic;
        if (TextUtils.isEmpty(topic)) {
            topic = defaultTopic();
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("topic")) {
            topic = savedInstanceState.getString("topic");
        }
        topicView.setText(topic);
        view.findViewById(R.id.row_topic).setOnClickListener(this);
        view.findViewById(R.id.row_cover_image).setOnClickListener(this);
        view.findViewById(R.id.row_category).setOnClickListener(this);

        // The org-only row is visible only when the user's profile has a non-empty URL.
        view.findViewById(R.id.row_org_only).setVisibility(TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getUrl()) ? View.GONE : View.VISIBLE);
        orgOnlySwitch = (BrandingSwitch) view.findViewById(R.id.switch_org_only);

        // The handler is attached as a click listener, so onOrgOnlyToggled runs when the user taps
        // the switch.
        orgOnlySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrgOnlyToggled();
            }
        });

        // This field holds the category row's text view; showCategory writes the category name
        // into it.
        topicText = (TextView) view.findViewById(R.id.tv_category);

        memberCountText = (TextView) view.findViewById(R.id.tv_member_count);

        memberListView = (LinearListView) view.findViewById(R.id.member_list);

        similarBindersContainer = view.findViewById(R.id.similar_binders_container);
        // Kept hidden until showSimilarBinders gets a non-empty list.
        similarBindersContainer.setVisibility(View.GONE);

        similarBinderList = (LinearListView) view.findViewById(R.id.binder_list);

        // The adapter constructor clears the checked flag on every invitee, so no warning icons
        // show at first; the cover update below needs coverContainer, which is looked up earlier.
        memberAdapter = new InviteeListAdapter(getActivity(), invitees);
        updateCoverImage();

        memberListView.setAdapter(memberAdapter);
        // A tap only leads to a delete prompt when the tapped row is checked, as
        // confirmDeleteInvitee returns early otherwise.
        memberListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (memberAdapter != null) {
                    ItemWrapper invitee = memberAdapter.getItem(position);
                    confirmDeleteInvitee(invitee);
                }
            }
        });

        // The count is set here and updated when an invitee is removed.
        memberCountText.setText(SdkDelegate.getQuantityString(R.plurals.members, memberAdapter.getCount(), memberAdapter.getCount()));

        // Attached last because the presenter's callbacks touch topicText and the similar-binders
        // views, which must already be found.
        presenter.attachView(this);
    }

    @Override
    public void showSimilarBinders(final List<UserBoard> binders) {
        // A null or empty result leaves the section hidden.
        if (binders == null || binders.isEmpty()) {
            return;
        }

        similarBindersContainer.setVisibility(View.VISIBLE);

        // A fresh adapter is built on each call, replacing any list shown before.
        final SimilarBinderAdapter adapter = new SimilarBinderAdapter(getActivity());
        adapter.addAll(binders);
        similarBinderList.setAdapter(adapter);
        similarBinderList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                UserBoard binder = adapter.getItem(position);
                Navigator.navigateToBinderScreen(getActivity(), binder);
            }
        });
    }

    private void updateCoverImage() {
        // A picked file path is turned into a file URI for the cover; without one, the container
        // is drawn from the invitee list.
        if (!TextUtils.isEmpty(this.coverImagePath)) {
            Uri coverURI = Uri.parse(UriScheme.FILE.wrap(this.coverImagePath));
            coverContainer.setCoverUri(coverURI);
        } else {
            coverContainer.setMembers(invitees, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These two ids are the left and right text buttons, which getActionBarConfig labels Back
        // and Create.
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            createBinder();
        } else if (id == R.id.row_topic) {
            editTopic();
        } else if (id == R.id.row_cover_image) {
            openCoverPicker(v);
        } else if (id == R.id.row_category) {
            openCategoryPicker(v);
        }

    }

    private void createBinder() {
        String topic = topicView.getText().toString();

        // Counts the adapter's rows, so invitees deleted on this screen are not counted.
        int count = 0;
        if (memberAdapter != null) {
            count = memberAdapter.getCount();
        }

        if (invitees != null) {
            for (ItemWrapper invitee : invitees) {
                if (invitee == null) {
                    continue;
                }

                if (invitee.isGroupItem()) {

                } else if (!invitee.isOwner()) {
                    Object value = invitee.getValue();
                    if (value instanceof Member) {
                        Member member = (Member) value;
                    }

                }
            }
        }

        Log.d(TAG, "createButtonPressed(), count={}, mIsTopicChanged={}, mIsCoverImgChanged={}, mIsCategoryChanged={}", count, topicChanged, coverChanged, categoryChanged);
        // The shown text is replaced when it is empty, or when there are several members and the
        // topic was never edited. For example, with 3 rows, no edit and no initial topic, the
        // joined names are used; with 1 row and non-empty text, the text is kept as shown.
        if ((!topicChanged && count > 1) || TextUtils.isEmpty(topic)) {
            if (TextUtils.isEmpty(initialTopic)) {
                topic = defaultTopic();
            } else {
                topic = initialTopic;
            }
        }

        // The shared counter advances only when the generic topic title itself is sent.
        if (TextUtils.equals(topic, BinderUtils.getTopicTitle())) {
            BinderUtils.topicCounter++;
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_BINDER");
        // CLEAR_TOP brings an existing MainActivity to the top and finishes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle data = new Bundle();
        data.putString("topic_for_create_binder", topic);
        // With no picked cover, the bundled raw image is copied to a file named
        // binder_cover_group1.png under "cover_images", and that path is sent instead.
        if (TextUtils.isEmpty(coverImagePath)) {
            data.putString("cover_path_create_binder", AppUtils.copyRawResourceToFile(SdkDelegate.getContext(), R.raw.binder_cover_group1, String.format("%s.png", "binder_cover_group1"), "cover_images"));
        } else {
            data.putString("cover_path_create_binder", coverImagePath);
        }
        data.putString("binder_cover_image", binderCoverImage);
        // False when the switch was not found, so the flag is set only by an explicit check.
        data.putBoolean("org_member_only", orgOnlySwitch != null && orgOnlySwitch.isChecked());
        data.putBoolean("is_public_conversation", isPublicConversation());
        CategoryItemVo categoryVo = new CategoryItemVo();
        categoryVo.loadFrom(userCategory);
        data.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        data.putParcelable("invitee_vo",inviteeVo);
        intent.putExtras(data);

        super.startActivity(intent);
    }

    /**
     * Whether the binder is created as a public conversation of the user's org.
     */
    protected boolean isPublicConversation() {
        // Always false in this class; because it is protected, a subclass can override it to set
        // the public-conversation flag in the creation intent.
        return false;
    }

    private void openCategoryPicker(View v) {
        Fragment fragment = new CategoryPickerFragment();

        Bundle data = new Bundle();
        //Add the selected category into the argument
        if (userCategory != null) {
            CategoryItemVo categoryVo = new CategoryItemVo();
            categoryVo.loadFrom(userCategory);
            data.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        }
        NavigationUtils.pushFragment(getActivity(), fragment, data, true, "select_category_fragment");
    }


    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Review);
                actionBar.showLeftTextButton(R.string.Back);
                actionBar.showRightTextButton(R.string.Create);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 103 is the request code openCoverPicker sets on the picker; the other two codes take the
        // same path.
        if (requestCode == 101
                || requestCode == 102
                || requestCode == 103) {
            // The picker fragment is popped before the data is read, so it closes even when the
            // returned URI is null or unusable.
            NavigationUtils.popFragment(getActivity());
            Uri uri = data.getData();
            Log.d(TAG, "onActivityResult(), path = " + uri);

            if (uri == null) {
                return;
            }

            String path = null;
            if (uri.getScheme() != null) {
                if (uri.getScheme().equals("content")) {
                    path = UriUtils.getPath(SdkDelegate.getContext(), uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }
            // An empty path leaves the cover and its path as they were.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The comparison is made before the path is overwritten, so re-picking the same file
            // gives false.
            coverChanged = !TextUtils.equals(coverImagePath, path);
            coverImagePath = path;
            // getStringExtra returns null when the extra is absent, which clears any earlier cover
            // string.
            binderCoverImage = data.getStringExtra("binder_cover_image");
            // The chosen file is shown as the cover.
            if (!TextUtils.isEmpty(coverImagePath)) {
                Uri coverURI = Uri.parse(UriScheme.FILE.wrap(coverImagePath));
                coverContainer.setCoverUri(coverURI);
            }
        }
    }

    private void setTopic(String topic) {
        if (topicView != null) {
            // The flag compares against the text shown now, so it reflects only the last edit:
            // showing "A" and entering "B" gives true, and then entering "B" again gives false.
            topicChanged = !TextUtils.equals(topicView.getText(), topic);
            topicView.setText(topic);
        }
        // The cover is refreshed as well, from the picked file when there is one or otherwise from
        // the invitees.
        updateCoverImage();
    }

    private void editTopic() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog already under this tag is removed in the same transaction, so at most one
        // editor is shown; adding to the back stack lets Back dismiss it.
        Fragment prev = getFragmentManager().findFragmentByTag("topic_editor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        TopicEditDialog dialogFragment = new TopicEditDialog(new TopicEditDialog.TopicListener() {
            @Override
            public void onTopicEntered(String topic) {
                setTopic(topic);
            }
        });
        dialogFragment.setTargetFragment(this, 0);

        Bundle data = new Bundle();
        // The dialog starts with the text shown now, not the initial topic.
        data.putString("topic", topicView.getText().toString());
        dialogFragment.setArguments(data);

        dialogFragment.show(ft, "topic_editor");
    }

    private void openCoverPicker(View v) {
        Fragment fragment = Fragment.instantiate(getActivity(), CoverPickerFragment.class.getName(), null);
        // Request code 103 routes the picker's result into the cover branch of onActivityResult.
        fragment.setTargetFragment(this, 103);
        NavigationUtils.pushFragment(getActivity(), fragment, null, false, CoverPickerFragment.class.getName());
    }

    private String getInitialTopic() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("initial_topic", null);
    }

    @Override
    public void showCategory(BoardCategory category) {
        // Kept for the creation intent and for preselection in the category picker.
        this.userCategory = category;
        topicText.setText(BinderUtils.getCategoryName(category));
    }

    @Override
    public void onInviteesSaved(boolean success, InviteesVO request) {
        // Nothing happens when sending succeeded and no invitee is a group item; otherwise the
        // returned members are flagged, a warning is shown and the org-only switch is turned off.
        if (success && !hasExternalInvitees())
            return;

        updateInviteeChecks(request);
        showExternalMembersWarning();

        if (orgOnlySwitch != null) {
            orgOnlySwitch.setChecked(false);
        }
    }

    private String defaultTopic() {
        // Needs a non-null invitee list. Two or more invitees give the joined names, and zero or
        // one give the generic title.
        int count = invitees.size();
        boolean isGroupChat = count > 1;
        return isGroupChat ? BinderUtils.joinNames(invitees) : BinderUtils.getTopicTitle();
    }

    /**
     * Sorts the non-owner invitees: a member with an email is counted by email, otherwise by user
     * id when it has one, and a group item only sets hasFoundContacts.
     */
    private void onOrgOnlyToggled()
    {
        boolean hasFoundContacts = false;
        List<String> emailsList = new ArrayList<String>();
        List<String> usernamesList = new ArrayList<String>();

        if (invitees != null) {
            for (ItemWrapper invitee : invitees) {
                if (invitee == null) {
                    continue;
                }

                if (invitee.isGroupItem()) {
                    hasFoundContacts = true;
                } else if (!invitee.isOwner()) {
                    Object value = invitee.getValue();
                    if (value instanceof Member) {
                        Member member = (Member)value;
                        if (TextUtils.isEmpty(member.getEmail())) {
                            if (!TextUtils.isEmpty(member.getUserId()))
                                usernamesList.add(member.getUserId());
                        } else {
                            emailsList.add(member.getEmail());
                        }
                    }
                }
            }
        }

        // When at least one member address was found, invites are sent only if the switch is now
        // on; turning it off sends nothing. The presenter sends its own InviteesVO, and the lists
        // built here are only tested for being non-empty.
        if (emailsList.size() > 0 || usernamesList.size() > 0) {
            if (orgOnlySwitch != null && orgOnlySwitch.isChecked() && presenter != null) {
                presenter.createBinder();
            }
        }
        else if (hasFoundContacts) {
            updateInviteeChecks((InviteesVO)null);
            showExternalMembersWarning();
            if (orgOnlySwitch != null)
                orgOnlySwitch.setChecked(false);
        }
    }

    /**
     * True when any non-null invitee is a group item.
     */
    private boolean hasExternalInvitees() {
        boolean hasExternalInvitees = false;
        if (invitees != null) {
            for (ItemWrapper invitee : invitees) {
                if (invitee == null)
                    continue;

                if (invitee.isGroupItem()) {
                    hasExternalInvitees = true;
                }
                else if (!invitee.isOwner()) {
                }
            }
        }
        return hasExternalInvitees;
    }

    private void showExternalMembersWarning() {
        AlertDialog.Builder sAlertDlgBuilder = new AlertDialog.Builder(getContext(), R.style.MXAlertDialog);
        sAlertDlgBuilder.setMessage(R.string.Oops_external_members_in_the_invitee_list);
        sAlertDlgBuilder.setPositiveButton(R.string.OK, null);
        sAlertDlgBuilder.show();
    }

    private void updateInviteeChecks(InviteesVO request) {
        if (this.memberAdapter != null) {
            // With a request, the owner is never flagged. Each other row is flagged when its
            // secondary text is in the request's emails, or, when that is empty, when its detail
            // is in the request's user ids; rows with neither keep their current flag.
            if (request != null) {
                List<String> emails = request.getEmails();
                List<String> userids = request.getUserIds();

                int size = this.memberAdapter.getCount();
                for (int i = 0; i < size; ++i) {
                    ItemWrapper invitee = this.memberAdapter.getItem(i);
                    if (invitee != null) {
                        if (invitee.isOwner()) {
                            invitee.setChecked(false);
                        }
                        else {
                            String email = invitee.getSecondaryText();
                            String uid = invitee.getDetail();
                            if (!TextUtils.isEmpty(email)) {
                                invitee.setChecked(emails != null && emails.contains(email));
                            }
                            else if (!TextUtils.isEmpty(uid)) {
                                invitee.setChecked(userids != null && userids.contains(uid));
                            }
                        }
                    }
                }
            }
            else {
                // Without a request, only group items are changed, and they are unflagged.
                int size = this.memberAdapter.getCount();
                for (int i = 0; i < size; ++i) {
                    ItemWrapper invitee = this.memberAdapter.getItem(i);
                    if (invitee != null && invitee.isGroupItem()) {
                        invitee.setChecked(false);
                    }
                }
            }
            // Redraws the rows so the warning icons match the new flags.
            this.memberAdapter.notifyDataSetChanged();
        }
    }

    private void confirmDeleteInvitee(final ItemWrapper item) {
        if (item == null)
            return;

        // Only flagged rows can be deleted; taps on other rows are ignored.
        if (!item.isChecked())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.do_you_want_to_delete_this_invitee);
        builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (inviteeVo != null) {
                    // List.remove(Object) drops the first equal entry and does nothing when the
                    // value is absent, so the email and the user id can both be tried.
                    List<String> emails = inviteeVo.getEmails();
                    if (emails != null) {
                        emails.remove(item.getSecondaryText());
                    }
                    List<String> userids = inviteeVo.getUserIds();
                    if (userids != null) {
                        userids.remove(item.getDetail());
                    }
                }

                if (memberAdapter != null) {
                    memberAdapter.remove(item);
                    // The count label is refreshed from the adapter, which now has one row fewer.
                    memberCountText.setText(SdkDelegate.getQuantityString(R.plurals.members, memberAdapter.getCount(), memberAdapter.getCount()));
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.show();
    }

}
