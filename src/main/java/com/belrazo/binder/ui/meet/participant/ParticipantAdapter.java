package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.SessionRoster;

import java.util.Comparator;

/**
 * The rosters of a meet for a list or grid, each roster once, in the participant order: me, the
 * host, presenters, then the others by name. Subclasses draw the cells.
 */
public abstract class ParticipantAdapter extends ArrayAdapter<SessionRoster> {
    private static final String TAG = "ParticipantAdapter";

    private static final Comparator<SessionRoster> ROLE_ORDER = new Comparator<SessionRoster>() {
        @Override
        public int compare(SessionRoster lhs, SessionRoster rhs) {
            return ParticipantListAdapter.compareByRole(lhs, rhs);
        }
    };

    /**
     * Whether the current user may mute everyone; cells that offer actions draw themselves from it.
     */
    private boolean muteState;

    public ParticipantAdapter(Context context) {
        super(context, 0);
    }

    public void setMuteState(boolean muteState) {
        this.muteState = muteState;
    }

    public boolean getMuteState() {
        return muteState;
    }

    /**
     * Adds the roster, or puts it in the place of the listed roster with the same id, so that a
     * roster reported twice is listed once with its latest state.
     */
    public void addItem(SessionRoster roster) {
        if (roster == null) {
            return;
        }
        int index = indexOf(roster.getRosterId());
        if (index >= 0) {
            SessionRoster old = super.getItem(index);
            setNotifyOnChange(false);
            remove(old);
            insert(roster, index);
            notifyDataSetChanged();
        } else {
            add(roster);
        }
    }

    /**
     * The listed roster with the given roster id, or null.
     */
    public SessionRoster findItem(String rosterId) {
        int index = indexOf(rosterId);
        return index < 0 ? null : super.getItem(index);
    }

    /**
     * Removes the listed roster that has the same id as the given one.
     */
    public void removeItem(SessionRoster roster) {
        if (roster == null) {
            return;
        }
        SessionRoster listed = findItem(roster.getRosterId());
        if (listed != null) {
            remove(listed);
        }
    }

    public void sort() {
        sort(ROLE_ORDER);
    }

    /**
     * The number of listed rosters, without any extra cell that a subclass adds.
     */
    protected int getRosterCount() {
        return super.getCount();
    }

    private int indexOf(String rosterId) {
        if (rosterId == null) {
            return -1;
        }
        for (int i = 0; i < getRosterCount(); i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && rosterId.equals(roster.getRosterId())) {
                return i;
            }
        }
        return -1;
    }
}
