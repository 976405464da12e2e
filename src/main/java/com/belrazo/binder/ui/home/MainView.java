/*
 * Lists the callbacks a home-screen view must handle: tab selection, loading and saving bundles
 * and state, binder lock, unlock and delete notices, calls, members, pages, and loading and
 * message display.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * View contract for the home screen, which MainActivity implements. Because it extends
 * ProgressView, every implementation also provides the progress methods.
 */
public interface MainView extends ProgressView {

    /**
     * tabIndex is a pager position, counted the same way as the home tab positions.
     */
    void selectTab(int tabIndex);

    void loadBundle(Bundle args);

    void saveBundle(Bundle args);

    void showBinder(UserBoard binder);

    void onUnlocked();

    void onLocked();

    void onDeleted();

    void openBinder(UserBoard binder);

    /**
     * restoreState and saveState pair with loadBundle and saveBundle, and all four take a Bundle.
     */
    void restoreState(Bundle bundle);

    void saveState(Bundle bundle);

    /**
     * This is the only callback that returns a value; what the boolean means is decided by the
     * implementer.
     */
    boolean onUpgraded();

    void openIntent(Intent intent);

    void showBundle(Bundle args);

    void applyBundleWithMembers(Bundle args, List<SessionRoster> memberList);

    void hideBinder(UserBoard updateBinder);

    void removePage(Member member);

    void showCall(Call call);

    void endCall(Call call);

    void showMembers(List<SessionRoster> members);

    void showPage(Member page);

    /**
     * setLoading takes an explicit flag, while showLoading takes none; both sit beside the
     * progress methods inherited from ProgressView.
     */
    void setLoading(boolean loading);

    void showBinderWithArgs(UserBoard binder, Bundle args);

    void showItem(Binder binder, BinderFile item);

    void showLoading();

    void showMessage(String id, String message);

    void hideText(String text);
}
