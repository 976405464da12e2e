package com.belrazo.meetsdk.error;

import android.util.SparseArray;

import com.belrazo.meetsdk.MeetError;

/**
 * Builds the MeetError values the meet SDK reports. Codes are grouped by component: 1-5 general,
 * 257-274 session, 513-515 screen share, 769-784 file presenting, 1025-1026 audio, 1281-1296
 * video, 1537 chat and 1793-1795 recording. A code without a description of its own gets a
 * generic one.
 */
public final class MeetErrors {
    private static final SparseArray<String> DESCRIPTIONS = new SparseArray<>();

    static {
        DESCRIPTIONS.put(1, "Unknown error");
        DESCRIPTIONS.put(2, "Invalid parameter");
        DESCRIPTIONS.put(4, "Request timed out");
        DESCRIPTIONS.put(5, "The API must be called in Main Thread!");
        DESCRIPTIONS.put(258, "Another session is in progress");
        DESCRIPTIONS.put(259, "Invalid session");
        DESCRIPTIONS.put(260, "Invalid component");
        DESCRIPTIONS.put(261, "Failed to initialize the component");
        DESCRIPTIONS.put(272, "Client doesn't connect to Server!");
        DESCRIPTIONS.put(273, "Client doesn't login to Server");
        DESCRIPTIONS.put(274, "Session not joined");
        DESCRIPTIONS.put(513, "No view to show the screen share");
        DESCRIPTIONS.put(514, "Screen share is already in progress");
        DESCRIPTIONS.put(515, "No screen share in progress");
        DESCRIPTIONS.put(769, "File presenting is already in progress");
        DESCRIPTIONS.put(770, "Failed to share the file");
        DESCRIPTIONS.put(772, "Failed to upload file");
        DESCRIPTIONS.put(773, "Failed to switch the page");
        DESCRIPTIONS.put(775, "Failed to convert the file");
        DESCRIPTIONS.put(784, "No sharing page");
        DESCRIPTIONS.put(1025, "Failed to join audio");
        DESCRIPTIONS.put(1026, "Audio is already joined");
        DESCRIPTIONS.put(1282, "Video is already joined");
        DESCRIPTIONS.put(1296, "Video not joined");
        DESCRIPTIONS.put(1537, "Chat is already joined");
        DESCRIPTIONS.put(1793, "Recording is already started");
        DESCRIPTIONS.put(1794, "Failed to get the recording url");
        DESCRIPTIONS.put(1795, "Failed to set the recording state");
    }

    private MeetErrors() {
    }

    public static MeetError create(int code) {
        String description = DESCRIPTIONS.get(code);
        return create(code, description != null ? description : "Error " + code);
    }

    public static MeetError create(final int code, final String message) {
        return new MeetError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MeetError[code=" + code + ", message=" + message + "]";
            }
        };
    }
}
