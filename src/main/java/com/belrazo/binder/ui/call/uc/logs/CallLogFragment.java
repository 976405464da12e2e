/*
 * Shows the recent-calls list and acts as the view half of a presenter pair. onCreate makes the
 * presenter, onCreateViewLazy builds the views and the adapter and then attaches the view,
 * onDestroyView detaches it, and onDestroy releases it. The presenter reports through the
 * CallLogView callbacks, such as loaded, added, updated or removed calls, empty and retry states,
 * and voicemail state. Each incoming list has its peer users resolved on a background thread. It
 * is then merged into the adapter, which drops duplicates, keeps newest first and shows at most 30
 * rows. Row taps dial through the presenter once permission is granted, and a long press offers
 * removal.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.profile2.ProfileFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.calls.impl.CallManager;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class CallLogFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CallLogView {
    private final static String TAG = "a";
    private ListView listView;
    private CallLogAdapter adapter;
    private CallLogPresenter presenter;

    private ListView contextListView;
    private View retryView;
    private View noCallsView;
    private TextView pickContactView;

    private CallLogActionBarView actionBar;
    /**
     * Holds the visible hint seen at the last lazy stop. onFragmentStartLazy compares it with the
     * current hint to decide whether to reload.
     */
    private boolean lastUserVisibleHint;

    /**
     * When set, this replaces the default profile screen opened from a row's contact button.
     */
    public static interface ProfileOpenListener {
        public void openProfile(Bundle args);
    }

    private ProfileOpenListener profileListener;

    public void setProfileListener(ProfileOpenListener mProfileListener) {
        this.profileListener = mProfileListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists. Its data type is Void, so null is the
        // only data it can get.
        presenter = new CallLogPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_tab_call_logs);
        noCallsView = findViewById(R.id.noRecentCalls);
        retryView = findViewById(R.id.retryUCCall);
        // contextListView and listView below are the same R.id.calllog_list widget. The first is
        // used for visibility switches and the context menu, the second for the adapter.
        contextListView = (ListView) findViewById(R.id.calllog_list);
        // Long-pressing a row now calls onCreateContextMenu on this fragment.
        contextListView.setOnCreateContextMenuListener(this);
        pickContactView = (TextView) findViewById(R.id.pickAnContact);
        pickContactView.setOnClickListener(this);
        actionBar = (CallLogActionBarView) findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Recents);
        actionBar.showLeftImage(R.drawable.tel_contacts);
        actionBar.showRightImage(R.drawable.tel_keypad_top);
        // One listener for every action bar button; onClick picks the action by view id.
        actionBar.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.calllog_list);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Attached last because the view callbacks below use the adapter, the action bar and the
        // state views without null checks.
        presenter.attachView(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter is null until onCreateViewLazy has run.
        if (adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        Call call = adapter.getCall(position);
        if (call == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        // Group 17 and item 100 identify the Remove entry. onContextItemSelected matches the same
        // pair, so both places must change together.
        menu.add(17, 100, 0, R.string.Remove);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only Remove is handled here. The event still goes to super, and super's result is what
        // gets returned.
        if (item.getGroupId() == 17 && item.getItemId() == 100) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            if (adapter != null) {
                Call call = adapter.getCall(info.position);
                if (presenter != null)
                    presenter.removeCall(call);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // getItemAtPosition goes through the adapter's getItem, which returns the Call at that
        // position in newest-first order.
        final Call call = (Call) parent.getItemAtPosition(position);
        mPermissionHelper.requestPermission(activity, 20190, new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionGranted(int requestCode) {
                // Any non-null result from the meet precondition check stops the dial. The
                // presenter is checked again because the grant can arrive after onDestroy has
                // cleared it.
                if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
                    return;
                }
                Log.i(TAG, "navigateToPBXCall: call={}", call);
                if (presenter != null) {
                    presenter.dialCall(call);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and nulled here, and every later use checks for null first.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is detached; the presenter survives, so a recreated view attaches again in
        // onCreateViewLazy.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Reloads only when the visible hint differs from the one stored at the last stop. The
        // stored value starts false, so a first start while visible reloads. The adapter is
        // cleared first so that the presenter's results refill it from scratch.
        if (lastUserVisibleHint != getUserVisibleHint() && presenter != null) {
            if (adapter != null) {
                adapter.clearCalls();
            }
            presenter.onUserVisibleChanged();
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        // Saved for the next onFragmentStartLazy comparison.
        lastUserVisibleHint = getUserVisibleHint();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_image) {// keypad
            Navigator.navigateToDialpad(getActivity(), null);
        } else if (id == R.id.btn_right_text) {// refresh
            if (adapter != null) {
                adapter.clearCalls();
            }
            if (presenter != null) {
                presenter.refreshCalls();
            }
        } else if (id == R.id.btn_left_image) {
            openDialpad();
        } else if (id == R.id.pickAnContact) {
            openContactPicker();
        } else if (id == R.id.btn_voice_mail) {
            onVoiceMailClicked();
        }
    }

    private void onVoiceMailClicked() {
        if (presenter != null) {
            presenter.openVoiceMail();
        }
    }

    private void openContactPicker() {
        Navigator.selectBelrazoCallee(getContext(), this);
    }

    private void openDialpad() {
        Navigator.selectCallee(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 121 is the only request code handled here. An OK result is forwarded to the dialpad, and
        // any other code goes to super.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                handleContactPicked(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleContactPicked(Intent data) {
        if (data == null) {
            return;
        }
        Bundle args = new Bundle();
        // The picker's selected_contact_number extra becomes the dialpad's contact_number
        // argument.
        String phoneNumber = data.getStringExtra("selected_contact_number");
        args.putString("contact_number", phoneNumber);
        Navigator.navigateToDialpad(getActivity(), args);
    }

    /**
     * Runs the same steps as showNoCalls: the list is hidden and emptied, and both action bar
     * slots are shown again.
     */
    @Override
    public void showEmptyState() {
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactView.setVisibility(View.VISIBLE);
        adapter.clearCalls();
        contextListView.setVisibility(View.GONE);
        actionBar.showLeftView();
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void showRetry() {
        Log.i(TAG, "showRetry");
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        contextListView.setVisibility(View.GONE);
        actionBar.hideLeftView();
        actionBar.hideRightView();
        actionBar.setVoiceMailVisible(false);
    }

    @Override
    public void showNoCalls() {
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.VISIBLE);
        pickContactView.setVisibility(View.VISIBLE);
        adapter.clearCalls();
        contextListView.setVisibility(View.GONE);
        actionBar.showLeftView();
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void onCallsLoaded(List<Call> calls) {
        loadCalls(calls, true);
        showCallList();
    }

    private void showCallList() {
        actionBar.showLeftImage(R.drawable.tel_contacts);
        retryView.setVisibility(View.GONE);
        noCallsView.setVisibility(View.GONE);
        contextListView.setVisibility(View.VISIBLE);
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    /**
     * Each call starts a new AsyncTask. Display names are resolved off the UI thread, and the
     * merge into the adapter happens on the UI thread in onPostExecute. The progress indicator is
     * shown and hidden only when showProgress is true, so the two calls always pair up.
     */
    private void loadCalls(final List<Call> calls, final boolean showProgress) {
        new AsyncTask<List<Call>, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    showProgress();
                }
            }

            @Override
            protected Void doInBackground(List<Call>... params) {
                Void result = null;
                if (params != null && params.length > 0) {
                    List<Call> calls = params[0];
                    for (Call call : calls) {
                        setCallDisplayName(call);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updateAdapter(aVoid);
            }

            protected void updateAdapter(Void result) {
                if (adapter != null) {
                    // The captured calls list is the same list that doInBackground updated, so the
                    // merged calls carry their resolved peers.
                    adapter.addCalls(calls);
                    adapter.notifyDataSetChanged();
                    // Whether the list or the empty state is shown depends on the adapter after
                    // the merge, not on the incoming list. An empty incoming list therefore keeps
                    // earlier rows on screen.
                    if (adapter.isEmpty()) {
                        showEmptyState();
                    } else {
                        showCallList();
                    }
                }
                if (showProgress) {
                    hideProgress();
                }
            }
        }.execute(calls);
    }

    @Override
    public void showNoUcConfiguration() {
        Log.i(TAG, "showNoUCConfiguration");
        retryView.setVisibility(View.VISIBLE);
        noCallsView.setVisibility(View.GONE);
        contextListView.setVisibility(View.GONE);
        actionBar.hideLeftView();
        actionBar.hideRightView();
        actionBar.setVoiceMailVisible(false);
    }

    @Override
    public void onVoiceMailVisibilityChanged(boolean visible) {
        actionBar.setVoiceMailVisible(visible);
    }

    @Override
    public void onCallsAdded(List<Call> calls) {
        // Null or empty lists start no task. Added and updated calls merge without a progress
        // indicator.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        loadCalls(calls, false);
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        if (calls == null || calls.isEmpty()) {
            return;
        }
        loadCalls(calls, false);
    }

    @Override
    public void onCallsRemoved(List<Call> calls) {
        if (adapter != null) {
            // Removal matches with equals, while addCalls matches with isSameCall.
            adapter.removeCalls(calls);
        }
    }

    @Override
    public void openCallWithUser(User user) {
        if (user == null) {
            Log.w(TAG, "navigateToPBXCall: no peer user");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", user);
        FragmentTypes.openCall(getActivity(), null, args);
    }

    @Override
    public void openCallWithNumber(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("call_peer_number", phoneNumber);
        FragmentTypes.openCall(getContext(), null, args);
    }

    @Override
    public void setVoiceMailBadge(int count) {
        // The action bar exists only after onCreateViewLazy, and the presenter can report a count
        // before that.
        if (actionBar != null) {
            actionBar.setVoiceMailBadge(count);
        }
    }

    @Override
    public void showUcSettings() {
        NavigationUtils.showCallError(getContext());
    }

    /**
     * Calls that already have a peer are skipped. Otherwise the peer user id is preferred, and the
     * display address is used only when the id is empty. This runs on the AsyncTask's background
     * thread.
     */
    private void setCallDisplayName(Call call) {
        if (CallHelper.isPeerSet(call)) {
            return;
        }

        String peerUserId = call.getPeerUserId();
        CallHelper.setPeer(call, !TextUtils.isEmpty(peerUserId)
                ? CallManager.getInstance().getUserByUserId(peerUserId)
                : CallManager.getInstance().getUserByPhone(call.getDisplayAddress()));
    }

    private class CallLogAdapter extends BaseAdapter {
        // newest calls first
        private Comparator<Call> comparator = new Comparator<Call>() {
            @Override
            public int compare(Call lhs, Call rhs) {
                long lhsTime = lhs.getEndTime();
                long rhsTime = rhs.getEndTime();
                if (lhsTime < rhsTime) {
                    return 1;
                }
                if (lhsTime > rhsTime) {
                    return -1;
                }
                return 0;
            }
        };

        /**
         * Every mutation, and reads through getCall, lock on this list object.
         */
        private List<Call> calls;

        @Override
        public Object getItem(int position) {
            return getCall(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CallLogAdapter() {
            calls = new ArrayList<Call>();
        }

        @Override
        public int getCount() {
            int count = calls.size();
            // The list can hold more than 30 calls, but only the first 30 are shown. Because the
            // list is sorted newest first, 45 stored calls show the 30 newest.
            return count > 30 ? 30 : count;
        }

        public Call getCall(int position) {
            synchronized (calls) {
                return calls.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views keep their view holder tag, so only new rows are inflated.
            if (convertView == null) {
                convertView = createItemView(parent);
            }
            bindView(convertView, position);
            return convertView;
        }

        public void clearCalls() {
            synchronized (calls) {
                calls.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * For each new call, every stored call matching it by isSameCall with an older end time is
         * removed. The new call is added if it replaced one or matched none. For example, stored
         * 100 and new 150 means 100 is removed and 150 added, while stored 150 and new 100 means
         * the new call is dropped. The list is re-sorted afterwards, but change notification is
         * left to the caller.
         */
        public void addCalls(List<Call> calls) {
            if (calls == null) {
                return;
            }
            synchronized (this.calls) {
                for (Call newCall : calls) {
                    boolean hasEqualOne = false;
                    boolean replacedWithNew = false;
                    Iterator<Call> iter = this.calls.iterator();
                    while (iter.hasNext()) {
                        Call call = iter.next();
                        if (call == null) {
                            continue;
                        }

                        if (call.isSameCall(newCall)) {
                            hasEqualOne = true;
                            if (call.getEndTime() < newCall.getEndTime()) {
                                iter.remove();
                                hasEqualOne = true;
                                replacedWithNew = true;
                            }
                        }
                    }

                    if (hasEqualOne && !replacedWithNew) {
                        continue;
                    }
                    this.calls.add(newCall);
                }
                sortCalls();
            }
        }

        /**
         * Removes every stored call equal to each given call, then notifies while still holding
         * the lock.
         */
        public void removeCalls(List<Call> calls) {
            if (calls == null) {
                return;
            }
            synchronized (this.calls) {
                for (Call callTemp : calls) {
                    Iterator<Call> iter = this.calls.iterator();
                    while (iter.hasNext()) {
                        Call call = iter.next();
                        if (call == null) {
                            continue;
                        }

                        if (call.equals(callTemp)) {
                            iter.remove();
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * The name line shows the display name, or the Unknown string when the name is empty.
         * isPhoneNumber is true when the name is empty or looks like a global phone number.
         */
        private void bindView(View item, int position) {
            final Call call = getCall(position);
            final CallLogViewHolder holder;
            holder = (CallLogViewHolder) item.getTag();
            String displayName = call.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                holder.numberView.setText(displayName);
            } else {
                holder.numberView.setText(R.string.Unknown);
            }
            boolean isPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(displayName) || TextUtils.isEmpty(displayName);

            String displayNumber = call.getDisplayAddress();
            final String peerUserId = call.getPeerUserId();
            final User contact = call.getPeerUser();

            // The row's contact is stored on the button so that the shared click handler opens the
            // contact bound last.
            holder.contactButton.setTag(contact);
            holder.contactButton.setVisibility(contact != null ? View.VISIBLE : View.GONE);

            // A call with a peer user id but no address shows no second line.
            if (!TextUtils.isEmpty(peerUserId) && TextUtils.isEmpty(displayNumber)) {
                holder.timeView.setText("");
            } else if (!TextUtils.isEmpty(displayNumber)) {
                // For a known contact, the address is matched against the extension, work and
                // mobile numbers in that order. On a match, the label string replaces the address
                // when the name is itself a number. For example, a work-number match with an empty
                // name shows the Work_phone label, then the time. An address that matches none of
                // them shows only the time.
                if (contact != null) {
                    UserImpl u = (UserImpl) contact;
                    Member m = u.getUserObject();
                    if (StringUtils.equals(m.getExtensionPhoneNumber(), displayNumber)) {
                        holder.timeView.setText(String.format("%s, %s", isPhoneNumber ? SdkDelegate.getString(R.string.Phone_Ext) : displayNumber, formatCallTime(call.getEndTime())));
                    } else if (StringUtils.equals(m.getWorkPhoneNumber(), displayNumber)) {
                        holder.timeView.setText(String.format("%s, %s", isPhoneNumber ? SdkDelegate.getString(R.string.Work_phone) : displayNumber, formatCallTime(call.getEndTime())));
                    } else if (StringUtils.equals(m.getPhoneNumber(), displayNumber)) {
                        holder.timeView.setText(String.format("%s, %s", isPhoneNumber ? SdkDelegate.getString(R.string.UC_Mobile) : displayNumber, formatCallTime(call.getEndTime())));
                    } else {
                        holder.timeView.setText(formatCallTime(call.getEndTime()));
                    }
                } else if (!isPhoneNumber) {
                    holder.timeView.setText(String.format("%s, %s", displayNumber, formatCallTime(call.getEndTime())));
                } else {
                    holder.timeView.setText(formatCallTime(call.getEndTime()));
                }
            } else {
                holder.timeView.setText(formatCallTime(call.getEndTime()));
            }
            if (call.isOutgoing()) {
                holder.directionIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the row text lines up whether or not the
                // call was outgoing.
                holder.directionIcon.setVisibility(View.INVISIBLE);
            }
            if (call.isMissed()) {
                holder.numberView.setTextColor(Color.RED);
            } else {
                holder.numberView.setTextColor(Color.BLACK);
            }
        }

        private String formatCallTime(long timeStamp) {
            // Calls from today and older calls use different DateUtils formatting flags.
            if (DateUtils.isToday(timeStamp)) {
                return DateUtils.formatDateTime(getContext(), timeStamp, 321);

            } else {
                return DateUtils.formatDateTime(getContext(), timeStamp, 131092);
            }
        }

        private void sortCalls() {
            synchronized (this.calls) {
                Collections.sort(calls, comparator);
            }
        }

        private View createItemView(ViewGroup parent) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.calllog_item, null);
            CallLogViewHolder holder = new CallLogViewHolder();
            holder.directionIcon = (ImageView) item.findViewById(R.id.iv_outcall);
            holder.numberView = (TextView) item.findViewById(R.id.tv_contactnum);
            holder.timeView = (TextView) item.findViewById(R.id.tv_calltime);
            holder.contactButton = (ImageView) item.findViewById(R.id.iv_contact_button_type);
            // One listener is created per row view. It reads the user from the tag at click time,
            // so it stays correct when the view is recycled.
            holder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = (User) v.getTag();
                    if (user != null) {
                        final UserImpl u = (UserImpl) user;
                        final Member m = u.getUserObject();
                        Bundle args = new Bundle();

                        TitleSubtitle vo = new TitleSubtitle();
                        // The profile screen gets the member's object id as the title and the
                        // member id as the subtitle, wrapped with Parceler.
                        vo.setTitle(m.getObjectId());
                        vo.setSubtitle(m.getId());
                        args.putParcelable("vo", Parcels.wrap(vo));

                        // A listener set through setProfileListener takes over. Otherwise TeamMember
                        // members open ProfileFragment and all others open ContactProfileFragment.
                        if (profileListener != null) {
                            profileListener.openProfile(args);
                        } else {
                            if (m instanceof TeamMember) {
                                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ProfileFragment.class.getName(), args, "member_profile_fragment");
                            } else {
                                NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ContactProfileFragment.class.getName(), args, "member_profile_fragment");
                            }
                        }
                    }
                }
            });
            item.setTag(holder);
            ViewBinder.bind(this, item);
            return item;
        }

        private class CallLogViewHolder {
            ImageView directionIcon;
            TextView numberView;
            TextView timeView;
            ImageView contactButton;
        }
    }
}
