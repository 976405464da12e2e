package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Starts the direct chat with one user: the "vo" argument holds the contact's object id (title) and
 * id (subtitle), whose user id is invited. The private chat with that user opens, and this step
 * leaves the stack.
 */
public class ChatFragment extends BaseFragment2 {
    private static final String TAG = "ChatFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleSubtitle vo = getArguments() != null
                ? (TitleSubtitle) Parcels.unwrap(getArguments().getParcelable("vo")) : null;
        if (vo != null && savedInstanceState == null) {
            InviteesVO invitees = new InviteesVO();
            List<String> userIds = new ArrayList<String>();
            userIds.add(new Member(vo.getTitle(), vo.getSubtitle()).getUserId());
            invitees.setUserIds(userIds);
            Navigator.navigateToNewPrivateChat(getActivity(), invitees);
        }
        NavigationUtils.popFragment(getActivity());
    }
}
