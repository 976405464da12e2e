/*
 * A process-wide Otto bus for meet events, plus the event types posted on it. All methods are
 * static and share one bus and one list of registered objects. register and unregister consult the
 * list first, so a repeated or unmatched call does nothing. Each event carries an int code,
 * optional data, and public fields that depend on its subclass.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public final class MeetEventBus {
    /**
     * ThreadEnforcer.ANY does no thread checks, so events may be posted from any thread and
     * handlers run on the thread that posts.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * indexOf compares by equals, so an object equal to one already registered counts as
     * registered.
     */
    private static ArrayList<Object> registered = new ArrayList<Object>();

    private static Bus getBus() {
        return bus;
    }

    /**
     * Send the event through the bus.
     *
     * @param event event object
     */
    public static void post(Object event) {
        getBus().post(event);
    }

    public static void register(Object object) {
        // Registering twice is ignored, so this can safely be called from lifecycle callbacks that
        // repeat.
        if (registered.indexOf(object) == -1) {
            getBus().register(object);
            registered.add(object);
        }
    }

    public static void unregister(Object object) {
        // An object that was never registered here is left alone instead of being passed to the
        // bus.
        if (registered.indexOf(object) != -1) {
            getBus().unregister(object);
            registered.remove(object);
        }
    }

    /**
     * The base meet event carries a code and optional data.
     */
    private static class MeetEvent {
        private int code;
        private Object data;

        protected MeetEvent(int code) {
            this.code = code;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The subclasses set the code only in their constructors; data goes through setData, and any
     * extra content goes in their public fields.
     */
    public static class MeetStateEvent extends MeetEvent {
        public MeetStateEvent(int code) {
            super(code);
        }
    }

    public static class MeetUserEvent extends MeetEvent {
        public Object payload;

        public MeetUserEvent(int code) {
            super(code);
        }
    }

    public static class MeetDataEvent extends MeetEvent {
        public Object payload;

        public MeetDataEvent(int code) {
            super(code);
        }
    }

    public static class MeetSessionEvent extends MeetEvent {
        public SessionRoster roster;
        public Object payload;

        public MeetSessionEvent(int code) {
            super(code);
        }
    }

    public static class MeetPairEvent extends MeetEvent {
        public Object first;
        public Object second;

        /**
         * Protected, so code outside this package can create one only through a subclass.
         */
        protected MeetPairEvent(int code) {
            super(code);
        }
    }

    public static class MeetQuadEvent extends MeetEvent {
        public Object first;
        public Object second;
        public Object third;
        public Object fourth;

        public MeetQuadEvent(int code) {
            super(code);
        }
    }

    public static class MeetValueEvent extends MeetEvent {
        public Object value;

        public MeetValueEvent(int code) {
            super(code);
        }
    }

    public static class MeetCloseEvent extends MeetEvent {
        public MeetCloseEvent(int code) {
            super(code);
        }
    }
}
