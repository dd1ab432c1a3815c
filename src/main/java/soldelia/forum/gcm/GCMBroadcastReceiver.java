/*
 * Declares GCMBroadcastReceiver as a class with no fields or methods.
 */
package soldelia.forum.gcm;

public class GCMBroadcastReceiver {
}
