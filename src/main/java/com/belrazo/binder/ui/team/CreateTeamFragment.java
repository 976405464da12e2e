/*
 * Collects a team name and passes it on to the next screen. The action bar is captured when the
 * ActionBarConfig from getActionBarConfig is applied. After that, the text watcher and onResume
 * show the right-hand Next button only while the trimmed name is non-empty. Tapping Next runs
 * createTeam, which repeats the blank check, hides the keyboard and starts the next stack activity
 * with the trimmed name; the left button closes the screen. The fragment stays on the event bus
 * from onCreate to onDestroy, so event type 143 can finish its activity.
 */
package com.belrazo.binder.ui.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.otto.Subscribe;

public class CreateTeamFragment extends BaseFragment2 implements View.OnClickListener,
                ActionBarProvider {

        /**
         * Set in onViewCreated and read by the text watcher, onResume and createTeam.
         */
        private EditText topicEditText;
        /**
         * Null until the ActionBarConfig from getActionBarConfig is applied. Both uses check for
         * null, so Next is not toggled before then.
         */
        private ActionBarView actionBar;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Registering here and unregistering in onDestroy lets processEvent receive events
                // for the fragment's whole life, not only while its view exists.
                BusProvider.getBus().register(this);
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                BusProvider.getBus().unregister(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // The inflated layout is kept in the inherited mRootView field; the container
                // attaches it, not this call.
                mRootView = inflater.inflate(R.layout.fragment_create_team, container, false);
                return mRootView;
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                // The left text button closes the screen. The right text button, labelled Next
                // when shown, tries to create the team.
                if (id == R.id.btn_left_text) {
                        closeScreen();

                } else if (id == R.id.btn_right_text) {
                        createTeam();
                }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);

                topicEditText = (EditText) view.findViewById(R.id.et_topic);
                // Shows the soft keyboard 500 ms later, posted through the edit text so it runs on
                // the UI thread.
                topicEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                if (topicEditText != null) {
                                        AppUtils.showKeyboard(getActivity(), topicEditText);
                                }
                        }
                }, 500);

                topicEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (actionBar != null) {
                                        // Whitespace-only input counts as empty: "  " hides the
                                        // right button, while " A " shows Next.
                                        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.toString().trim())) {
                                                actionBar.hideRightButton();
                                        } else {
                                                actionBar.showRightTextButton(R.string.Next);
                                        }
                                }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                });
        }

        @Override
        public void onResume() {
                // configure always hides the right button, so if the field already holds a
                // non-blank name on resume, Next is shown again here.
                if (actionBar != null) {
                        String teamName = topicEditText.getText().toString();
                        if (!TextUtils.isEmpty(teamName.trim())) {
                                actionBar.showRightTextButton(R.string.Next);
                        }
                }
                super.onResume();
        }

        public static void launch(Context context) {
                // No arguments are passed. The fragment is named by class so the stack activity
                // from FragmentTypes.getActivityClass(8) can create it.
                Bundle args = null;
                NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8),
                                CreateTeamFragment.class.getName(), args);
        }

        @Override
        public ActionBarConfig getActionBarConfig(final boolean showClear) {
                // Stores the action bar view for later Next toggling. showClear picks a Cancel
                // text button over a Back button, and the right button starts hidden until a name
                // is typed.
                return new ActionBarConfig() {
                        @Override
                        public void configure(ActionBarView actionBarView) {
                                actionBar = actionBarView;
                                actionBarView.setTitle(R.string.Create_Team);
                                if (showClear) {
                                        actionBarView.showLeftTextButton(R.string.Cancel);
                                } else {
                                        actionBarView.showLeftBackButton(R.string.Back);
                                }
                                actionBarView.hideRightButton();
                        }
                };
        }

        private void closeScreen() {
                FragmentActivity activity = getActivity();
                // Does nothing when the host is not a BaseActivity. Otherwise it hides the
                // keyboard first, then finishes the activity if this is its root view, or pops
                // this fragment.
                if (activity instanceof BaseActivity) {
                        NavigationUtils.hideKeyboard(SdkDelegate.getContext(), topicEditText);

                        if (((BaseActivity) activity).isRootView()) {
                                NavigationUtils.finishActivity(getActivity());
                        } else {
                                NavigationUtils.popFragment(activity);
                        }
                }
        }

        private void createTeam() {
                if (topicEditText == null) {
                        return;
                }

                String teamName = topicEditText.getText().toString();
                // A blank name does not go on; focus returns to the field instead.
                if (TextUtils.isEmpty(teamName) || teamName.trim().length() == 0) {
                        topicEditText.requestFocus();
                        return;
                }

                NavigationUtils.hideKeyboard(SdkDelegate.getContext(), topicEditText);
                // The next screen receives invite_type 13 and the trimmed name, e.g. " Sales " is
                // sent as "Sales".
                Bundle bundle = new Bundle();
                bundle.putInt("invite_type", 13);
                bundle.putString("team_name", teamName.trim());

                FragmentActivity target = getActivity();
                // The activity class comes from Navigator.getActivityClass(106), and no fragment
                // name is given.
                NavigationUtils.startStackActivity(target, Navigator.getActivityClass(106),
                                null, bundle, true);
        }

        @Subscribe
        public void processEvent(BusEvent event) {
                int eventType = event.getType();
                // Only event type 143 is handled here, and it finishes the hosting activity.
                if (eventType == 143) {
                        NavigationUtils.finishActivity(getActivity());
                }
        }
}
