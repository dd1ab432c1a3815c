/*
 * Holds the string constants that tag an outgoing admin message's channel and status.
 */
package soldelia.forum.app;

/**
 * Values of the admin messages that the app sends: the channel a message goes through and the
 * status that files it.
 */
public class AppConfig {
    public static final String MESSAGE_CHANNEL_PRIVATE = "private";
    public static final String MESSAGE_STATUS_DISCUSS_ADMIN_REPORT_THREAD = "discuss_admin_report_thread";
}
