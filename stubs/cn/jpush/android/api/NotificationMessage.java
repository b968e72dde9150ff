package cn.jpush.android.api;

/**
 * Stand-in for JPush's notification: its title, text and the JSON of its extras.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
