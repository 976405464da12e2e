/*
 * Gives code outside this package null-tolerant access to Call's package-private log, peer setter
 * and peer flag.
 */
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

public class CallHelper {

    public static UserCallLog getCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }

    /**
     * A null call is ignored; setting a peer stops later peer lookups.
     */
    public static void setPeer(Call call, User user) {
        if (call != null) {
            call.setPeerUser(user);
        }
    }

    public static boolean isPeerSet(Call call) {
        if (call != null) {
            return call.isPeerSet();
        }
        return false;
    }
}
