/*
 * Hosts a two-slot layout: the left slot shows either the timeline list or the subscription list,
 * and the right slot shows either a binder/chat fragment or a web app page. setScreenMode picks
 * what is visible: 1 left only, 2 right only, 3 both. It records the choice in lastScreenMode and,
 * on two-pane devices, in screenModeInLandscape; both are saved and restored with lastBinderId.
 * Child fragments are created on first start or found again after recreation, and their listeners
 * are reattached. Child callbacks, back presses and bus events then swap the right slot and change
 * modes. Each opened binder gets its own chat controller, which is cleaned up when it is replaced
 * or cleared.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.AppChatController;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.audiocall.CallStarter;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.conversation.DefaultBinderFragment;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionFragment;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionPresenterImpl;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.webapp.WebAppConfigImpl;
import com.belrazo.binder.ui.webapp.WebAppPageFragment;
import com.belrazo.binder.ui.webapp.WebAppTabFragment;
import com.belrazo.binder.ui.webapp.WebAppContract.Params;
import com.belrazo.binder.core.MeetState;
import com.belrazo.core.subscription.SubscriptionRepository;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

public class TimelineFragment extends BaseFragment2 implements DefaultBinderFragment.Callback,
        BaseActivity.BackPressListener, SubscriptionFragment.SubscriptionListener,
        com.belrazo.binder.ui.timeline.TimelineFragment.SubscriptionListListener {
    private static final String TAG = "a";
    /**
     * Only looked up on tablets, so on other devices it stays null and setScreenMode returns
     * without doing anything.
     */
    private View rightLayout;
    private View leftLayout;

    private Fragment timelineFragment;
    private SubscriptionFragment subscriptionFragment;
    private ChatControllerImpl chatController;
    private Fragment binderFragment;
    private WebAppTabFragment webAppFragment;

    /**
     * Starts as both panes; onResume reads it to decide the web page's back arrow, and bus event
     * 135 reads it to decide whether to fall back to the left pane.
     */
    private int lastScreenMode = 3;

    /**
     * Id of the board or subscription currently shown on the right; switchToBinder compares
     * against it to reuse or rebuild the right fragment, and bus events use it to decide whether
     * they concern this pane.
     */
    private String lastBinderId;

    /**
     * Set by switchToBinder and cleared by onExpand on single-pane devices; it is saved and
     * restored with the other state.
     */
    private boolean binderOpenedInSinglePane;


    /**
     * Mode last applied on a two-pane device, and forced to 3 elsewhere. onBackPressed treats the
     * value 2 as the right pane being expanded over the list.
     */
    private int screenModeInLandscape;

    /**
     * Backing out of the web page shows the left pane alone.
     */
    private final WebAppPageFragment.OnBackListener webAppListener = new WebAppPageFragment.OnBackListener() {

        @Override
        public void onBack() {
            setScreenMode(1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for bus events handled by onSubscribeEvent; onDestroy undoes it.
        BusProvider.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return mRootView;
    }

    // mode 1: left pane only, 2: right pane only, 3: both panes side by side
    private void setScreenMode(int mode) {
        // Both layouts must exist, so without a right layout nothing changes, not even
        // lastScreenMode.
        if (rightLayout == null || leftLayout == null) {
            return;
        }
        switch (mode) {
            case 1:
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case 2:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                break;
            case 3:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                // In mode 3 the left pane shrinks to its minimum width so the right pane takes the
                // rest; mode 1 restores full width.
                leftLayout.findViewById(R.id.left_fragment).getLayoutParams().width = (int) getResources().getDimension(R.dimen.left_sliding_or_pane_min_width);
                break;
            default:
                break;
        }

        ((MainActivity)getActivity()).setPmrActive(mode == 2);

        // The binder fragment is told it is expanded exactly when it fills the screen alone.
        if (binderFragment != null)
            ((DefaultBinderFragment) binderFragment).setExpanded(mode == 2);

        // Only two-pane devices track the landscape mode; elsewhere onViewCreated keeps it at 3.
        if (AppUtils.isTwoPanes(getActivity())) {
            screenModeInLandscape = mode;
        }
        lastScreenMode = mode;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftLayout = mRootView.findViewById(R.id.left_layout);
        if (savedInstanceState != null) {
            binderOpenedInSinglePane = savedInstanceState.getBoolean("IsBinderOpenedInSinglePane");
            lastBinderId = savedInstanceState.getString("LastBinderId");
            // A missing key falls back to 3, both panes.
            screenModeInLandscape = savedInstanceState.getInt("ScreenModeInLandscape", 3);
            lastScreenMode = savedInstanceState.getInt("LastScreenMode", 3);
        }

        if (!AppUtils.isTwoPanes(getActivity())) {
            screenModeInLandscape = 3;
        }

        if (AppUtils.isTablet(getActivity())) {
            rightLayout = mRootView.findViewById(R.id.right_layout);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        // On a fresh start the timeline is added to the left slot. After recreation the fragment
        // manager has restored the children, so they are looked up and their listeners and
        // presenters are rewired.
        if (savedInstanceState == null && timelineFragment == null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            timelineFragment = new com.belrazo.binder.ui.timeline.TimelineFragment();
            ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).setListener(this);
            trans.add(R.id.left_fragment, timelineFragment);
            trans.commit();
        } else {
            Fragment fragment = FragmentUtils.findFragmentById(fragmentManager, R.id.left_fragment);
            if (fragment != null) {
                if (fragment instanceof com.belrazo.binder.ui.timeline.TimelineFragment) {
                    timelineFragment = fragment;
                    ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).setListener(this);
                } else if (fragment instanceof SubscriptionFragment) {
                    subscriptionFragment = (SubscriptionFragment) fragment;
                    subscriptionFragment.setListener(this);
                    // A new presenter is attached after each restore because onDestroyView
                    // detaches the old one.
                    new SubscriptionPresenterImpl(SubscriptionRepository.getInstance().getSubscriptionList()).attachView(subscriptionFragment);
                }
            }

            if (AppUtils.isTablet(getActivity())) {
                Fragment rightFragment = FragmentUtils.findFragmentById(fragmentManager, R.id.right_layout);
                if (rightFragment != null) {
                    if (rightFragment instanceof DefaultBinderFragment) {
                        // The chat controller for the restored binder is fetched from the listener
                        // manager under the "ChatController" key, keyed by lastBinderId.
                        if (!TextUtils.isEmpty(lastBinderId))
                            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(lastBinderId, "ChatController");
                        binderFragment = rightFragment;
                        (((DefaultBinderFragment) binderFragment)).setCallback(this);
                    } else if (rightFragment instanceof WebAppPageFragment) {
                        webAppFragment = (WebAppTabFragment) rightFragment;
                        webAppFragment.setOnBackListener(webAppListener);
                    }
                }
            }

            // Picks the restored mode. In two-pane landscape both panes show and a right fragment
            // that is not tracked is removed. Otherwise the right pane shows alone only if its
            // fragment is added, for example a restored chat on a portrait tablet gives mode 2.
            if (timelineFragment != null && timelineFragment.isAdded()) {
                if (isTwoPaneMode()) {
                    setScreenMode(3);
                    if (binderFragment == null || !binderFragment.isAdded()) {
                        FragmentUtils.removeFragmentById(fragmentManager, R.id.right_layout);
                    }
                } else {
                    if (binderFragment != null && binderFragment.isAdded()) {
                        setScreenMode(2);
                    } else {
                        setScreenMode(1);
                    }
                }
            } else if (subscriptionFragment != null && subscriptionFragment.isAdded()) {
                if (isTwoPaneMode()) {
                    setScreenMode(3);
                    if (webAppFragment == null || !webAppFragment.isAdded()) {
                        FragmentUtils.removeFragmentById(fragmentManager, R.id.right_layout);
                    }
                } else {
                    if (webAppFragment != null && webAppFragment.isAdded()) {
                        setScreenMode(2);
                    } else {
                        setScreenMode(1);
                    }
                }
            } else {
                // Neither left fragment was found added, so no mode is applied.
                Log.w(TAG, "onActivityCreated: SHOULD NOT BE HERE!!! no added fragment");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LastBinderId", lastBinderId);
        outState.putBoolean("IsBinderOpenedInSinglePane", binderOpenedInSinglePane);
        outState.putInt("ScreenModeInLandscape", screenModeInLandscape);
        outState.putInt("LastScreenMode", lastScreenMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timelineFragment != null)
            ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).setListener(null);
        if (subscriptionFragment != null)
            subscriptionFragment.setPresenter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The back arrow is only shown when the web page has the screen to itself; in mode 1 it is
        // left as it is.
        if (webAppFragment != null && webAppFragment.isAdded()) {
            if (lastScreenMode == 3) {
                webAppFragment.hideActionBarBack();
            } else if (lastScreenMode == 2) {
                webAppFragment.showActionBarBackWithText("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the binder fragment only on tablets, where it lives in the
        // right slot.
        if (AppUtils.isTablet(getActivity()) && binderFragment != null)
            binderFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not touch the panes; it only hands the board to the meet session listener with target
     * view 0, and does nothing when no listener is set.
     */
    private void launchBinder(UserBoard binder) {
        if (binder == null)
            return;
        Bundle args = new Bundle();
        if (MeetState.getMeetListener() != null) {
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            BinderItemVo userBinder = new BinderItemVo();
            userBinder.loadFrom(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinder));
            MeetState.getMeetListener().onSessionEvent(binder.getBoardId(), args);
        }
    }

    @Override
    public void onCollapse() {
        // A collapse request from the binder fragment makes it fill the screen.
        setScreenMode(2);
    }

    @Override
    public void onExpand() {
        // On single-pane devices expanding returns to the list alone and forgets that a binder was
        // opened; on two-pane devices both panes show.
        if (!AppUtils.isTwoPanes(getActivity())) {
            setScreenMode(1);
            binderOpenedInSinglePane = false;
        } else {
            setScreenMode(3);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (AppUtils.isTablet(getActivity())) {
            if ((binderFragment != null) &&
                    ((((BinderFragment) binderFragment).getCurrentFragment() instanceof ChatFragment)
                            || (((BinderFragment) binderFragment).getCurrentFragment() instanceof TodoFragment))) {
                ret = ((BinderFragment) binderFragment).onBackPressed();
            }
            if (!ret && AppUtils.isTwoPanes(getActivity()) && (screenModeInLandscape == 2)) {
                setScreenMode(3);
                ret = true;
            }
            if (!ret && !AppUtils.isTwoPanes(getActivity()) && (rightLayout != null) && rightLayout.isShown()) {
                setScreenMode(1);
                ret = true;
            }
        }
        return ret;
    }

    @Subscribe
    public void onSubscribeEvent(final BusEvent event) {
        // Phones ignore these events, since they have no right pane here.
        if (AppUtils.isPhone(getActivity())) {
            return;
        }
        switch (event.getType()) {
            // Event 135 carries a list of boards and only matters when the shown board,
            // lastBinderId, is in it; a null lastBinderId never matches. The right pane is
            // cleared. A single-pane device in mode 2 then falls back to the list. A two-pane
            // device reopens the timeline's selected board through launchBinder, or shows the list
            // alone if none is selected.
            case 135:
                List<UserBoard> listBinders = (List<UserBoard>) event.getData();
                if (listBinders != null && !listBinders.isEmpty()) {
                    boolean bfound = false;
                    for (int i = 0; i < listBinders.size(); i++) {
                        if (listBinders.get(i).getBoardId().equals(lastBinderId)) {
                            bfound = true;
                            break;
                        }
                    }
                    if (!bfound) {
                        return;
                    }
                    clearRightFragment();
                    if (!AppUtils.isTwoPanes(getActivity()) && (lastScreenMode == 2)) {
                        setScreenMode(1);
                        return;
                    } else if (AppUtils.isTwoPanes(getActivity()) && (timelineFragment != null)) {
                        UserBoard binder = ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).getSelectedBinder();
                        if (binder != null) {
                            launchBinder(binder);
                        } else {
                            setScreenMode(1);
                        }
                    }
                }
                break;
            // Event 187 clears the right pane and the timeline selection; with no board shown
            // there is nothing to remove.
            case 187:
                Log.i(TAG, "onSubscribeEvent: ACTION_REMOVE_LAST_BINDER_ON_TABLET");
                if (TextUtils.isEmpty(lastBinderId)) {
                    return;
                }
                clearRightFragment();
                lastBinderId = null;
                if (timelineFragment != null) {
                    ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).clearSelection();
                }
                // In two-pane landscape the mode stays 3 and the right pane is left empty.
                if (!isTwoPaneMode())
                    setScreenMode(1);
                break;
        }
    }

    /**
     * Removes whatever is in the right slot, disposes the chat controller and drops the binder
     * reference. The screen mode is left to the caller.
     */
    private void clearRightFragment() {
        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        FragmentUtils.removeFragmentById(fragmentManager, R.id.right_layout);
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        binderFragment = null;
    }


    /**
     * Builds a fresh chat for the board. Any previous controller is cleaned up first so only one
     * is live. The arguments are the caller's params, or target view 0 when params is null, plus
     * the board value object. The fragment replaces an occupied right slot or is added to an empty
     * one. lastBinderId is set only after that, and listeners are attached to the new controller.
     */
    private void showBinderChat(UserBoard binder, Bundle params) {
        // The progress HUD is shown here and is not dismissed in this method.
        ProgressHud.show(getActivity(), false);
        final String id = binder.getBoardId();
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        chatController = new AppChatController(getContext(), binder);
        binderFragment = chatController.createChatFragment();

        ((DefaultBinderFragment) binderFragment).setCallback(this);

        if (timelineFragment != null) {
            ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).selectBinder(id);
        }

        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putAll(params);
        } else {
            bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        }

        BinderItemVo userBinder = new BinderItemVo();
        userBinder.loadFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinder));

        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();

        if (FragmentUtils.findFragmentById(fragmentManager, R.id.right_layout) != null) {
            FragmentUtils.replaceFragmentById(fragmentManager, binderFragment, bundle, "binder_fragment", R.id.right_layout);
        } else {
            FragmentUtils.addFragmentById(fragmentManager, binderFragment, bundle, "binder_fragment", R.id.right_layout);
        }
        lastBinderId = id;

        setupChatListeners();
    }

    /**
     * Needs both params and a board. A different board id rebuilds the chat through
     * showBinderChat; the same id reuses the existing fragment with merged arguments.
     */
    public void switchToBinder(UserBoard binder, Bundle params) {
        if (params == null) {
            Log.e(TAG, "switchToView extras is null");
            return;
        }

        if (binder == null) {
            Log.e(TAG, "switchToChat, binder not loaded");
            return;
        }

        if (!binder.getBoardId().equals(lastBinderId)) {
            showBinderChat(binder, params);
        } else {
            if (binderFragment != null) {
                FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
                Fragment fragment = FragmentUtils.findFragmentById(fragmentManager, R.id.right_layout);
                // The stored arguments are overlaid with params and the result is copied back, so
                // params wins on shared keys and stored keys fill the gaps. For example, stored
                // {A:1,B:2} and params {B:3} give params {A:1,B:3}.
                Bundle merged = new Bundle(binderFragment.getArguments());
                merged.putAll(params);
                params.putAll(merged);
                // Re-added when the slot is empty or the fragment is not attached, replaced when
                // another fragment holds the slot, and otherwise updated in place.
                if (fragment == null || !binderFragment.isAdded()) {
                    FragmentUtils.addFragmentById(fragmentManager, binderFragment, params, "binder_fragment", R.id.right_layout);
                } else {
                    if (binderFragment != fragment) {
                        FragmentUtils.replaceFragmentById(fragmentManager, binderFragment, params, "binder_fragment", R.id.right_layout);
                    } else {
                        ((BinderFragment) binderFragment).updateWithArgs(params);
                    }
                }
            }
        }


        // A two-pane device always shows both panes. On a single-pane device the flag was just set
        // true, so the right pane shows alone unless no binder fragment exists, in which case the
        // list shows.
        binderOpenedInSinglePane = true;
        screenModeInLandscape = 3;
        if (AppUtils.isTwoPanes(getActivity())) {
            setScreenMode(screenModeInLandscape);
            binderOpenedInSinglePane = true;
        } else {
            if (binderFragment != null && binderOpenedInSinglePane) {
                setScreenMode(2);
            } else {
                setScreenMode(1);
            }
        }
    }


    @Override
    public void onSubscriptionSelected(String binderId) {
        // The web app fragment is created once and reused; each selection binds a new config
        // holding the subscription URL.
        if (webAppFragment == null) {
            webAppFragment = new WebAppTabFragment();
            webAppFragment.setOnBackListener(webAppListener);
        }

        Params params = new Params(true,
                SdkDelegate.getInstance().getSubscriptionUrl(binderId),
                SdkDelegate.getLocalizedString(R.string.Subscriptions), "");
        new WebAppConfigImpl(params, SubscriptionRepository.getInstance().getSubscriptionList()).bind(webAppFragment);
        updateRightFragment(webAppFragment);
        // Storing the subscription id here lets bus event 187 clear this page like a binder.
        lastBinderId = binderId;
    }

    @Override
    public void onAddClicked() {
        Log.d(TAG, "onSwitchToTimeline...");
        // The timeline fragment is reused when it exists, and its listener is set again each time.
        if (timelineFragment == null)
            timelineFragment = new com.belrazo.binder.ui.timeline.TimelineFragment();
        ((com.belrazo.binder.ui.timeline.TimelineFragment) timelineFragment).setListener(this);
        updateLeftFragment(timelineFragment);
    }

    @Override
    public void openList() {
        Log.d(TAG, "onSwitchToSubscriptionList...");
        // The subscription list fragment is reused; a new presenter is attached on each switch.
        if (subscriptionFragment == null) {
            subscriptionFragment = new SubscriptionFragment();
            subscriptionFragment.setListener(this);
        }
        new SubscriptionPresenterImpl(SubscriptionRepository.getInstance().getSubscriptionList()).attachView(subscriptionFragment);
        updateLeftFragment(subscriptionFragment);
    }


    /**
     * Puts the fragment in the left slot, adding it, replacing a different one or just showing it,
     * and always empties the right slot. The mode becomes 3 in two-pane landscape and 1 otherwise.
     */
    private void updateLeftFragment(Fragment fragment) {
        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        Fragment currentFragment = FragmentUtils.findFragmentById(fragmentManager, R.id.left_fragment);
        if (currentFragment == null) {
            FragmentUtils.addFragmentById(fragmentManager, fragment, R.id.left_fragment);
        } else if (fragment != currentFragment) {
            FragmentUtils.replaceFragmentById(fragmentManager, fragment, null, null, R.id.left_fragment);
        } else {
            FragmentUtils.showFragmentWithAnimation(fragmentManager, fragment, -1);
        }

        FragmentUtils.removeFragmentById(fragmentManager, R.id.right_layout);

        if (isTwoPaneMode()) {
            setScreenMode(3);
        } else {
            setScreenMode(1);

        }
        Log.d(TAG, "updateLeftFragment, isTwoPaneMode: " + isTwoPaneMode());
    }

    /**
     * Adds the web page when the slot is empty or the page is not attached, replaces a different
     * fragment, or just shows it. Its back arrow appears only when it fills the screen (mode 2).
     */
    private void updateRightFragment(WebAppTabFragment fragment) {
        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        Fragment currentFragment = FragmentUtils.findFragmentById(fragmentManager, R.id.right_layout);
        if (currentFragment == null || !fragment.isAdded()) {
            FragmentUtils.addFragmentById(fragmentManager, fragment, null, "binder_fragment", R.id.right_layout);
        } else if (fragment != currentFragment) {
            FragmentUtils.replaceFragmentById(fragmentManager, fragment, null, "binder_fragment", R.id.right_layout);
        } else {
            FragmentUtils.showFragmentWithAnimation(fragmentManager, fragment, -1);
        }

        if (isTwoPaneMode()) {
            setScreenMode(3);
            fragment.hideActionBarBack();
        } else {
            setScreenMode(2);
            fragment.showActionBarBackWithText("");
        }

        Log.d(TAG, "updateRightFragment, isTwoPaneMode: " + isTwoPaneMode());
    }

    /**
     * Stricter than AppUtils.isTwoPanes alone: the device must also be in landscape. Several
     * branches above check only the device.
     */
    private boolean isTwoPaneMode() {
        return AppUtils.isTwoPanes(getActivity()) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Wires the current chat controller's actions. Joining a meet first asks for permission with
     * request code 20190 and starts or joins the call once granted; nothing happens without a
     * permission helper. A deleted chat navigates back to the timeline, and editing opens the meet
     * editor, ignoring a null meet.
     */
    private void setupChatListeners() {
        if (chatController != null) {
            chatController.setJoinMeetActionListener(
                    new ActionListener<Meet>() {
                        @Override
                        public void onAction(View view, final Meet meet) {
                            if (mPermissionHelper != null) {
                                mPermissionHelper.requestPermission(getActivity(), 20190,
                                        new PermissionHelper.PermissionCallback() {
                                            @Override
                                            public void onPermissionGranted(int requestCode) {
                                                new CallStarter(getContext(), ((MeetImpl) meet).getUserBinder()).startOrJoinCall();
                                            }
                                        }
                                );
                            }
                        }
                    });


            chatController.setOnChatDeletedEventListener(new EventListener<Void>() {
                @Override
                public void onEvent(Void value) {
                    Navigator.navigateToTimeline(getContext(), null);
                }
            });


            chatController.setEditMeetActionListener(new ActionListener<Meet>() {
                @Override
                public void onAction(View v, Meet param) {
                    if (param != null) {
                        Navigator.navigateToMeetEditor(getContext(), ((MeetImpl) param).getUserBinder());
                    }
                }
            });
        }
    }
}
