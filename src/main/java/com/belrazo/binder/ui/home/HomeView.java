/*
 * Declares what a home-screen presenter offers beyond its Presenter base: loading control, showing
 * and hiding binders, member lists, text and bundles, and launching intents. How each one acts is
 * left to the implementing class.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Presenter contract for the home screen. Its type arguments bind it to MainView, with Void as
 * the second parameter.
 */
public interface HomeView extends Presenter<MainView, Void> {

    void onLimitAlertDismissed();

    void hideLoading();

    void showMembers(List<SessionRoster> memberList);

    void showBinder(UserBoard binder);

    /**
     * constraintId and orgId travel alongside the binder and title; this interface gives them no
     * meaning.
     */
    void showBinderWithTitle(UserBoard binder, String title, String constraintId, String orgId);

    void hideBinder(UserBoard binder);

    /**
     * openIntent, openIntentWithExtras and startIntent all take an Intent; how they differ is set
     * only by implementations.
     */
    void openIntent(Intent intent);

    void showText(String text);

    void hideText(String text);

    void showBundle(Bundle bundle);

    void showTextWithBundle(String text, Bundle bundle);

    /**
     * The show and hide binder actions take identical parameters, so a caller can pair them with
     * the same arguments.
     */
    void showBinderAction(String text, UserBoard binder, String constraintId, String orgId, String extra);

    void hideBinderAction(String text, UserBoard binder, String constraintId, String orgId, String extra);

    void openIntentWithExtras(Intent intent, String extra1, String extra2, String extra3, String extra4);

    void startIntent(Intent intent);
}
