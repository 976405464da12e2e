package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.category.CategoryListFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import it.sephiroth.android.library.widget.HListView;

/**
 * The shelf of categories: a binder held down is put in the category chosen for it; a tablet's
 * home screen has it among its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfCategoryTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** The shelf, where the binder ub1 is a favorite and the account has the category Work (c1). */
    private Activity openTheShelfWithAFavoriteBinder() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":"
                        + "[{\"id\":\"ub1\",\"board_id\":\"B1\",\"real_board_id\":\"B1\"}]}}")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"categories\":[{\"id\":\"c1\"}]}}")
                .property("me", "ub1", "is_favorite", true)
                .property("me", "c1", "category_type", 10)
                .property("me", "c1", "name", "Work"));
        Activity shelf = SignedIn.start(CategoriesActivity.class, new Intent().putExtra("showBack", true)).get();
        return shelf;
    }

    @Test
    public void aBinderIsPutInTheCategoryChosenForIt() throws Exception {
        Activity shelf = openTheShelfWithAFavoriteBinder();

        // the favorite binder is held down on the shelf, and its menu sets its category
        ListView categories = (ListView) shelf.findViewById(R.id.lv_shelf_list);
        HListView binders = (HListView) categories.getChildAt(0).findViewById(R.id.lv_shelf_item_binders_list);
        View binder = binders.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        binders.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, binder.getLeft() + 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadowOf(shelf).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(pick.getComponent().getClassName());
        Activity picker = SignedIn.start(screen, pick).get();
        ListView choices = (ListView) picker.findViewById(R.id.tableView);
        int work = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            Object category = choices.getAdapter().getItem(i);
            if (category instanceof BoardCategory && "c1".equals(((BoardCategory) category).getId())) {
                work = i;
            }
        }
        choices.performItemClick(null, work, work);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject assigned = server.sent.get(server.types().lastIndexOf("ASSIGN_BOARD_TO_CATEGORY")).toJson();
        assertEquals("ub1", assigned.getString("object_id"));
        assertTrue(assigned.toString().contains("\"category_id\":\"c1\""));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aBinderUpdatedOnTheServerStaysOnTheShelf() throws Exception {
        Activity shelf = openTheShelfWithAFavoriteBinder();

        // a new message in the favorite binder, say, updates it
        server.push("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":"
                + "[{\"id\":\"ub1\",\"operation\":\"UPDATE\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();

        ListView categories = (ListView) shelf.findViewById(R.id.lv_shelf_list);
        HListView favorites = (HListView) categories.getChildAt(0).findViewById(R.id.lv_shelf_item_binders_list);
        assertEquals(1, favorites.getChildCount());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void aTabletOpensTheShelfFromTheHomeScreensTabs() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        MainActivity home = SignedIn.start(MainActivity.class, new Intent()).get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.home_tabs);
        assertTrue(tabs.isShown());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (home.getString(R.string.Categories).equals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof ShelfFragment, tab.getUserVisibleHint());
        }
    }

    @Test
    public void aCategoryHeldDownIsRenamedFromItsMenu() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"categories\":[{\"id\":\"c1\"}]}}")
                .property("me", "c1", "category_type", 10)
                .property("me", "c1", "name", "Work"));
        NavigationUtils.startStackActivity(RuntimeEnvironment.getApplication(), FragmentTypes.getActivityClass(8),
                CategoryListFragment.class.getName(), new Bundle(), "category_mgr_fragment");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity manager = SignedIn.start((Class<Activity>) Class.forName(open.getComponent().getClassName()), open).get();
        ListView categories = (ListView) manager.findViewById(R.id.tableView);
        int work = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            Object category = categories.getAdapter().getItem(i);
            if (category instanceof BoardCategory && "c1".equals(((BoardCategory) category).getId())) {
                work = i;
            }
        }

        // held down, Work offers Rename and Delete; Rename shows its name to edit
        SignedIn.longPress(SignedIn.shownRow(categories, work));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, menu.getCount());
        assertTrue(SignedIn.withText(SignedIn.shownRow(menu, 1), "Delete") != null);
        View rename = SignedIn.shownRow(menu, 0);
        assertTrue(SignedIn.withText(rename, "Rename") != null);
        SignedIn.tap(rename);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        assertEquals("Work", name.getText().toString());
        name.setText("Office");
        SignedIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Office", server.last("UPDATE_CATEGORY", "").toJson().getJSONObject("params").getString("category_name"));
    }

    @Test
    public void aCategoryThatTheServerRefusesToCreateIsToldToTheUser() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answer("CREATE_CATEGORY",
                "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":409,\"description\":\"Category exists\"}}"));
        NavigationUtils.startStackActivity(RuntimeEnvironment.getApplication(), FragmentTypes.getActivityClass(8),
                CategoryListFragment.class.getName(), new Bundle(), "category_mgr_fragment");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Activity manager = SignedIn.start((Class<Activity>) Class.forName(open.getComponent().getClassName()), open).get();

        SignedIn.tap(manager.findViewById(R.id.btn_right_image));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Office");
        SignedIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Office", server.last("CREATE_CATEGORY", "").toJson().getJSONObject("params").getString("category_name"));
        assertFalse(ProgressHud.isShowing());
        assertEquals("Category exists", ShadowToast.getTextOfLatestToast());
    }
}
