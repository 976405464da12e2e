package com.belrazo.sdk.chat.model;

/**
 * What the user asked to share, handed to the host app: a subject (a name or a domain) and the
 * text to share (a link or a message).
 */
public class ShareData {

    private final String subject;
    private final String text;

    public ShareData(String subject, String text) {
        this.subject = subject;
        this.text = text;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ShareData{subject='" + subject + "', text='" + text + "'}";
    }
}
