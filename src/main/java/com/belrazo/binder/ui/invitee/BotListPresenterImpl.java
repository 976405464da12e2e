/*
 * Keeps the bots picked on the bot list screen and reports results back to its view. attachData
 * fetches the profile service and attachView uses it to load the bot list, so attachData has to
 * come first or no list is requested. select and deselect edit the picked list and refresh the
 * confirm button; confirmSelection and chatWith both turn bots into an InviteesVO of user ids for
 * the view.
 */
package com.belrazo.binder.ui.invitee;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Define main control instances for presenter.
 *
 */
public class BotListPresenterImpl implements BotListPresenter {
    private static final String TAG = "c";
    private BinderInfoService botService;
    /**
     * Kept in pick order, which becomes the order of user ids built by confirmSelection.
     */
    private List<OrderedItem> selectedBots = new ArrayList<>();
    private BotListView view;
    @Override
    public void attachData(Void data) {
        botService = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(BotListView view) {
        this.view = view;
        // Null when attachData has not run, in which case the view is stored but no list is
        // loaded.
        if (botService != null) {
            botService.listItems(new ApiCallbacks.Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> binders) {
                    showBots(binders);
                }
                public void showBots(List<OrderedItem> bots) {
                    if (BotListPresenterImpl.this.view != null) {
                        BotListPresenterImpl.this.view.showBots(bots);
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                        // Failures are only logged; the view is not told, so its list stays as it
                        // was.
                        Log.e(TAG, "errorCode=" + errorCode + " ,message==" + errorMsg);
                }
            });
        }
    }

    @Override
    public void detachView() {
    }

    @Override
    public void release() {
    }

    @Override
    public void select(OrderedItem item) {
        selectedBots.add(item);
        updateConfirmButton();
    }

    @Override
    public void deselect(OrderedItem item) {
        selectedBots.remove(item);
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        if (view != null) {
            // Picking one bot enables confirm, and deselecting the last one disables it again.
            if (selectedBots.size() > 0) {
                view.setConfirmEnabled(true);
            } else {
                view.setConfirmEnabled(false);
            }
        }
    }

    @Override
    public void confirmSelection() {
        // With nothing picked, confirming does nothing.
        if (selectedBots.size() > 0) {
            InviteesVO inviteesVO =new InviteesVO();
            List<String> inviteeList = new ArrayList<String>();
            inviteesVO.setUserIds(inviteeList);
            for (OrderedItem item : selectedBots) {
                inviteeList.add(item.getUserId());
            }
            if (view != null) {
                view.onInviteesConfirmed(inviteesVO);
            }
        }
    }

    @Override
    public void chatWith(OrderedItem item) {
        // A chat targets exactly one bot, so the invitees hold a single user id.
        InviteesVO inviteesVO =new InviteesVO();
        List<String> inviteeList = new ArrayList<String>();
        inviteeList.add(item.getUserId());
        inviteesVO.setUserIds(inviteeList);
        if (view != null) {
            view.onBotChatOpen(inviteesVO);
        }
    }
}
