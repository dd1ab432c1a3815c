/*
 * Holds only static string constants, so callers use them through the class name.
 */
package soldelia.forum.app;

/**
 * Names of the fields of an admin message, each followed by its value when the message is built.
 */
public class MessageFields {
    public static final String USERNAME = "username";
    public static final String FID = "fid";
    public static final String TID = "tid";
    public static final String PID = "pid";
    public static final String SUBJECT = "subject";
}
