/*
 * Screen for choosing when a repeating schedule ends: never, or on a chosen date. The choice is
 * held in a PagingState passed in the arguments, with the mode in its page size and the end date
 * in its updated field. The default end date, and the earliest date the picker allows, is the last
 * millisecond of the meet's start day. Confirm returns the state to the calling activity, wrapped
 * with Parcels under "RepeatEntity" and with result code -1, which is Activity.RESULT_OK. Cancel
 * finishes without a result.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.parceler.Parcels;

/**
 *The class to choose repeat schedule's end date
 */
public class RepeatEndFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider,
                                                                DatePickerDialog.OnDateSetListener {

    public static String datePattern = "yyyy-MM-dd";
    /**
     * Fixed tag, so onResume can find a date picker that the fragment manager has restored.
     */
    private final String dialogTag = "Datepickerdialog";

    private ImageView neverSelectIcon;
    private ImageView onDateSelectIcon;
    private TextView dateText;
    private RelativeLayout neverLayout;
    private RelativeLayout onDateLayout;
    private PagingState repeatEntity;
    private Calendar endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "RepeatEntity" and the start time. A missing start time reads as
        // 0, the epoch.
        repeatEntity = Parcels.unwrap(super.getArguments().getParcelable("RepeatEntity"));
        endDate = new GregorianCalendar();
        endDate.setTimeInMillis(super.getArguments().getLong("extra_schedule_meet_start_time"));
        // Moves the start time to the end of its day. For example, a start at 14:30 gives
        // 23:59:59.999 the same day.
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        endDate.set(Calendar.MILLISECOND, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_end, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean flag) {
        ActionBarConfig config = new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.End_Repeat);
                bar.showLeftTextButton(R.string.Cancel);
                bar.showRightTextButton(R.string.Confirm);
            }
        };
        return config;
    }

    private void initViews(View view) {
        neverLayout = (RelativeLayout)view.findViewById(R.id.never_layout);
        neverLayout.setOnClickListener(this);

        onDateLayout = (RelativeLayout)view.findViewById(R.id.on_date_layout);
        onDateLayout.setOnClickListener(this);

        dateText = (TextView)view.findViewById(R.id.date_tv);
        dateText.setOnClickListener(this);

        neverSelectIcon = (ImageView)view.findViewById(R.id.never_select_iv);
        onDateSelectIcon = (ImageView)view.findViewById(R.id.on_date_select_iv);

        // Restores the mode stored in the page size. A value that is neither mode leaves both
        // icons and the date text as the layout defines them.
        selectMode(repeatEntity.getPageSize());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left text button cancels without a result, and the right one confirms through save.
        if (R.id.btn_left_text == viewId) {
            close();
        } else if (R.id.btn_right_text == viewId) {
            save();
        } else if (R.id.never_layout == viewId) {
            selectMode(PagingState.MODE_FOURTH);
        } else if (R.id.on_date_layout == viewId) {
            selectMode(PagingState.MODE_FIFTH);
        } else if (R.id.date_tv == viewId) {
            showDatePicker();
        }
    }

    private void selectMode(int mode) {
        repeatEntity.setPageSize(mode);
        if (mode == PagingState.MODE_FOURTH){
            neverSelectIcon.setVisibility(View.VISIBLE);
            onDateSelectIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
        } else if (mode == PagingState.MODE_FIFTH){
            neverSelectIcon.setVisibility(View.GONE);
            onDateSelectIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);

            // Shows an end date the state already has. Otherwise it shows the end of the start day
            // and stores it, so that confirming on-date mode always carries a date.
            if (repeatEntity != null && repeatEntity.getUpdated() != null) {
                updateDateText(repeatEntity.getUpdated());
            } else {
                Date defaultDate = endDate.getTime();
                updateDateText(defaultDate);
                repeatEntity.setUpdated(defaultDate);
            }
        }
    }

    private void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    private void save() {
        if (repeatEntity == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        // Sends -1, the value of Activity.RESULT_OK, so the caller treats the returned state as
        // accepted.
        NavigationUtils.setResultAndFinish(getActivity(), -1, intent);
    }

    private void showDatePicker() {
        // The picker opens on today's date, but no day before the end of the meet's start day can
        // be chosen.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        dpd.setMinDate(endDate);
        dpd.show(getActivity().getFragmentManager(), dialogTag);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar updatedDate = Calendar.getInstance();
        // The month is zero-based, as Calendar expects. The time is set to the last millisecond of
        // the chosen day, matching the default end date.
        updatedDate.set(year, month, day, 23, 59, 59);
        updatedDate.set(Calendar.MILLISECOND, 999);
        updateDateText(updatedDate.getTime());

        if (repeatEntity != null) {
            repeatEntity.setUpdated(updatedDate.getTime());
        }
    }

    private void updateDateText(Date date) {
        // Formats in the default locale with the yyyy-MM-dd pattern.
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        String dateStr = format.format(date);
        dateText.setText(dateStr);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A picker restored after recreation keeps a listener for the old fragment instance, so it
        // is pointed back at this one.
        DatePickerDialog dpd = (DatePickerDialog) getActivity()
                .getFragmentManager().findFragmentByTag(dialogTag);
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

}
