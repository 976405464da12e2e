package com.belrazo.meetsdk.proxy;

import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.error.MeetErrors;

/**
 * Turns an error of a media engine into a MeetError of the component that drives it. The code
 * is the component's base (audio 1024, video 1280, screen share 512, file presenting 768, chat
 * 1536) plus the reason, or plus the engine's own code when no reason is given; the message keeps
 * the engine's code.
 */
public final class MeetErrorFactory {

    private MeetErrorFactory() {
    }

    public static MeetError create(MeetSdkTypes.ComponentType component, int reason, int engineCode) {
        int code = baseOf(component) + (reason != 0 ? reason : engineCode);
        return MeetErrors.create(code, component + " engine error " + engineCode);
    }

    private static int baseOf(MeetSdkTypes.ComponentType component) {
        switch (component) {
            case ScreenShare:
                return 512;
            case FilePresenting:
                return 768;
            case Audio:
                return 1024;
            case Video:
                return 1280;
            case Chat:
                return 1536;
            default:
                return 0;
        }
    }
}
