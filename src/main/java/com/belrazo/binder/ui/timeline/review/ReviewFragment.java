package com.belrazo.binder.ui.timeline.review;

import android.os.Bundle;

import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Reviews a new public conversation of the user's org before it is created: its topic and cover,
 * with no invitees; the org's members find it among the public conversations.
 */
public class ReviewFragment extends BinderReviewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opened without arguments: the review starts with no invitees.
        if (getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable("invitees", Parcels.wrap(new ArrayList<>()));
            args.putParcelable("invitee_vo", new InviteesVO());
            setArguments(args);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isPublicConversation() {
        return true;
    }
}
