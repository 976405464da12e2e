/*
 * Shows the meet participants in a grid and asks its listener to close the panel when the user
 * flings, taps empty grid space, or presses the root layout. onCreateView inflates the layout into
 * mRootView, and onViewCreated then wires the root touch handler and calls openParticipantList.
 * openParticipantList treats the inherited listView as a GridView, sizes its columns for tablet or
 * phone density, and installs the context-menu and item-click handlers. Grid touches go through
 * gestureDetector into MeetGestureListener. Root-layout presses call onFling directly. Taps on the
 * invite cell are handled here, and other cells go to the parent class.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

/**
 * The control fragment for meet participant
 */
public class MeetControlFragment extends AbstractParticipantFragment implements View.OnTouchListener {

    /** The grid view for the participants */
    private GridView gridView;
    
    /** The meet control fragment listener */
    private MeetControlListener listener;
    
    /**
     * Built at field initialization with the SdkDelegate context rather than the fragment's, so it
     * exists before any view is created. Every gesture it recognises is routed to a
     * MeetGestureListener.
     */
    android.support.v4.view.GestureDetectorCompat gestureDetector = new android.support.v4.view.GestureDetectorCompat(SdkDelegate.getContext(), new MeetGestureListener());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mRootView because onViewCreated looks up the touch target layout inside it.
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView.findViewById(R.id.fragment_meet_control_layout).setOnTouchListener(this);
        // openParticipantList works on the inherited listView, so it is only called once the view
        // exists.
        openParticipantList();
    }

    @Override
    protected ParticipantAdapter createAdapter() {
        return new MeetControlAdapter(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The invite cell is matched by identity against MeetControlAdapter.INVITE_ITEM. It
        // invites only when canMuteAll() is false; otherwise the tap does nothing and is not
        // passed to the parent.
        if (parent.getItemAtPosition(position) == MeetControlAdapter.INVITE_ITEM) {
            if (!canMuteAll()) {
                inviteParticipant();
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
    
    private void openParticipantList() {
        // Column width is the first cell size in dp times the display density, truncated to int.
        // For example, a 100 dp cell at density 1.5 gives 150 px.
        float dpi = NavigationUtils.getDisplayDensity(SdkDelegate.getContext());
        int columnWidth = 0;
        if (AppUtils.isTablet(SdkDelegate.getContext())) {
            columnWidth = (int) (GridSizes.TABLET_CELL_SIZES[0] * dpi);
        } else {
            columnWidth = (int) (GridSizes.PHONE_CELL_SIZES[0] * dpi);
        }

        // The cast requires listView to be a GridView, otherwise a ClassCastException is thrown
        // here.
        gridView = (GridView) listView;
        gridView.setColumnWidth(columnWidth);
        gridView.setOnTouchListener(this);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (gridView == null) {
                    return;
                }
                
                // The menu info is assumed to be an AdapterContextMenuInfo, which carries the
                // long-pressed cell's position.
                int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
                SessionRoster sessionRoster = (SessionRoster)gridView.getItemAtPosition(position);
                // Empty positions and the invite cell get no context menu.
                if (sessionRoster == null || sessionRoster == MeetControlAdapter.INVITE_ITEM) {
                    return;
                }
                
                addContextMenuItems(menu, sessionRoster, 13);
            }
        });
        
        gridView.setOnItemClickListener(this);
    }

    /**
     * Set the meet control fragment listener.
     * @param listener The listener
     */
    public void setListener(MeetControlListener listener) {
        this.listener = listener;
    }
    
    /**
     * The listener for meet control fragment can be flipped left/right.
     */
    public interface MeetControlListener {
        /**
         * Callback when fragment is tapped or flipped to be closed.
         */
        public void onCloseRequested();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the root layout bypasses gesture detection. On ACTION_DOWN it calls onFling
        // with zero velocity, which only notifies the listener, so any touch outside the grid
        // closes at once.
        if(v.getId() == R.id.fragment_meet_control_layout) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                MeetGestureListener gestureListener = new MeetGestureListener();
                gestureListener.onFling(event, event, 0f, 0f);
            }
        } else {
            // Touches on the grid feed the detector, so only a real fling or a confirmed single
            // tap can close from there.
            gestureDetector.onTouchEvent(event);
        }
        // Returning false leaves the event unconsumed, so the grid still gets its own clicks and
        // the long presses that open the context menu.
        return false;
    }

    /**
     * The gesture listener for meet control participant list.
     */
    class MeetGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without a listener from setListener, a fling does nothing.
            if(listener != null) {
                listener.onCloseRequested();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // The tap coordinates are relative to the grid. pointToPosition returns
            // INVALID_POSITION only for empty space, so tapping a participant cell never closes
            // the panel.
            if(gridView.pointToPosition((int) x, (int) y) == GridView.INVALID_POSITION) {
                if(listener != null) {
                    listener.onCloseRequested();
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
