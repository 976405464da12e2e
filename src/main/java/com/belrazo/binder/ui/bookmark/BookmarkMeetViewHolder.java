/*
 * Binds a bookmarked meeting feed. The title is the meeting's display name, and the info line
 * shows a formatted start time, usually followed by a duration. Feed types 802 and 803 take their
 * times from the feed's started and ended times. All other types use start and end times read from
 * the meeting board through BinderUtils.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class BookmarkMeetViewHolder extends com.belrazo.binder.ui.bookmark.BookmarkViewHolder {
    private static final String TAG = "h";
    private TextView titleView;
    private TextView infoView;

    BookmarkMeetViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(context, itemView, R.layout.partial_meet_details, adapter);
        this.titleView = (TextView)itemView.findViewById(R.id.tv_title);
        this.infoView = (TextView)itemView.findViewById(R.id.tv_meet_info);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed holder = this.adapter.getItem(position);
        if (holder == null) {
            return;
        }

        Feed feed = holder.getFeed();
        if (feed == null) {
            return;
        }

        int type = feed.getType();
        UserBoard meetFeed = feed.getMeet();
        // When the feed has no meeting nothing is set, so the title and info keep their previous
        // text.
        if (meetFeed != null) {
            String title = meetFeed.getDisplayName();
            this.titleView.setText(title);
            if (this.infoView != null) {
                String label;
                long startTime;
                long endTime;
                if (type != 802 && type != 803) {
                    if (meetFeed != null) {
                        // The label is formatted from the fallback start time, while the duration
                        // uses getStartTime, so the two can come from different values.
                        label = DateUtils.formatDateTime(this.context, BinderUtils.getStartTimeFallback(meetFeed), AppUtils.getTimeFormatFlags(this.context) | 16 | 4 | 1);
                        startTime = BinderUtils.getStartTime(meetFeed);
                        endTime = BinderUtils.getEndTime(meetFeed);
                    } else {
                        label = DateUtils.formatDateTime(this.context, feed.getMeetScheduleStartTime(), AppUtils.getTimeFormatFlags(this.context) | 16 | 4 | 1);
                        startTime = feed.getMeetScheduleStartTime();
                        endTime = feed.getMeetScheduleEndTime();
                    }

                    // The duration is end minus start as returned by the getters. For example, a
                    // start of 1,000,000 and an end of 4,600,000 pass 3,600,000 to
                    // DurationFormatter.
                    long duration = endTime - startTime;
                    this.infoView.setText(String.format("%s - %s", label, DurationFormatter.format(this.context, duration)));
                } else {
                    label = DateUtils.formatDateTime(this.context, feed.getMeetStartedTime(), AppUtils.getTimeFormatFlags(this.context) | 16 | 4 | 1);
                    startTime = feed.getMeetStartedTime();
                    endTime = feed.getMeetEndedTime();
                    // Type 802 shows only the start label; type 803 adds the time between the
                    // started and ended times.
                    if (type == 802) {
                        this.infoView.setText(label);
                    } else {
                        this.infoView.setText(String.format("%s - %s", label, DurationFormatter.format(this.context, endTime - startTime)));
                    }
                }
            }
        }

    }
}
