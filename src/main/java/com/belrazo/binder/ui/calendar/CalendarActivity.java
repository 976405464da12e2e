package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the calendar of meets on its own, as Navigator opens it; its "showBack" extra gives the
 * list a back button.
 */
public class CalendarActivity extends MXStackActivity {

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        // The calendar has its own action bar.
        getActionBarView().setVisibility(View.GONE);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("show_back", getIntent().getBooleanExtra("showBack", false));
            MeetListFragment fragment = new MeetListFragment();
            fragment.setArguments(args);
            super.push(fragment, "tag_calendar");
        }
    }
}
