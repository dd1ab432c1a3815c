/*
 * Defines only the nested event, which carries one fixed page index telling receivers which
 * sub-forum page should reload.
 */
package soldelia.forum.app;

/**
 * The sub-forum pages of a forum, each a thread list in a pager. The post list tells them about a
 * bookmark it removed through NoticeRefreshThreadListEvent.
 */
public class SubForumFragment
{
    /**
     * Asks the thread list on the given page of the sub-forum pager to reload.
     */
    public static class NoticeRefreshThreadListEvent
    {
        /**
         * No range check is made, so any int is carried through.
         */
        public final int position;

        public NoticeRefreshThreadListEvent(int position)
        {
            this.position = position;
        }
    }
}
