package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

/**
 * How the host app wants the chat and meet screens to look. The app's branding reads it before
 * its own colours.
 */
public class AppearanceManager {

    private ChatAppearance chatAppearance = new ChatAppearance();
    private MeetAppearance meetAppearance = new MeetAppearance();

    public ChatAppearance getChatAppearance() {
        return chatAppearance;
    }

    public MeetAppearance getMeetAppearance() {
        return meetAppearance;
    }
}
