package com.belrazo.binder.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

/**
 * Chooses how a meet repeats: never, every N days, every N weeks on some weekdays, or monthly on
 * some days of the month. It takes and gives back the rule as "RepeatEntity": the frequency as the
 * page, the interval as the page count, and the weekday names or day numbers as the items.
 */
public class RepeatOptions extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    /**
     * A cell of the month grid: a day of the month.
     */
    public static class RepeatOption {
        public final String label;
        public boolean selected;

        public RepeatOption(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    private static final int[] WEEKDAYS = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

    private PagingState repeatEntity;

    private ImageView neverSelectIcon;
    private ImageView dailySelectIcon;
    private ImageView weeklySelectIcon;
    private ImageView monthlySelectIcon;
    private View intervalLayout;
    private EditText intervalEdit;
    private LinearLayout weekdaysLayout;
    private GridView monthGrid;
    private MonthPickerAdapter monthAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        repeatEntity = args != null ? (PagingState) Parcels.unwrap(args.getParcelable("RepeatEntity")) : null;
        if (repeatEntity == null) {
            repeatEntity = new PagingState(PagingState.MODE_DEFAULT, PagingState.MODE_FOURTH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repeat_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.never_layout).setOnClickListener(this);
        view.findViewById(R.id.daily_layout).setOnClickListener(this);
        view.findViewById(R.id.weekly_layout).setOnClickListener(this);
        view.findViewById(R.id.monthly_layout).setOnClickListener(this);
        neverSelectIcon = (ImageView) view.findViewById(R.id.never_select_iv);
        dailySelectIcon = (ImageView) view.findViewById(R.id.daily_select_iv);
        weeklySelectIcon = (ImageView) view.findViewById(R.id.weekly_select_iv);
        monthlySelectIcon = (ImageView) view.findViewById(R.id.monthly_select_iv);
        intervalLayout = view.findViewById(R.id.interval_layout);
        intervalEdit = (EditText) view.findViewById(R.id.et_interval);
        weekdaysLayout = (LinearLayout) view.findViewById(R.id.weekdays_layout);
        monthGrid = (GridView) view.findViewById(R.id.grid_month);

        intervalEdit.setText(String.valueOf(repeatEntity.getPages()));
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or unreadable count leaves the interval at 1.
                int pages = 1;
                try {
                    pages = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                    pages = 1;
                }
                repeatEntity.setPages(pages);
            }
        });

        for (int weekday : WEEKDAYS) {
            final String name = AppUtils.getWeekdayName(weekday);
            CheckBox box = new CheckBox(getContext());
            box.setText(name);
            box.setChecked(repeatEntity.getPage() == PagingState.MODE_SECOND && repeatEntity.getItems().contains(name));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleItem(name, isChecked);
                }
            });
            weekdaysLayout.addView(box);
        }

        monthAdapter = new MonthPickerAdapter(getContext(), getResources().getDisplayMetrics().widthPixels / 7);
        List<RepeatOption> days = new ArrayList<>();
        for (int day = 1; day <= 31; day++) {
            String label = String.valueOf(day);
            days.add(new RepeatOption(label, repeatEntity.getPage() == PagingState.MODE_THIRD
                    && repeatEntity.getItems().contains(label)));
        }
        monthAdapter.addAll(days);
        monthGrid.setAdapter(monthAdapter);
        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RepeatOption option = monthAdapter.getItem(position);
                option.selected = !option.selected;
                toggleItem(option.label, option.selected);
                monthAdapter.notifyDataSetChanged();
            }
        });

        selectFrequency(repeatEntity.getPage());
    }

    private void toggleItem(String item, boolean selected) {
        List<String> items = repeatEntity.getItems();
        if (selected && !items.contains(item)) {
            items.add(item);
        } else if (!selected) {
            items.remove(item);
        }
    }

    /**
     * Switching between weekly and monthly starts with no days picked, since the items mean
     * weekdays for one and days of the month for the other.
     */
    private void selectFrequency(int frequency) {
        if (frequency != repeatEntity.getPage()) {
            repeatEntity.getItems().clear();
            for (int i = 0; i < weekdaysLayout.getChildCount(); i++) {
                ((CheckBox) weekdaysLayout.getChildAt(i)).setChecked(false);
            }
            for (int i = 0; i < monthAdapter.getCount(); i++) {
                monthAdapter.getItem(i).selected = false;
            }
            monthAdapter.notifyDataSetChanged();
        }
        repeatEntity.setPage(frequency);
        neverSelectIcon.setVisibility(frequency == PagingState.MODE_DEFAULT ? View.VISIBLE : View.GONE);
        dailySelectIcon.setVisibility(frequency == PagingState.MODE_FIRST ? View.VISIBLE : View.GONE);
        weeklySelectIcon.setVisibility(frequency == PagingState.MODE_SECOND ? View.VISIBLE : View.GONE);
        monthlySelectIcon.setVisibility(frequency == PagingState.MODE_THIRD ? View.VISIBLE : View.GONE);
        intervalLayout.setVisibility(frequency == PagingState.MODE_FIRST || frequency == PagingState.MODE_SECOND
                ? View.VISIBLE : View.GONE);
        weekdaysLayout.setVisibility(frequency == PagingState.MODE_SECOND ? View.VISIBLE : View.GONE);
        monthGrid.setVisibility(frequency == PagingState.MODE_THIRD ? View.VISIBLE : View.GONE);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Repeat);
                bar.showLeftTextButton(R.string.Cancel);
                bar.showRightTextButton(R.string.Confirm);
                bar.setOnClickListener(RepeatOptions.this);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            NavigationUtils.finishActivity(getActivity());
        } else if (R.id.btn_right_text == viewId) {
            save();
        } else if (R.id.never_layout == viewId) {
            selectFrequency(PagingState.MODE_DEFAULT);
        } else if (R.id.daily_layout == viewId) {
            selectFrequency(PagingState.MODE_FIRST);
        } else if (R.id.weekly_layout == viewId) {
            selectFrequency(PagingState.MODE_SECOND);
        } else if (R.id.monthly_layout == viewId) {
            selectFrequency(PagingState.MODE_THIRD);
        }
    }

    private void save() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
        intent.putExtras(bundle);
        NavigationUtils.setResultAndFinish(getActivity(), android.app.Activity.RESULT_OK, intent);
    }
}
