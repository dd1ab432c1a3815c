/*
 * Static helpers for the post list. They cover flag checks on thread and post objects, and paging
 * arithmetic that maps a zero-based post position onto one-based pages. They also format subjects
 * and content and set up the admin hide-reply entries. Most flag checks count only an exact "1" as
 * true and give false for a null thread or post. The water-post check also consults the signed-in
 * member and the water-post filter through app-level singletons.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.AdminActionMenu;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TAuthor;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.ui.PostImageGridListView;

import unnamed.ForumHelper;

public class PostListUtil
{
    public static long lastPostReportedTime = -1;

    public static boolean isReplyAllowed(TThread thread)
    {
        boolean isReplyAllowed = false;
        if(thread != null)
            isReplyAllowed = ("1".equals(thread.getAllowreply()));
        return isReplyAllowed;
    }

    /**
     * The thread author's uid, passed through Null2Str, is compared case-sensitively to the given
     * author's uid. An empty thread author uid never matches.
     */
    public static boolean isAuthor(TThread thread, TAuthor author)
    {
        boolean isAuthor = false;
        if(thread != null && thread.getAuthor() != null    // Thread's author exist
            && author != null)                             // <param> author exist
        {
            String threadAuthorUid = TUtil.Null2Str(thread.getAuthor().getUid());
            if(threadAuthorUid.length() > 0) {
                isAuthor = threadAuthorUid.equals(author.getUid());
            }
        }
        return isAuthor;
    }

    public static boolean isThreadClosed(TThread thread)
    {
        boolean isThreadClosed = false;
        if(thread != null)
            isThreadClosed = ("1".equals(thread.getClosed()));
        return isThreadClosed;
    }

    public static boolean isAutoClosed(TThread thread)
    {
        boolean isAutoClosed = false;
        if(thread != null)
            isAutoClosed = ("1".equals(thread.getAutoClose()));
        return isAutoClosed;
    }

    public static boolean isArchived(TThread thread)
    {
        boolean isArchived = false;
        if(thread != null)
            isArchived = ("1".equals(thread.getArchived()));
        return isArchived;
    }

    public static boolean isBlockReply(TThread thread)
    {
        boolean isBlockReply = false;
        if(thread != null)
            isBlockReply = ("1".equals(thread.getBlockReply()));
        return isBlockReply;
    }

    public static boolean isThreadForBuySale(TThread thread)
    {
        boolean isThreadForBuySale = false;
        if(thread != null)
            isThreadForBuySale = ("1".equals(thread.getBuySale()));
        return isThreadForBuySale;
    }

    public static boolean isModerator(TThread thread)
    {
        boolean isModerator = false;
        if(thread != null)
            isModerator = ("1".equals(thread.getIsModerator()));
        return isModerator;
    }

    public static boolean isSeniorModerator(TThread thread)
    {
        boolean isSeniorModerator = false;
        if(thread != null)
            isSeniorModerator = ("1".equals(thread.getIsSeniorModerator()));
        return isSeniorModerator;
    }

    /**
     * An invalid subject falls back to the thread's own, which needs a non-null thread. Archived
     * wins over closed, so at most one emoji plus a space is prefixed; a closed "Hello" becomes
     * the closed emoji, a space, then "Hello".
     */
    public static String getDisplaySubject(TThread thread, String subject)
    {
        if(!AppUtil.isValidStr(subject))
            subject = thread.getSubject();

        if(PostListUtil.isArchived(thread))
        {
            subject = String.format("%s %s", AppUtil.getEmojiByUnicode(0x1F5C3), subject);
        }else if(PostListUtil.isThreadClosed(thread))
        {
            subject = String.format("%s %s", AppUtil.getEmojiByUnicode(0x1F512), subject);
        }

        return subject;
    }

    /**
     * Gives the floor of the first post whose pid matches. It returns -1 when pid or list is
     * invalid, when nothing matches, or when the number fails to parse.
     */
    public static int getFloorByPidAndList(String pid, ArrayList<TPost> list)
    {
        int floor = -1;
        if(AppUtil.isValidStr(pid))
        {
            if(AppUtil.isValidList(list))
            {
                for(TPost post : list)
                {
                    if(pid.equals(post.getPid()))
                    {
                        floor = NumberUtil.parseInt(post.getNumber(), -1);
                        break;
                    }
                }
            }
        }

        TUtil.log("PostListUtil", String.format("getFloorByPidAndList() pid: %s, retval: %s", pid, floor));
        return floor;
    }

    public static boolean isPostAuthorWasBanned(@NonNull TPost post)
    {
        boolean isBanned = false;
        // A null post or author gives false; otherwise the result is true when
        // ForumHelper.isSameGroup matches group "4" or "5".
        if(post != null && post.getAuthor() != null)
        {
            String banUserGroup1 = "4", banUserGroup2 = "5";
            if(ForumHelper.isSameGroup(post, banUserGroup1) || ForumHelper.isSameGroup(post, banUserGroup2))
            {
                isBanned = true;
            }
        }

        return isBanned;
    }

    public static boolean isPostAuthorBlockedByMe(@NonNull TPost post) {
        boolean isBlockByMe = false;
        if(post != null)
            isBlockByMe = "1".equals(post.getAuthorUserBlocked());

        return isBlockByMe;
    }

    public static boolean hasWaterPost(TThread thread)
    {
        boolean hasWaterPost = false;

        if(thread != null)
        {
            int waterPostCount = NumberUtil.parseInt(thread.getWaterPostCount());
            hasWaterPost = waterPostCount > 0;
        }

        return hasWaterPost;
    }

    public static boolean shouldShowAsWaterPost(@NonNull TThread thread, @NonNull TPost post)
    {
        boolean retVal = false;

        // Each failed check leaves the post shown normally. The thread needs a positive water-post
        // count and the post must be flagged. It must also be past floor 1 and not the signed-in
        // member's own post. Only then does the thread's filter setting decide, and only 1 turns
        // it on.
        if( !hasWaterPost(thread) ) return retVal;   // Make sure there is Water Posts to be shown.
        if( !"1".equals(post.getWaterPost()) ) return retVal;   // post is marked as water post

        if ("1".equals(post.getNumber()))       // ignore first Post
            return retVal;

        {
            MemberManager mm = MemberManager.getInstance(BaseApplication.getAppContext());
            if(mm.isLogin()) {
                String myUid = mm.getMember().getUid();
                TAuthor postAuthor = post.getAuthor();
                boolean bothValidUidStr = (myUid != null && postAuthor != null && postAuthor.getUid() != null);
                if(bothValidUidStr && myUid.equals(postAuthor.getUid()))
                    return retVal;                      // show as normal post
            }
        }


        WaterPostFilterManager wpfm = WaterPostFilterManager.getInstance(BaseApplication.getAppContext());
        if( wpfm.isFilterEnabled(thread.getTid()) == 1 )
        {
            retVal = true;
        }

        TUtil.logError("PostListUtil", String.format("shouldShowAsWaterPost #%s -> %s", post.getNumber(), retVal));
        return retVal;
    }

    // index of the position within its page
    public static int getTargetIndexInPageByPosition(int position, int maxPosition)
    {
        int retVal = -1;

        // Positions are zero-based; any position outside 0..maxPosition gives -1. At 20 posts a
        // page, position 45 is index 5.
        if (position >= 0 && position <= maxPosition)
        {
            retVal = (position % PostListBaseFragment.NUM_POSTS_PER_PAGE);
        }

        return retVal;
    }

    // by position, pages range from 1 to x
    public static int getTargetPageByPosition(int position)
    {
        int retVal = -1;

        // Pages are one-based: at 20 posts a page, positions 0-19 are page 1 and position 45 is
        // page 3. A negative position gives -1.
        if (position >= 0)
        {
            retVal = (position / PostListBaseFragment.NUM_POSTS_PER_PAGE) + 1;
        }

        return retVal;
    }

    /**
     * Returns null when the position is outside 0..maxPostUid, when its page is not in the map, or
     * when the index falls past a partly filled page. The map must be non-null for in-range
     * positions.
     */
    public static TPost getPostByPosition(int position, int maxPostUid, ArrayMap<Integer, ArrayList<TPost>> mPostsByPageByList)
    {
        TPost targetPost = null;

        if (position >= 0 && position <= maxPostUid)
        {
            int targetPage = getTargetPageByPosition(position);
            int targetIndexInPage = getTargetIndexInPageByPosition(position, maxPostUid);
            if (targetPage > 0 && targetIndexInPage >= 0 && mPostsByPageByList.containsKey(targetPage))
            {
                ArrayList<TPost> postList = mPostsByPageByList.get(targetPage);
                if (postList != null && targetIndexInPage < postList.size())
                {
                    targetPost = postList.get(targetIndexInPage);
                }
            }
        }

        return targetPost;
    }

    public static String convertPostContent(String content)
    {
        String convertedContent = content;
        // Line breaks go first so that the quote pattern, whose dot stops at line terminators, can
        // also remove quotes written over several lines.
        convertedContent = convertedContent.replaceAll("\n|\t|\r","");
        // Drops exactly one whitespace character before a closing tag, e.g. "</b> </p>" becomes
        // "</b></p>".
        convertedContent = convertedContent.replaceAll(">\\s</", "></");
        convertedContent = convertedContent.replaceAll("<br>", " ");
        // To remove all quote contents <p><quote>...</quote></p>
        convertedContent = convertedContent.replaceAll("<p><quote>.*?</quote></p>", "");

        {
            // The whole chain turns "<p><quote>a\nb</quote></p>hi<br>there" into "hi there" before
            // images are stripped. The quote pattern is non-greedy, so text between two quotes
            // survives. content must be non-null.
            convertedContent = PostImageGridListView.getHtmlContentWithoutImages(convertedContent);
        }

        return convertedContent;
    }

    /**
     * Gives each post of data its admin entry of the hide-reply menu (TPost.getSId, getAction): a
     * reply gets "adminHideReply", the thread's own post (threadInfo, or the first floor)
     * "adminCloseThread". The entry's id is its action's name.
     */
    public static void constructAdminMenuConfigOfHideReply(List<TPost> data, Context context, TPost threadInfo)
    {
        // data must be non-null. Null entries are skipped, and every other post gets both its id
        // and its action overwritten.
        for (TPost post : data)
        {
            if (post == null) continue;
            // A post counts as the thread's own when it is threadInfo itself, is floor "1", or
            // shares threadInfo's non-null pid. For example, floor 3 with a different pid gets
            // adminHideReply.
            boolean isThreadPost = post == threadInfo || "1".equals(post.getNumber())
                    || (threadInfo != null && threadInfo.getPid() != null && threadInfo.getPid().equals(post.getPid()));
            String action = isThreadPost ? "adminCloseThread" : "adminHideReply";
            String title = context.getString(isThreadPost ? R.string.xd_admin_close_thread : R.string.xd_admin_hide_reply);
            post.setSId(action);
            post.setAction(new AdminActionMenu(action, title));
        }
    }
}
