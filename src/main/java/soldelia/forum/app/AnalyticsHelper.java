/*
 * Sends one behavior event for each post list action.
 */
package soldelia.forum.app;

import soldelia.forum.util.GAHelper;

/**
 * Logs what the user does in the post list, through the app's analytics events.
 */
public class AnalyticsHelper {

    /**
     * The post's title is the event's label; value is the event's value.
     */
    public static void logPostListAction(String pid, String action, String username, String title, long value) {
        // The action, pid and username are packed into the event action as one query-like string,
        // for example action reply, pid 5 and username u1 give
        // postlist_action=reply&pid=5&username=u1.
        GAHelper.googleStatEvent(BaseApplication.getAppContext(), GAHelper.GA_EVENT_GROUP_BEHAVIOR,
                String.format("postlist_action=%s&pid=%s&username=%s", action, pid, username), title, value);
    }
}
