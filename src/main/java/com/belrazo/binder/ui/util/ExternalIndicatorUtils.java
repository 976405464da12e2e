package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.sdk.R;

/**
 * Utility APIs used for external indicator display control
 */
public class ExternalIndicatorUtils {
    /**
     * Display the external indicator when the given {@code UserBoard} instance is external.
     * @param member the given {@code UserBoard}, optional.
     * @return true if the external indicator should be displayed, otherwise false.
     */
    public static boolean shouldShowExternalIndicator(UserBoard member) {
        // The feature flag is checked first, so a disabled flag yields false even for an external
        // board. A null member also yields false.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator) && member != null) {
            return member.isExternal();
        }
        return false;
    }

    /**
     * Display the external indicator when the given {@code Feed} instance is external.
     * @param member the given {@code Feed}, optional.
     * @return true if the external indicator should be displayed, otherwise false.
     */
    public static boolean shouldShowExternalIndicator(Feed member) {
        // getUserBoard() here returns a Binder, and that Binder's own UserBoard carries the
        // external state. Any null link in this chain gives false.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator) && member != null) {
            Binder binder = member.getUserBoard();
            if (binder != null) {
                UserBoard userBoard = binder.getUserBoard();
                if (userBoard != null) {
                    return userBoard.isExternal();
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the flag is off, when binder is null, or when it has no UserBoard.
     */
    public static boolean shouldShowExternalIndicator(Binder binder) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)) {
            if (binder != null) {
                UserBoard userBoard = binder.getUserBoard();
                if (userBoard != null) {
                    return userBoard.isExternal();
                }
            }
        }
        return false;
    }

    /**
     * True only when the chat flag is on, the member is non-null, the profile reports isLocked(),
     * and the member's group id differs from the profile's getUrl(). Every other case gives false.
     */
    public static boolean shouldShowChatExternalIndicator(BoardMember boardMember) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_external_indicator) &&
                boardMember != null && MyProfileInteractorImpl.getInstance()
                .isLocked() && !StringUtils.isEqual(boardMember.getGroupId(),
                MyProfileInteractorImpl.getInstance().getUrl())) {
            return true;
        }
        return false;
    }
}
