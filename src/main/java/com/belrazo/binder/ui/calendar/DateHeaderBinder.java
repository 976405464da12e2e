/*
 * Fills a date header row from a DatedNote. It colours the date and info text by whether the date
 * is today, later than now, or past. It then writes a localized date-and-time string, prefixed
 * with the Today label for today, and hides the date text when the note carries no entity.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.vo.DatedNote;

import java.util.Calendar;
import java.util.Date;

public class DateHeaderBinder {
    private Context context;

    public DateHeaderBinder(Context context) {
        this.context = context;
    }

    /**
     * Holds the date and info TextViews found in the header layout.
     */
    static class DateViewHolder {
        TextView dateView;
        TextView infoView;

        public DateViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.tv_date);
            infoView = (TextView) view.findViewById(R.id.tv_info);
        }
    }

    public DateViewHolder createHolder(View view) {
        return new DateViewHolder(view);
    }

    /**
     * Does nothing for a null note. The view must contain tv_date and tv_info, because a new
     * holder looks both up on every call.
     */
    public void bind(View view, DatedNote dateNoteItem, int flag) {

        if(dateNoteItem == null) {
            return;
        }

        DateViewHolder holder = createHolder(view);

        Date date = dateNoteItem.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Today is tested first, so a time earlier today still gets the branding colour rather
        // than the disabled one. Any other date is compared with the current time: later dates use
        // the header colour and earlier ones use the disabled colour.
        if(DateUtils.isToday(date.getTime())) {
            holder.dateView.setTextColor(BrandingManager.getInstance().getBrandingColor());
            holder.infoView.setTextColor(BrandingManager.getInstance().getBrandingColor());
        } else if(date.getTime() > new Date().getTime()){
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_color));
        } else {
            holder.dateView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
            holder.infoView.setTextColor(context.getResources().getColor(R.color.calendar_meet_header_disable_color));
        }

        String todayStr = "";
        String dateTimeStr = null;
        long dateTime = date.getTime();
        // For today the weekday is dropped and the string becomes the Today label, a space, then
        // the date and time. Other days include the weekday. Both cases add the year, capitalised
        // AM/PM and the app's time-format flags.
        if ( DateUtils.isToday(dateTime) ) {
            todayStr = context.getResources().getString(R.string.Today) + " ";
            dateTimeStr = DateUtils.formatDateTime(context, dateTime, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM | AppUtils.getTimeFormatFlags(context));
        } else {
            dateTimeStr = DateUtils.formatDateTime(context, dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM | AppUtils.getTimeFormatFlags(context));
        }
        String dateStr = todayStr + dateTimeStr;
        holder.dateView.setText(dateStr);
        // Only the date text is hidden for a note without an entity. The info text keeps the
        // colour set above, and this method never writes its text.
        if(dateNoteItem.getEntity() == null) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }
    }


}
