/*
 * A RecyclerView adapter for a date-ordered list of meetings, where a note with no board is drawn
 * as an empty row. The list is set, added to, re-dated or trimmed through its mutators;
 * markFirstOfDay and removeMeet return a date when the changed meeting was the only one on that
 * day. sortItems orders rows by the meeting's display time, or by the note date for rows without a
 * board. Most mutators refresh the view only when their sorted flag asks for it.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.vo.DatedNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MeetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds chosen by getItemViewType: a meeting row when the note has a board, otherwise an
     * empty placeholder row.
     */
    private static final int VIEW_TYPE_MEET = 100;
    private static final int VIEW_TYPE_EMPTY = 101;

    private Context context;
    private List<DatedNote> items;
    private View.OnClickListener clickListener;

    public MeetListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MEET) {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            return new MeetViewHolder(context, view, clickListener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only meeting rows are bound; empty rows need no data.
        int itemType = getItemViewType(position);
        if (itemType == VIEW_TYPE_MEET) {
            ((MeetViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) == null || getItem(position).getEntity() == null) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_MEET;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True when no row has a board, so a list made only of empty placeholders still counts as
     * empty.
     */
    public boolean isEmpty() {
        for (int pos = 0; pos < getItemCount(); pos++) {
            int type = getItemViewType(pos);
            if (type == VIEW_TYPE_MEET) {
                return false;
            }
        }
        return true;
    }

    public DatedNote getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Keeps the given list itself and does not refresh the view; the caller must notify or call
     * sortItems.
     */
    public void setItems(List<DatedNote> items) {
        this.items = items;
    }

    /**
     * Inserts at position without notifying; position has to be between 0 and the current size, or
     * addAll throws.
     */
    public void addItems(List<DatedNote> items, int position) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(position, items);
    }

    /**
     * Appends to the end; the view is refreshed only when sorted is true, and the order is not
     * changed.
     */
    public void addItem(DatedNote item, boolean sorted) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
        if (sorted) {
            notifyDataSetChanged();
        }
    }

    public String markFirstOfDay(UserBoard board, boolean sorted) {
        // Counts notes per formatted date and finds the note for this board (the last match wins).
        // If it was the only note on its date, that date is returned so the caller can drop the
        // header. The note is then moved to the board's display time, rounded through formatDate
        // and parseDate. Example: two notes on one day gives a count of 2 and returns an empty
        // string; one note returns that day's string.
        if (board == null) {
            return "";
        }

        String removedDate = "";
        if (this.items != null) {
            DatedNote tmpNote = null;
            HashMap<String, Integer> datesMap = new HashMap<>();
            for (DatedNote datedNote : this.items) {
                if (datedNote == null) {
                    continue;
                }
                UserBoard userBoard = datedNote.getEntity();
                String date = DateFormatUtils.formatDate(datedNote.getDate().getTime());
                int count = 0;
                if (datesMap.containsKey(date)) {
                    count = datesMap.get(date);
                }

                datesMap.put(date, count + 1);

                if (userBoard != null && userBoard.equals(board)) {
                    tmpNote = datedNote;
                }
            }

            if (tmpNote != null) {
                String date = DateFormatUtils.formatDate(tmpNote.getDate().getTime());
                if (datesMap.get(date) <= 1) {
                    removedDate = date;
                }

                long dateTime = BinderUtils.getDisplayTime(board);
                String newDate = DateFormatUtils.formatDate(dateTime);
                tmpNote.setDate(DateFormatUtils.parseDate(newDate));
                tmpNote.setNote(newDate);
            }
        }
        if (sorted) {
            sortItems();
        }
        return removedDate;
    }

    public String removeMeet(UserBoard board, boolean sorted) {
        // Counts per-date notes the same way as markFirstOfDay, but removes the matching note and
        // returns its date only when no other note shared that date.
        if (board == null) {
            return "";
        }

        String removedDate = "";
        if (this.items != null) {
            DatedNote tmpNote = null;
            HashMap<String, Integer> datesMap = new HashMap<>();
            for (DatedNote datedNote : this.items) {
                if (datedNote == null) {
                    continue;
                }
                UserBoard userBoard = datedNote.getEntity();
                String date = DateFormatUtils.formatDate(datedNote.getDate().getTime());
                int count = 0;
                if (datesMap.containsKey(date)) {
                    count = datesMap.get(date);
                }

                datesMap.put(date, count + 1);

                if (userBoard != null && userBoard.equals(board)) {
                    tmpNote = datedNote;
                }
            }

            if (tmpNote != null) {
                String date = DateFormatUtils.formatDate(tmpNote.getDate().getTime());
                if (datesMap.get(date) <= 1) {
                    removedDate = date;
                }

                this.items.remove(tmpNote);
            }
        }
        if (sorted) {
            notifyDataSetChanged();
        }
        return removedDate;
    }

    /**
     * Returns the first index whose formatted date equals the given date, or else the first later
     * note; if none is later, the last index. Example: notes on days 1, 3 and 5 give index 2 for
     * day 4 and also for day 6. A null list gives -1, and so does an empty list, because size
     * minus one is -1.
     */
    public int indexOfDate(Date date) {
        int position = -1;
        if (this.items != null) {
            for (int n = 0; n < items.size(); n++) {
                DatedNote datedNote = items.get(n);
                if (TextUtils.equals(DateFormatUtils.formatDate(date.getTime()), DateFormatUtils.formatDate(datedNote.getDate().getTime()))) {
                    position = n;
                    break;
                } else if (datedNote.getDate().getTime() > date.getTime()) {
                    // first item after the date
                    position = n;
                    break;
                }
            }
            position = position != -1 ? position : items.size() - 1;
        }
        return position;
    }

    /**
     * Sorts in place and refreshes the whole list; items must not be null here.
     */
    public void sortItems() {
        Collections.sort(items, meetComparator);
        notifyDataSetChanged();
    }

    /**
     * Orders rows ascending by the board's display time, or by the note's own date when there is
     * no board. Collections.sort is stable, so rows with equal times keep their order.
     */
    private Comparator<DatedNote> meetComparator = new Comparator<DatedNote>() {
        @Override
        public int compare(DatedNote n1, DatedNote n2) {
            UserBoard board1 = n1.getEntity();
            UserBoard board2 = n2.getEntity();
            long displayTime1 = board1 != null ? BinderUtils.getDisplayTime(board1) : n1.getDate().getTime();
            long displayTime2 = board2 != null ? BinderUtils.getDisplayTime(board2) : n2.getDate().getTime();
            if (displayTime1 == displayTime2) {
                return 0;
            } else if (displayTime1 - displayTime2 > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /* Sub default empty View Holder */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
