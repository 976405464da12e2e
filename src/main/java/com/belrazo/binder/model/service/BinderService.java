/*
 * Declares the session-level service. startSession takes a MeetEventListener for meet lifecycle
 * events and a BinderListener for connection and participant changes. setItemListener and
 * setChangeListener install listeners for item and component changes. The remaining methods are
 * either direct queries or asynchronous actions that report through Callback. Callback appears
 * unqualified because this interface extends ApiCallbacks and so inherits its member type.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionHandle;

import java.util.List;
import java.util.Map;

public interface BinderService extends ApiCallbacks {

    /**
     * Receives the MeetSdkTypes.ComponentType that was added or removed. setChangeListener
     * installs it.
     */
    public interface ChangeListener {

        void onAdded(MeetSdkTypes.ComponentType componentType);

        void onRemoved(MeetSdkTypes.ComponentType componentType);
    }

    /**
     * Reports the connection going up and down, plus add, remove and update events, each carrying
     * a Participant. It is passed in through startSession.
     */
    public interface BinderListener {

        void onConnected();

        void onDisconnected();

        void onBinderAdded(Participant binder);

        void onBinderRemoved(Participant binder);

        void onBinderUpdated(Participant binder);

    }

    /**
     * Item changes come in two shapes: a batch of BinderPage for the plural methods and a single
     * BinderFile for the singular ones.
     */
    public interface ItemListener {

        void onItemsAdded(List<BinderPage> pages);

        void onItemAdded(BinderFile item);

        void onItemsRemoved(List<BinderPage> pages);

        void onItemRemoved(BinderFile item);

        void onItemUpdated(BinderFile item);
    }

    /**
     * Meet lifecycle callbacks given to startSession. onMessage carries a string, onCode an int,
     * and onTime a count of seconds as a long; the rest carry nothing.
     */
    public interface MeetEventListener {

        void onOpen();

        void onMessage(String msg);

        void onCode(int code);

        void onTime(long seconds);

        void onClose();

        void onReady();

        void onJoin();

        void onLeave();

        void onFailure();

        void onTimeout();
    }

    void startSession(SdkApi sdk, MeetEventListener meetListener, BinderListener binderListener);

    void stopMeet(final Callback<Void> callback);

    void createMeet(SessionHandle.SessionConfig cfg, final Callback<String> callback);

    boolean isLoggedIn();

    void logout(Callback<Void> callback);

    boolean isActive();

    void disconnect();

    boolean isConnected();

    void enableNotifications(Callback<Boolean> callback);

    boolean isSyncing();

    void removeItemListener(ItemListener listener);

    void setItemListener(ItemListener listener);

    void reload(Callback<Void> callback);

    void leaveBinder(Participant binder, Callback<Boolean> callback);

    int getUnreadCount();

    void markRead(Callback<Void> callback);

    String getUserId();

    String getEmail();

    boolean isAuthenticated();

    void addFiles(List<BinderFile> files, Callback<Void> callback);

    void joinBinder(Participant binder, Callback<Boolean> callback);

    Binder getBinderInfo();

    List<BinderFile> getItems();

    List<Entity> getEntities();

    void sendMessage(String msg_content, int message_type, long msg_no, Callback<Void> callback);

    boolean isInitialized();

    boolean isFavorite();

    boolean isMuted();

    void setMuted(boolean muted, Callback<Boolean> callback);

    boolean isOwner();

    void deleteItem(String uuid, Callback<Void> callback);

    void updateProfile(SessionRoster profile, Callback<Void> callback);

    void postServerLog(String tag, String msg);

    void requestProperty(String key, String value, Callback<String> callback);

    void fetchBinders(Callback<List<Entity>> callback);

    /**
     * Takes the invitees as separate lists of emails and phones, a map from string keys to id
     * lists, and a message, all in one call.
     */
    void updateMembers(List<String> emails, List<String> malePhones, List<String> femalePhones, List<String> malePhonesCC, Map<String, List<String>> groupIds, String msg, Callback<Void> callback);

    boolean hasPermission();

    void fetchToken(Callback<String> callback);

    void setCallback(UrlCallback callback);

    void setChangeListener(ChangeListener changeListener);

    BinderPage getContact(String id);

    BinderPage getCurrentUser();

    /**
     * Participants can be looked up by a numeric long id or by a string key, so the two lookups
     * take different identifier types.
     */
    List<Participant> getBinders();

    Participant getBinderById(long id);

    Participant getBinderByKey(String key);

    Participant getMeetBinder();

    Participant getLastBinder();

    Participant getCurrentBinder();

    boolean isRecording();

    void refreshStatus(Callback<Boolean> callback);

    void queryStatus(Callback<Boolean> callback);

}
