package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the home, login, settings, profile, billing and search screens inflate builds its
 * views under the app's theme, so a screen never fails on a missing view class or attribute.
 * (activity_login only holds the login fragment, whose own layout is here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenLayoutsTest {
    private static final int[] LAYOUTS = {
            R.layout.activity_belrazo_main,
            R.layout.activity_categories,
            R.layout.activity_search,
            R.layout.activity_webapp,
            R.layout.dialog_custom_view_edittext,
            R.layout.dialog_with_edit,
            R.layout.fragment_add_avatar,
            R.layout.fragment_categories,
            R.layout.fragment_category_add_binders,
            R.layout.fragment_category_mgr,
            R.layout.fragment_change_pass,
            R.layout.fragment_contact_support,
            R.layout.fragment_create_category,
            R.layout.fragment_email_verification,
            R.layout.fragment_embed_task_list,
            R.layout.fragment_join_business_org,
            R.layout.fragment_login_layout,
            R.layout.fragment_member_profile,
            R.layout.fragment_my_profile,
            R.layout.fragment_profile_editor,
            R.layout.fragment_search_feeds,
            R.layout.fragment_search_result,
            R.layout.fragment_search_tabs,
            R.layout.fragment_select_binder,
            R.layout.fragment_send_feedback,
            R.layout.fragment_settings,
            R.layout.fragment_signup_layout,
            R.layout.fragment_tab_binders,
            R.layout.fragment_tab_portal,
            R.layout.fragment_tab_shelf,
            R.layout.fragment_team_details,
            R.layout.fragment_user_notifications,
            R.layout.fragment_webapp,
            R.layout.fragmet_other_log_in_options,
            R.layout.item_profile_me,
            R.layout.item_select_binder,
            R.layout.layout_custom_edittext,
            R.layout.layout_edit_personal_url,
            R.layout.layout_forgot_password,
            R.layout.layout_item_null,
            R.layout.layout_member_pref,
            R.layout.layout_pack_pref,
            R.layout.layout_preference,
            R.layout.layout_preference_category,
            R.layout.layout_progress_pref,
            R.layout.layout_resend_confirmation,
            R.layout.layout_search_tag,
            R.layout.layout_searchresult_binder,
            R.layout.layout_searchresult_binder_detail,
            R.layout.layout_searchresult_binder_todo,
            R.layout.layout_searchresult_binder_user,
            R.layout.layout_searchresult_contact,
            R.layout.layout_settings_meet_room,
            R.layout.layout_story_page0,
            R.layout.layout_story_page1,
            R.layout.layout_story_page2,
            R.layout.layout_story_page3,
            R.layout.people_list_item,
            R.layout.row_add_team_member,
            R.layout.row_binder_cover,
            R.layout.row_category_mgr,
            R.layout.row_category_select_binder,
            R.layout.row_conversation_cover,
            R.layout.row_copyright,
            R.layout.row_password_rule_item,
            R.layout.row_pin_favorite_audio,
            R.layout.row_pin_favorite_chat,
            R.layout.row_pin_favorite_file,
            R.layout.row_pin_favorite_pic,
            R.layout.row_setting_usage_cell,
            R.layout.row_shelf_item,
            R.layout.simple_spinner_item,
            R.layout.tab_custom,
            R.layout.timeline_filter_item
    };

    @Test
    public void everyLayoutOfTheScreensInflates() {
        // the branded buttons and labels read their words through the delegate
        SdkDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MXTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder failed = new StringBuilder();
        for (int layout : LAYOUTS) {
            try {
                assertNotNull(inflater.inflate(layout, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.append(context.getResources().getResourceEntryName(layout)).append(": ")
                        .append(cause).append('\n');
            }
        }
        if (failed.length() > 0) {
            throw new AssertionError(failed.toString());
        }
    }
}
