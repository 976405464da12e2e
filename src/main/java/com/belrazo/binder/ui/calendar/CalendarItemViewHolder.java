package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.vo.DateState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One day of the calendar strip: its weekday and its day of month, a mark when it has meets, and
 * the brand color when it is the current day of the strip. Placeholder days show nothing.
 */
public class CalendarItemViewHolder extends BaseItemHolder {

    /**
     * Told which day of the strip was tapped.
     */
    public interface CalendarItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final CalendarItemClickListener listener;
    private final TextView weekdayText;
    private final TextView dayText;
    private final View meetMark;

    public CalendarItemViewHolder(Context context, View itemView, int columnWidth, int itemHeight,
                                  CalendarItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Zero means not measured yet, and the layout's own size is kept.
        if (params != null) {
            if (columnWidth > 0) {
                params.width = columnWidth;
            }
            if (itemHeight > 0) {
                params.height = itemHeight;
            }
            itemView.setLayoutParams(params);
        }
        weekdayText = (TextView) itemView.findViewById(R.id.tv_weekday);
        dayText = (TextView) itemView.findViewById(R.id.tv_day);
        meetMark = itemView.findViewById(R.id.iv_meet_mark);
    }

    @Override
    public void onItemClick(View v, int pos) {
        // A placeholder day, or a holder that is being removed, is not a day to move to.
        if (listener != null && pos != android.support.v7.widget.RecyclerView.NO_POSITION
                && !Boolean.TRUE.equals(itemView.getTag(R.id.tv_day))) {
            listener.onItemClick(v, pos);
        }
    }

    /**
     * @param object    the DateState of the day
     * @param pos       the day's position in the strip
     * @param itemCount the position of the strip's current day
     */
    @Override
    public void bindData(Object object, int pos, int itemCount) {
        DateState day = (DateState) object;
        boolean placeholder = day == null || day.isDismissed() || day.getDate() == null;
        itemView.setTag(R.id.tv_day, placeholder);
        if (placeholder) {
            weekdayText.setText("");
            dayText.setText("");
            meetMark.setVisibility(View.INVISIBLE);
            return;
        }
        Date date = day.getDate();
        weekdayText.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(date));
        dayText.setText(new SimpleDateFormat("d", Locale.getDefault()).format(date));
        meetMark.setVisibility(day.isActive() ? View.VISIBLE : View.INVISIBLE);
        int color = pos == itemCount ? BrandingManager.getInstance().getBrandingColor()
                : ContextCompat.getColor(context, R.color.calendar_meet_normal_color);
        weekdayText.setTextColor(color);
        dayText.setTextColor(color);
    }
}
