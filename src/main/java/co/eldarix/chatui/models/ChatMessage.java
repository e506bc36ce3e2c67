/*
 * Holds one bubble's data in immutable fields and formats its time for display. ChatView creates
 * SENT instances from typed text and reads type, sender, text and formatted time when drawing.
 * contentType is stored but has no getter.
 */
package co.eldarix.chatui.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat bubble: its text, time (epoch millis), direction and, for received messages, the
 * sender's name.
 */
public class ChatMessage {
    public enum Type { SENT, RECEIVED }

    public enum ContentType { TEXT }

    private final String message;
    private final long timestamp;
    private final Type type;
    private final ContentType contentType;
    private final String sender;

    /**
     * Leaves sender null, which ChatView treats as having no name to show.
     */
    public ChatMessage(String message, long timestamp, Type type, ContentType contentType) {
        this(message, timestamp, type, contentType, null);
    }

    public ChatMessage(String message, long timestamp, Type type, ContentType contentType, String sender) {
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
        this.contentType = contentType;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    /** "HH:mm" for today's messages, "dd/MM HH:mm" for older ones. */
    public String getFormattedTime() {
        // Both instants are compared in yyyyMMdd form in the default time zone, so "today" means
        // the same calendar day, not the last 24 hours. A message sent at 23:50 switches to the
        // day-and-month form at 00:00.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date when = new Date(timestamp);
        boolean today = day.format(when).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "dd/MM HH:mm", Locale.getDefault()).format(when);
    }
}
