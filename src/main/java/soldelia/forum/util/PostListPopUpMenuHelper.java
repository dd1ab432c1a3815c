/*
 * Builds and shows the per-post menu of the post list, placed beside the tapped button. It
 * inflates the menu layout into a focusable PopupWindow, then goes through each row and decides
 * whether to show it and wire it to the shared listener. The decision draws on the thread's flags,
 * the post's fields, the signed-in member, the app variant and feature switches. Finally it
 * measures the content, picks whether the menu opens downward or upward from the anchor, moves the
 * pointer image to match and shows the window.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;

/**
 * Popup Menu Helper function for Post List
 */
public class PostListPopUpMenuHelper
{
    /**
     * context and thread are required; post, searchKey and listener may be null. sourceBtns must
     * be non-null because it is the positioning anchor. A null post skips every row that reads it,
     * except hide-reply, which checks post itself.
     */
    public static void showPopUpMenu(Activity context, View sourceBtns, TThread thread, TPost post,
                                     String searchKey, PostListBaseFragment.OnPopupMenuItemClickListener listener)
    {
        if(context == null || thread == null)
        {
            TUtil.log("PostListPopUpMenuHelper", "showPopUpMenu invalid input!");
            return;
        }

        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.cell_post_popup_right, null);
        // The final true makes the window focusable; with outside-touchable also set, a touch
        // outside the menu dismisses it.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // The listener gets a reference to this window before any row is wired to it.
        if(listener != null)
            listener.setPopup(popup);

        if(layout != null && post != null)
        {
            MemberManager mm = MemberManager.getInstance(context);
            // isLogin is false when there is no MemberManager. currentUid is null without a
            // manager and empty when no member is stored. Otherwise it is the member's uid passed
            // through TUtil.Null2Str.
            boolean isLogin = (mm != null) && mm.isLogin();
            String currentUid = (mm != null ? (mm.getMember() != null ? TUtil.Null2Str(mm.getMember().getUid()) : "") : null);

            {
                View loShare = layout.findViewById(R.id.loShare);
                View btnShare = layout.findViewById(R.id.btnShare);
                if(loShare != null && btnShare != null)
                {
                    // Share appears only in the discuss build, and only while the
                    // "postlist_sharepost" switch is on; otherwise the row is gone and unwired.
                    if (AppUtil.isDiscussApp())
                    {
                        if (FeatureManager.shouldFeatureOn(context.getApplicationContext(), "postlist_sharepost"))
                        {
                            loShare.setVisibility(View.VISIBLE);
                            btnShare.setOnClickListener(listener);
                        } else
                        {
                            loShare.setVisibility(View.GONE);
                            btnShare.setOnClickListener(null);
                        }
                    } else
                    {
                        loShare.setVisibility(View.GONE);
                        btnShare.setOnClickListener(null);
                    }
                }

                View loQuote = layout.findViewById(R.id.loQuote);
                View btnQuote = layout.findViewById(R.id.btnQuote);
                if(loQuote != null && btnQuote != null)
                {
                    // Any one of these conditions hides quote: replies not allowed, thread closed,
                    // buy/sale thread, replies blocked, or a post author blocked by the current
                    // user.
                    if (!PostListUtil.isReplyAllowed(thread) || PostListUtil.isThreadClosed(thread) || PostListUtil.isThreadForBuySale(thread)
                        || PostListUtil.isBlockReply(thread) || PostListUtil.isPostAuthorBlockedByMe(post))
                    {
                        btnQuote.setOnClickListener(null);
                        loQuote.setVisibility(View.GONE);
                    } else
                    {
                        btnQuote.setOnClickListener(listener);
                        loQuote.setVisibility(View.VISIBLE);
                    }
                }

                View loEdit = layout.findViewById(R.id.loEdit);
                View btnEdit = layout.findViewById(R.id.btnEdit);
                if(loEdit != null && btnEdit != null)
                {
                    // Edit shows to a signed-in member when allowEdit is "1". Regardless of
                    // sign-in, it also shows when the author's uid equals currentUid ignoring
                    // case. A post without an author gives a null uid, which never matches.
                    boolean isAllowEdit = "1".equals(post.getAllowEdit());
                    String postAuthorUid = post.getAuthor() != null ? TUtil.Null2Str(post.getAuthor().getUid()) : null;
                    if((isLogin && isAllowEdit) || (postAuthorUid != null && postAuthorUid.equalsIgnoreCase(currentUid)))
                    {
                        btnEdit.setOnClickListener(listener);
                        loEdit.setVisibility(View.VISIBLE);
                    }else
                    {
                        btnEdit.setOnClickListener(null);
                        loEdit.setVisibility(View.GONE);
                    }
                }

                View loAimThisUser = layout.findViewById(R.id.loAimThisUser);
                TextView btnAimThisUser = (TextView) layout.findViewById(R.id.btnAimThisUser);
                if (loAimThisUser != null && btnAimThisUser != null)
                {
                    String groupId = post.getAuthor() != null ? TUtil.Null2Str(post.getAuthor().getGroupid()) : null;
                    if (AppUtil.isBotGroup(groupId))
                    {
                        btnAimThisUser.setOnClickListener(null);
                        loAimThisUser.setVisibility(View.GONE);
                    } else
                    {
                        // Only null selects the aim-this-user text; an empty string still gets the
                        // view-all-posts text.
                        if (searchKey == null)
                            btnAimThisUser.setText(R.string.xd_postList_aimThisUser);
                        else
                            btnAimThisUser.setText(R.string.xd_postList_viewAllPosts);

                        btnAimThisUser.setOnClickListener(listener);
                        loAimThisUser.setVisibility(View.VISIBLE);
                    }
                }

                View loReportThisUser = layout.findViewById(R.id.loReportThisUser);
                TextView btnReportThisUser = (TextView) layout.findViewById(R.id.btnReportThisUser);
                if (loReportThisUser != null && btnReportThisUser != null)
                {
                    // Report has no condition: whenever both views exist it is shown and wired.
                    btnReportThisUser.setOnClickListener(listener);
                    loReportThisUser.setVisibility(View.VISIBLE);
                }

                View loAdminBanPost = layout.findViewById(R.id.loAdminBanPost);
                TextView btnAdminBanPost = (TextView) layout.findViewById(R.id.btnAdminBanPost);
                if (loAdminBanPost != null && btnAdminBanPost != null)
                {
                    // Ban-post, like rate-post below, starts gone and appears only when the
                    // thread's moderator flag is "1".
                    loAdminBanPost.setVisibility(View.GONE);
                    if(PostListUtil.isModerator(thread))
                    {
                        btnAdminBanPost.setOnClickListener(listener);
                        loAdminBanPost.setVisibility(View.VISIBLE);
                    }
                }

                View loAdminRatePost = layout.findViewById(R.id.loAdminRatePost);
                TextView btnAdminRatePost = (TextView) layout.findViewById(R.id.btnAdminRatePost);
                if (loAdminRatePost != null && btnAdminRatePost != null)
                {
                    loAdminRatePost.setVisibility(View.GONE);
                    if(PostListUtil.isModerator(thread))
                    {
                        btnAdminRatePost.setOnClickListener(listener);
                        loAdminRatePost.setVisibility(View.VISIBLE);
                    }
                }

                TextView btnAdminBanMember = (TextView) layout.findViewById(R.id.btnAdminBanMember);
                if (btnAdminBanMember != null)
                {
                    btnAdminBanMember.setVisibility(View.GONE);
                    // mm is non-null here, since isLogin is false without it. groupId is the
                    // current member's group id, not the author's.
                    if(isLogin) {
                        String groupId = mm.getMember().getGroupid();
                        // Label: an admin whose group id is not "2" gets ban-user. Other admins
                        // and senior moderators get ban-user-reply, as does a moderator whose
                        // group id is not "20". Anyone else keeps the layout's default text.
                        if(MemberManager.getInstance(context).isAdmin() || PostListUtil.isSeniorModerator(thread))
                        {
                            if(MemberManager.getInstance(context).isAdmin() && !"2".equals(groupId))
                                btnAdminBanMember.setText(context.getString(R.string.xd_postList_ban_user));
                            else
                                btnAdminBanMember.setText(context.getString(R.string.xd_postList_ban_user_reply));
                        } else if(PostListUtil.isModerator(thread) && !"20".equals(groupId)) {
                            btnAdminBanMember.setText(context.getString(R.string.xd_postList_ban_user_reply));
                        }

                        String postAuthorUid = post.getAuthor() != null ? TUtil.Null2Str(post.getAuthor().getUid()) : null;
                        boolean isAuthor = postAuthorUid != null && postAuthorUid.equalsIgnoreCase(currentUid);

                        // Visibility is decided apart from the label. The row never shows on the
                        // member's own post, and otherwise shows only to a senior moderator or to
                        // a moderator whose group id is not "20". So an admin holding neither role
                        // gets a label but no row.
                        if (!isAuthor && (
                            PostListUtil.isSeniorModerator(thread) || (PostListUtil.isModerator(thread) && !"20".equals(groupId)) )
                            )
                        {
                            btnAdminBanMember.setOnClickListener(listener);
                            btnAdminBanMember.setVisibility(View.VISIBLE);
                        }

                        // The uwants build overrides the rules above. There the row shows only on
                        // someone else's post, only to a thread moderator, and only when
                        // MyInfoManager.isPassToBan_postNvisit accepts the forum id. fid stays
                        // null if the thread lacks navigation or forum.
                        if (AppUtil.isUwantsApp())
                        {
                            btnAdminBanMember.setVisibility(View.GONE);
                            if (!isAuthor)
                            {
                                if (PostListUtil.isModerator(thread))
                                {
                                    String fid = null;
                                    if (thread.getNavigation() != null && thread.getNavigation().getForum() != null)
                                    {
                                        fid = TUtil.Null2Str(thread.getNavigation().getForum().getFid());
                                    }
                                    if (MyInfoManager.getInstance(context).isPassToBan_postNvisit(fid))
                                    {
                                        btnAdminBanMember.setText(context.getString(R.string.xd_postList_ban_user));
                                        btnAdminBanMember.setOnClickListener(listener);
                                        btnAdminBanMember.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }

                View loBookmarkPost = layout.findViewById(R.id.loBookmarkPost);
                TextView btnBookmarkPost = (TextView) layout.findViewById(R.id.btnBookmarkPost);
                if (loBookmarkPost != null && btnBookmarkPost != null)
                {
                    // The label follows isBookmarked: "1" gives the unbookmark text, anything else
                    // the bookmark text.
                    loBookmarkPost.setVisibility(View.GONE);
                    if (FeatureManager.shouldFeatureOn(context, "bookmark_pid"))
                    {
                        if("1".equals(post.getIsBookmarked()))
                        {
                            btnBookmarkPost.setText(R.string.xd_postList_unbookmarkPost);
                        } else
                        {
                            btnBookmarkPost.setText(R.string.xd_postList_bookmarkPost);
                        }
                        btnBookmarkPost.setOnClickListener(listener);
                        loBookmarkPost.setVisibility(View.VISIBLE);
                    }
                }

                View loViewRatings = layout.findViewById(R.id.loViewRatings);
                TextView btnViewRatings = (TextView) layout.findViewById(R.id.btnViewRatings);
                if (loViewRatings != null && btnViewRatings != null)
                {
                    loViewRatings.setVisibility(View.GONE);
                    // View-ratings needs the Feature switch, a post other than floor "1" and
                    // hasRate "1".
                    if (Feature.ENABLE_ADMIN_VIEW_RATINGS_BY_PID && !"1".equals(post.getNumber()) && "1".equals(post.getHasRate()))
                    {
                        btnViewRatings.setOnClickListener(listener);
                        loViewRatings.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        {
            //
            // show Hidden Reply Function
            //
            View loAdminHideReply = layout.findViewById(R.id.loAdminHideReply);
            TextView btnAdminHideReply = (TextView) layout.findViewById(R.id.btnAdminHideReply);
            if (loAdminHideReply != null && btnAdminHideReply != null)
            {
                // This block sits outside the post null check, so the row is reset first and post
                // is guarded in the condition below.
                btnAdminHideReply.setOnClickListener(null);
                loAdminHideReply.setVisibility(View.GONE);

                // Example once the switches pass: floor 3 always shows the row. Floor 1 shows it
                // only for a non-empty searchKey with an author other than the thread author, as
                // PostListUtil.isAuthor compares uids.
                if (post != null && Feature.ENABLE_ADMIN_HIDDEN_REPLY && ForumAdminUtil.isHiddenReplyFeatureAllowed(context))
                {
                    //
                    // For Search Result,
                    // show if the Post Author is not the Thread Author.
                    // Otherwise,
                    // no need to show for the first post.
                    //
                    if (
                         (AppUtil.isValidStr(searchKey) && !PostListUtil.isAuthor(thread, post.getAuthor()))
                         || (!"1".equals(post.getNumber()))
                       )
                    {
                        btnAdminHideReply.setOnClickListener(listener);
                        loAdminHideReply.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        boolean isUpToDown = true;
        View view = popup.getContentView();
        if (view != null)
        {
            // UNSPECIFIED specs give the content its natural wrap-content size. This has to run
            // before the pointer margin and the show offsets read measured sizes.
            view.measure(0, 0);
            int actualHeight = view.getMeasuredHeight();
            int[] cords = new int[2];
            sourceBtns.getLocationInWindow(cords);
            int aboveHeight = cords[1];
            int availHeight = DeviceUtil.getScreenHeightPx(context);
            // Opens downward when the anchor's window y plus the menu height stays below the
            // screen height. Example: anchor at y 1500, menu 600, screen 1920; 2100 is not below
            // 1920, so it opens upward.
            if(availHeight > (aboveHeight + actualHeight)) {
                isUpToDown = true;
            } else {
                isUpToDown = false;
            }

            View pointer = view.findViewById(R.id.ivPointer);
            if(pointer != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointer.getLayoutParams();
                params.gravity = isUpToDown ? Gravity.TOP : Gravity.BOTTOM;
                // Centres the pointer on the anchor's middle using integer halves. Example: anchor
                // 96 and pointer 24 give 48 - 12 = 36, set as the top margin when opening down and
                // the bottom margin when opening up.
                int margin = (int)(sourceBtns.getHeight()/2 - pointer.getMeasuredHeight()/2);
                if(isUpToDown)
                    params.topMargin = margin;
                else
                    params.bottomMargin = margin;
                pointer.setLayoutParams(params);
            }

        }

        // Offsets are taken from the anchor's bottom-left corner. Minus the menu width puts the
        // menu's right edge at the anchor's left edge. Minus the anchor height aligns the tops;
        // minus the menu height aligns the bottoms.
        popup.showAsDropDown(sourceBtns,
                0 - view.getMeasuredWidth(),
                isUpToDown ? (0 - sourceBtns.getHeight()) : (0 - view.getMeasuredHeight()));
    }

}
