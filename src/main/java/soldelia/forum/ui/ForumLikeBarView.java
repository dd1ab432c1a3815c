/*
 * Draws a post's reaction buttons, such as like and dislike, and applies a user's click to the
 * counts on screen before the server confirms it. The static maps pair a key of the form type plus
 * state with an icon and a text color, and every instance shares them. setPost stores the post and
 * a clone, then updateUI builds or reuses one tagged cell for each reaction. A click passes
 * through OnEngageBtnClick to the Callbacks listener. fireForumLike then changes the counts at
 * once, sends them, throttled to one send per 1.5 s, and on a failed request restores the clone.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostReactionElement;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class ForumLikeBarView extends LinearLayout {
    /**
     * Runs the delayed sends that fireForumLike posts while the 1.5 s wait is still open.
     */
    public Handler mHandler                = new Handler();
    /**
     * Set by fireForumLike so that the next updateUI plays the zoom animation once on the user's
     * chosen reaction, then clears it.
     */
    public boolean isAnimateBtn            = false;
    public TPost   mPost;
    /**
     * Snapshot taken in setPost, and the state that a failed request rolls back to.
     */
    public TPost   mPostClone;
    /**
     * Click time and send time in milliseconds; a send time of 0 means nothing has been sent yet.
     */
    public long    mLastClickTime, mLastSendReaction = 0;

    public Callbacks mCallbacks;

    public static int defaultColor;
    /**
     * Built once and shared by every instance; keys are a reaction type followed by "_on_self",
     * "_on_public" or "_off_zero".
     */
    public static HashMap<String, Integer> hmResIdImgEngage;
    public static HashMap<String, String> hmEmptyTotal;
    public static HashMap<String, Integer> hmTextColorEngage;

    //============================================================//
    //region Constructors and callbacks
    public ForumLikeBarView(Context context) {
        super(context);
        init();
    }

    public ForumLikeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Always looks up the "_on_public" icon for the type, ignoring the user's own choice, and
     * returns -1 for a type with no entry, such as "laugh".
     */
    public static int getResIdEngage(Context context, String type) {
        if (hmResIdImgEngage == null)
            initData(context);

        String strHashKey = ForumHelper.concatStrings(type, "_on_public");
        if (hmResIdImgEngage.containsKey(strHashKey))
            return hmResIdImgEngage.get(strHashKey);

        return -1;
    }

    /**
     * Also uses the "_on_public" key, so "like" gives the thumb-up color and any unknown type
     * gives defaultColor.
     */
    public static int getTextColorEngage(Context context, String type) {
        if (hmTextColorEngage == null)
            initData(context);

        String strHashKey = ForumHelper.concatStrings(type, "_on_public");
        if (hmTextColorEngage.containsKey(strHashKey))
            return hmTextColorEngage.get(strHashKey);

        return defaultColor;
    }

    /**
     * The maps are filled only on the first call, but defaultColor is read again on every call, so
     * it follows the current resources.
     */
    public static void initData(Context context) {
        //Res Engage
        if (hmResIdImgEngage == null) {
            hmResIdImgEngage = new HashMap<>();
            hmResIdImgEngage.put("like_on_self", R.drawable.thumb_up);
            hmResIdImgEngage.put("like_on_public", R.drawable.thumb_up_off);
            hmResIdImgEngage.put("like_off_zero", R.drawable.thumb_up_off_zero);

            hmResIdImgEngage.put("dislike_on_self", R.drawable.thumb_down);
            hmResIdImgEngage.put("dislike_on_public", R.drawable.thumb_down_off);
            hmResIdImgEngage.put("dislike_off_zero", R.drawable.thumb_down_off_zero);
        }

        defaultColor = context.getResources().getColor(R.color.smallColor);
        //Text Color Engage
        if (hmTextColorEngage == null) {
            hmTextColorEngage = new HashMap<>();
            hmTextColorEngage.put("like_on_self", context.getResources().getColor(R.color.textThumbUp));
            hmTextColorEngage.put("like_on_public", context.getResources().getColor(R.color.textThumbUp));
            hmTextColorEngage.put("like_off_zero", defaultColor);

            hmTextColorEngage.put("dislike_on_self", context.getResources().getColor(R.color.textThumbDown));
            hmTextColorEngage.put("dislike_on_public", context.getResources().getColor(R.color.textThumbDown));
            hmTextColorEngage.put("dislike_off_zero", defaultColor);
        }
    }

    public void setCallbacks(Callbacks c) {
        this.mCallbacks = c;
    }

    public interface Callbacks {
        void onEngageBtnClicked(ForumLikeBarView v, String type, TPost post);
    }
    //endregion
    //============================================================//

    //============================================================//
    //region Helper classes
    public class OnEngageBtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cell's tag is the reaction type set in updateUI; concatenating with "" turns a
            // null tag into the string "null" and avoids a crash.
            String type = v.getTag() + "";
            // Clicking the reaction the user already holds sends "reset", which withdraws it.
            if (type.equals(mPost.getPostReaction().getReactionByUser())) { //already selected
                type = "reset"; //cancel like/hate
            }
            // Clicks less than 300 ms after the last click that got through are dropped, and
            // mLastClickTime stays unchanged.
            if (System.currentTimeMillis() - mLastClickTime < 300) { //no continuous clicks
                return;
            } else if (mLastSendReaction > 0 && System.currentTimeMillis() - mLastSendReaction < 1500) { //sent less than 1.5 s ago, restart the wait
                mLastSendReaction = System.currentTimeMillis();
            }

            if (mCallbacks != null) {
                mCallbacks.onEngageBtnClicked(ForumLikeBarView.this, type, mPost);
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }
    //endregion
    //============================================================//

    //============================================================//
    //region Methods
    public final void init() {
        initData(getContext());
        // The bar fills its parent and packs its reaction cells against the right edge.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The labels for zero counts are static too, so they are read from resources only by the
        // first instance created.
        if (hmEmptyTotal == null) {
            hmEmptyTotal = new HashMap<>();
            hmEmptyTotal.put("like", getContext().getString(R.string.xd_forumReact_like_empty));
            hmEmptyTotal.put("dislike", getContext().getString(R.string.xd_forumReact_dislike_empty));
        }
    }

    public void setPost(TPost post) {
        this.mPost = post;
        // This deep copy is what onErrorResponse restores, so the optimistic edits of one click
        // can be undone.
        this.mPostClone = (TPost) TUtil.deepClone(mPost);
        updateUI();
    }

    /**
     * Builds the map key for one reaction: "like" with total "3" while the user holds "like" gives
     * "like_on_self", a total of "0" or an empty total gives "like_off_zero", and anything else
     * gives "_on_public".
     */
    public final String capResKey(TPostReactionElement reactionElement, String reactionByUser){
        if(reactionElement == null)
            return "";

        String capKey;
        // A zero or empty total wins over the user's own choice, so a count of 0 always shows the
        // "off" icon.
        if (TUtil.isEmpty(reactionElement.getTotal())
                || NumberUtil.parseInt(reactionElement.getTotal()) <= 0)
            capKey = "_off_zero"; //count == 0
        else if (reactionElement.getType().equals(reactionByUser))
            capKey = "_on_self";
        else
            capKey = "_on_public";

        capKey = reactionElement.getType() + capKey;
        return capKey;
    }

    public void updateUI() {
        if (mPost != null && mPost.getPostReaction() != null
                && mPost.getPostReaction().getReactionList() != null) { //reaction exists
            // Safe to call again and again: each reaction's cell is found by its type tag and is
            // inflated only the first time, so cells never repeat.
            for (int i = 0, size = mPost.getPostReaction().getReactionList().size(); i < size; i++) {
                TPostReactionElement eachReactionElement = mPost.getPostReaction().getReactionList().get(i);
                if (eachReactionElement == null || TUtil.isEmpty(eachReactionElement.getType()))
                    continue;

                View eachEngageLayout = findViewWithTag(eachReactionElement.getType());
                if (eachEngageLayout == null) {
                    eachEngageLayout = LayoutInflater.from(getContext()).inflate(R.layout.cell_post_reaction, null);
                    eachEngageLayout.setTag(eachReactionElement.getType());
                    addView(eachEngageLayout);
                }

                ImageView imgEngage = (ImageView) eachEngageLayout.findViewById(R.id.imgEngage);
                int resId = -1;
                String capKey = capResKey(eachReactionElement, mPost.getPostReaction().getReactionByUser());
                if (hmResIdImgEngage.containsKey(capKey))
                    resId = hmResIdImgEngage.get(capKey);

                // A type with no icon in the map hides its cell and skips setting its click
                // listener.
                if (resId == -1) { //not supported getResIdEngage
                    eachEngageLayout.setVisibility(View.GONE);
                    continue;
                } else  {
                    imgEngage.setImageResource(resId);
                    TextView tvTotal = (TextView) eachEngageLayout.findViewById(R.id.tvTotal);
                    // A count of 0 shows the localized empty label for the type, and a count above
                    // 0 goes through formatLongNumber.
                    tvTotal.setText(TUtil.isEmpty(eachReactionElement.getTotal())
                            || NumberUtil.parseInt(eachReactionElement.getTotal()) <= 0 ? TUtil.Null2Str(hmEmptyTotal.get(eachReactionElement.getType()))
                            : AppUtil.formatLongNumber(getContext(), eachReactionElement.getTotal()));

                    capKey = capResKey(eachReactionElement, mPost.getPostReaction().getReactionByUser());
                    tvTotal.setTextColor(hmTextColorEngage.containsKey(capKey) ? hmTextColorEngage.get(capKey) : defaultColor);

                    // The animation plays only on the cell that matches the user's reaction, and
                    // the flag is then cleared, so later refreshes stay still.
                    if (isAnimateBtn && eachReactionElement.getType() != null
                            && mPost.getPostReaction().getReactionByUser() != null
                            && eachReactionElement.getType().equals(mPost.getPostReaction().getReactionByUser())) {
                        Animation animation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_fade);
                        imgEngage.startAnimation(animation);
                        isAnimateBtn = false;
                    }
                }
                eachEngageLayout.setOnClickListener(new OnEngageBtnClick());
            }
        }
    }

    /**
     * Removes the user's current vote by taking one from the count of their reaction; it does
     * nothing when no reaction is stored or when the stored value, such as "reset", matches no
     * type.
     */
    public final void resetAll() {
        int intTotal;
        String likeType;
        likeType = mPost.getPostReaction().getReactionByUser();
        if (likeType == null)
            return;
        for (TPostReactionElement eachReactionElement : mPost.getPostReaction().getReactionList()) {
            if (likeType.equals(eachReactionElement.getType())) {
                intTotal = NumberUtil.parseInt(eachReactionElement.getTotal());
                intTotal--;
                eachReactionElement.setTotal(intTotal + "");
                break;
            }
        }
    }

    /**
     * Applies a click to the local model: the old vote is removed, then the new type's count goes
     * up by one. Calling it again with the same type is net neutral, since resetAll takes back the
     * same one first; a count of 4 goes to 3 and back to 4.
     */
    public final void updateUIAfterClick(final String type, boolean isRefresh) {
        int intTotal;
        String likeType;
        if (!"reset".equals(type)) {
            resetAll();
            mPost.getPostReaction().setReactionByUser(type);
            likeType = type;
            for (TPostReactionElement eachReactionElement : mPost.getPostReaction().getReactionList()) {
                if (likeType.equals(eachReactionElement.getType())) {
                    intTotal = NumberUtil.parseInt(eachReactionElement.getTotal());
                    intTotal++;
                    eachReactionElement.setTotal(intTotal + "");
                    break;
                }
            }
        } else { //cancel like/hate
            resetAll();
        }

        // After a cancel the stored reaction becomes the literal "reset", which matches no type,
        // so no cell counts as selected.
        mPost.getPostReaction().setReactionByUser(type); //set btnType as post.getPostReaction().getReactionByUser()

        // A refresh goes through setPost, which also takes a new snapshot of the now confirmed
        // state.
        if (isRefresh) { //refresh whole setPost
            setPost(mPost);
        } else {
            updateUI();
        }
    }

    public void fireForumLike(final Activity activity, final String type, final String pid, final TThread thread) {
        TUtil.log(String.format("fireForumLike(%s, %s)", type, pid));

        isAnimateBtn = true;  //animate button!
        // The UI changes at once, before the server replies.
        updateUIAfterClick(type, false);

        // Sends within 1.5 s of the last one are put off by 1.5 s, and the Runnable checks the
        // time again so that only a request still unsent after the wait goes out.
        if (System.currentTimeMillis() - mLastSendReaction < 1500) {
            //has been sent less  than 1.5 s ago, delay reaction for 1.5 s
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - mLastSendReaction < 1500) //check again
                        return;

                    // Applied again because resetAll and the increment are net neutral for the
                    // same type, so the model stays in line with the type being sent.
                    updateUIAfterClick(type, false);
                    sendReactionToServer(type, pid, thread);
                    mLastSendReaction = System.currentTimeMillis();
                }
            }, 1500);
        } else {
            sendReactionToServer(type, pid, thread);
            mLastSendReaction = System.currentTimeMillis();
        }
    }

    public final void sendReactionToServer(final String type, final String pid, final TThread thread) {
        TPhoneService.newInstance(getContext().getApplicationContext()).updatePostReaction(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper response) {
                        TUtil.log("update Reaction Suc --> no UI change normally >>> " + type);
                        // The confirmed state is applied again with a refresh, so a later failure
                        // rolls back to this point and not to an older snapshot.
                        updateUIAfterClick(type, true);

                        //GA
                        if (getContext() != null && thread != null && thread.getNavigation() != null
                                && thread.getNavigation().getGroup() != null && thread.getNavigation().getForum() != null) {
                            String gID = TUtil.Null2Str(thread.getNavigation().getGroup().getGid());
                            String gName = TUtil.Null2Str(thread.getNavigation().getGroup().getName());
                            String fID = TUtil.Null2Str(thread.getNavigation().getForum().getFid());
                            String fName = TUtil.Null2Str(thread.getNavigation().getForum().getName());
                            String tID = TUtil.Null2Str(thread.getTid());
                            String tName = TUtil.Null2Str(thread.getSubject());
                            String reactionType = type;

                            TUtil.log(String.format("testing LikeBarView gid : %s, gidName : %s, fid : %s, fidName : %s, " +
                                            "tid : %s, tidSubject : %s, reaction_type : %s, pid : %s ",
                                    gID, gName, fID, fName, tID, tName, reactionType, pid));

                            GAHelper.log_click_on_post_reaction(getContext().getApplicationContext(), gID, gName, fID, fName,
                                    tID, tName, reactionType, pid);
                            FabricHelper.logPushGG(getContext().getApplicationContext(), ForumHelper.concatStrings(gID, gName), fID + fName, "content");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TUtil.log("update Reaction FAILED !!! --> rollback UI");
                        if (getContext() == null)
                            return;

                        // Throws away every optimistic change made since the last setPost and
                        // draws the saved state.
                        mPost = (TPost) TUtil.deepClone(mPostClone);
                        updateUI();
                    }
                }, pid, type, thread != null ? thread.getTid() : "");
    }
    //endregion
    //============================================================//
}
