package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

/**
 * Who has read a message, and who not yet: the read-status screen that a chat row's read icon
 * opens. The message comes as the "BinderFeedVO" argument (a NoteItemVo with the binder and feed
 * ids). The receipts are fetched once the binder is open, and a member who reads the message
 * while the screen shows moves to the read section.
 */
public class ReadStatusFragment extends Fragment implements BinderInteractor.BinderListener {
    private static final String TAG = "ReadStatusFragment";

    private BinderInteractor interactor;
    private ReadReceiptsAdapter adapter;
    private Feed feed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        NoteItemVo wrapper = args == null ? null : (NoteItemVo) Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        if (wrapper != null) {
            feed = wrapper.toEntity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.read_receipts_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReadReceiptsAdapter(getContext());
        list.setAdapter(adapter);
        loadReceipts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
    }

    /**
     * Opens the message's binder, then asks for the message's read status.
     */
    private void loadReceipts() {
        if (feed == null) {
            Log.w(TAG, "loadReceipts: no message");
            return;
        }
        interactor = InteractorFactory.getInstance().makeBinderInteractor();
        interactor.setListeners(this);
        interactor.switchBinderById(feed.getObjectId(), new ApiCallbacks.Callback<ParticipantEnums.BinderDetail>() {
            @Override
            public void onCompleted(ParticipantEnums.BinderDetail detail) {
                if (interactor == null) {
                    return;
                }
                interactor.fetchFeedStatus(feed, new ApiCallbacks.Callback<List<BinderInteractor.BinderEvent>>() {
                    @Override
                    public void onCompleted(List<BinderInteractor.BinderEvent> receipts) {
                        if (adapter != null) {
                            adapter.setReceipts(receipts);
                            adapter.refreshSections();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchFeedStatus: errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "switchBinderById: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * A member has read the binder up to a time: their receipt is updated.
     */
    @Override
    public void onUserEntered(BinderInteractor.BinderEvent event) {
        if (adapter != null && event != null && event.member != null) {
            adapter.updateReceipt(event);
        }
    }

    @Override
    public void setLoading(boolean upToDate) {
    }

    @Override
    public void onUpToDate() {
    }

    @Override
    public void onThumbnailUpdated() {
    }

    @Override
    public void onBoardUpdated() {
    }

    @Override
    public void onUserTyping(BoardMember member, long timestamp) {
    }

    @Override
    public void onBoardDeleted() {
    }

    @Override
    public void onMembersAdded(List<BoardMember> members) {
    }

    @Override
    public void onMembersUpdated(List<BoardMember> members) {
    }

    @Override
    public void onMembersRemoved(List<BoardMember> members) {
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void onFatalError(int errorCode, String message) {
        Log.e(TAG, "onFatalError: errorCode={}, message={}", errorCode, message);
    }
}
