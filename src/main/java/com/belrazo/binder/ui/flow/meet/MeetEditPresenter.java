package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Presenter for editing a scheduled meet. MeetEditFragment checks canEdit before saving and to
 * decide whether fields and Save are enabled. The newInvitees passed to saveMeet hold removed
 * members that were not pending.
 */
public interface MeetEditPresenter extends Presenter<MeetView, UserBoard> {

    /**
     * delete the meet
     */
    void deleteMeet();

    /**
     * save the updated meet
     * 
     * @param meetInfo The meet related information
     * @param members The meet members
     * @param pendingInvitees Pending meet invitees
     * @param newInvitees Members removed from the meet
     */
    void saveMeet(MeetInfo meetInfo, List<IndexedItem<?>> members,
            List<IndexedItem<?>> pendingInvitees, List<BoardMember> newInvitees);

    /**
     * check if there is any changes to the meet info
     * 
     * @param meetInfo The meet info to be checked
     * @return true if there are changes to the meet info
     */
    boolean hasChanges(MeetInfo meetInfo);

    /**
     * Whether we can edit the binder
     * 
     * @return true if we can edit the binder
     */
    boolean canEdit();

    /**
     * get the binder name
     * 
     * @return the name
     */
    String getBinderName();
}
