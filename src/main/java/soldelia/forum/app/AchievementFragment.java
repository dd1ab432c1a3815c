/*
 * Shows a user's achievements in a grid. The data either arrives preloaded through the fragment
 * arguments or comes from a TPhoneService request for uid; either way the list is filtered, given
 * to the inner AchievementAdapter, and the completed count is written to the title. When the
 * signed-in member's uid differs from uid, only achieved entries are kept. If an achievement id
 * was passed, updateTitleView waits for the grid's layout, scrolls to that cell, opens
 * AchievementDetailActivity for it and then forgets the id. Tapping any cell opens the same detail
 * screen with a shared-element transition on its icon.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import soldelia.forum.dto.TAchievement;
import soldelia.forum.dto.TAchievementWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.GridViewForScrollView;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;

import unnamed.ForumHelper;

public class AchievementFragment extends BaseFragment
{
    /**
     * Argument keys written by the newInstance factories and read back in onViewCreated, where
     * each one is applied only if it is present.
     */
    public static final String KEY_BUNDLE_ACHIEVEMENTS_WRAPPER = "KEY_BUNDLE_ACHIEVEMENTS_WRAPPER";
    public static final String KEY_BUNDLE_UID = "KEY_BUNDLE_UID";
    public static final String KEY_BUNDLE_ACHIEVEMENT_ID = "KEY_BUNDLE_ACHIEVEMENT_ID";
    public static final String KEY_BUNDLE_GA_FROM = "KEY_BUNDLE_GA_FROM";
    public ImageView imgToolbarIcon;
    public ScrollView svContainer;
    public RelativeLayout layerEatCLick, mToolbar;
    public GridViewForScrollView mGvAchievement;
    public TextView tvAchieved, tvToolbarTitle;
    /**
     * Last loaded data set. It is kept in the saved state so a recreated view can show it without
     * a new request, and its completed count feeds the title.
     */
    public TAchievementWrapper mAchievementWrapper;
    /**
     * The list the grid actually shows after filtering. Click handling and the auto-open logic
     * index into it by grid position, so it must stay the same list the adapter holds.
     */
    public ArrayList<TAchievement> mAchievements = new ArrayList<>();
    public AchievementAdapter mAchievementAdapter;
    /**
     * Owner of the achievements shown. It is compared with the signed-in member's uid to choose
     * between the full list and the achieved-only list.
     */
    public String uid;
    public String ga_from;
    /**
     * Id of the achievement to open automatically once the grid is laid out. A negative value
     * means none, and the field is reset to -1 after one use.
     */
    public int achievementId = -1;
    public TMember member;

    /**
     * Factory method that creates a new instance of this fragment with preloaded achievements.
     *
     * @return A new instance of fragment AchievementFragment.
     */
    public static AchievementFragment newInstance( TAchievementWrapper achievementWrapper, String uid, int achievementId, String ga_from)
    {
        // Packs all four values so that onViewCreated can skip the network request and render the
        // supplied wrapper directly.
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUNDLE_ACHIEVEMENTS_WRAPPER, achievementWrapper);
        args.putSerializable(KEY_BUNDLE_UID, uid);
        args.putInt(KEY_BUNDLE_ACHIEVEMENT_ID, achievementId);
        args.putString(KEY_BUNDLE_GA_FROM, ga_from);
        AchievementFragment fragment = new AchievementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AchievementFragment newInstance( String uid, int achievementId, String ga_from)
    {
        // Same as the factory above but without a wrapper, so onViewCreated finds none and fetches
        // the list for uid from TPhoneService.
        Bundle args = new Bundle();
        args.putSerializable(KEY_BUNDLE_UID, uid);
        args.putInt(KEY_BUNDLE_ACHIEVEMENT_ID, achievementId);
        args.putString(KEY_BUNDLE_GA_FROM, ga_from);
        AchievementFragment fragment = new AchievementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so all inputs
     * travel through the arguments bundle instead.
     */
    public AchievementFragment()
    {

    }

    /**
     * Bound to the toolbar icon in onViewCreated, where it acts as the back button.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getLifecycleActivity().onBackPressed();
        }
    };

    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Reads the tapped item for analytics. The extra passed to the detail screen is taken
            // from mAchievements at the same position, which matches because the adapter shows
            // that list.
            TAchievement achievementItem = (TAchievement) parent.getItemAtPosition(position);

            GAHelper.log_click_on_achievement_item(getLifecycleActivity(), achievementItem.getId());

            // Stops if the fragment is detached, since both the intent and the transition need the
            // host activity.
            if (getLifecycleActivity() == null)
                return;
            ImageView layer = view.findViewById(R.id.imgAchievementIcon);

            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putSerializable("KEY_BUNDLE_ACHIEVEMENT", mAchievements.get(position));
            intent.setClass(getLifecycleActivity(), AchievementDetailActivity.class);
            intent.putExtras(bundle);
            // The cell's icon becomes a shared element named animAchievement, so the detail
            // screen's icon needs the same transition name for the animation to connect.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getLifecycleActivity(), layer, "animAchievement");
            startActivity(intent, options.toBundle());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Only inflates the layout; all wiring happens in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_achievement, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the loaded wrapper lets a rotation reuse it instead of requesting again; uid and
        // achievement id are saved alongside it.
        outState.putSerializable("KEY_SAVED_ACHIEVEMENTS_WRAPPER", mAchievementWrapper);
        outState.putString("KEY_SAVED_UID", uid);
        outState.putInt("KEY_SAVED_ACHIEVEMENT_ID", achievementId);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read first, and saved state applied further down overrides them after
        // recreation.
        if(getArguments() != null)
        {
            if(getArguments().containsKey(KEY_BUNDLE_ACHIEVEMENTS_WRAPPER))
                mAchievementWrapper = (TAchievementWrapper) getArguments().getSerializable(KEY_BUNDLE_ACHIEVEMENTS_WRAPPER);

            if(getArguments().containsKey(KEY_BUNDLE_UID))
                uid = getArguments().getString(KEY_BUNDLE_UID);

            if(getArguments().containsKey(KEY_BUNDLE_ACHIEVEMENT_ID))
                achievementId = getArguments().getInt(KEY_BUNDLE_ACHIEVEMENT_ID);

            if(getArguments().containsKey(KEY_BUNDLE_GA_FROM))
            ga_from = getArguments().getString(KEY_BUNDLE_GA_FROM);
        }


        member = MemberManager.getInstance(getLifecycleActivity()).getMember();
        // Analytics flag: y only when a member is signed in and viewing their own uid, n for other
        // viewers or when signed out.
        boolean HaveAccessToGA = true;
        if(member == null || member.getUid() == null || !member.getUid().equals(uid))
            HaveAccessToGA = false ;
        GAHelper.log_achievement_list_screen_view(getLifecycleActivity(),ga_from,HaveAccessToGA?"y":"n",uid);

        tvAchieved = view.findViewById(R.id.tvNumAchieved);
        svContainer = (ScrollView)view.findViewById(R.id.svContainer);
        mGvAchievement = (GridViewForScrollView)  view.findViewById(R.id.gvAchievement);
        mAchievementAdapter = new AchievementAdapter(getLifecycleActivity());

        // An empty click listener makes this layer clickable, so it consumes taps instead of
        // letting them reach the views beneath it.
        layerEatCLick  = view.findViewById(R.id.layer_eatClick);
        if(layerEatCLick != null)
        {
            layerEatCLick.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }

        mGvAchievement.setOnItemClickListener(onItemClickListener);
        int numColumns = 0;
        if(getLifecycleActivity() != null)
        {
            // Counts how many icons of achievement_detail_icon_size fit across the width. Phones
            // and portrait tablets use the full width; landscape tablets use two thirds of it.
            // Example: 1080 px with 240 px icons gives floor(4.5) = 4 columns. A 2400 px landscape
            // tablet with 200 px icons gives 1600 / 200 = 8, which is capped to 6.
            double columns = Math.floor((DeviceUtil.isTablet(getLifecycleActivity()) && !DeviceUtil.isPortraitMode(getLifecycleActivity())? 2*(DeviceUtil.getScreenWidthPx(getLifecycleActivity())/3) : DeviceUtil.getScreenWidthPx(getLifecycleActivity()))/getResources().getDimension(R.dimen.achievement_detail_icon_size));
            // 3 columns below 4 fitting icons, otherwise at most 6
            numColumns = 3;
            if(columns >= 4)
                numColumns = columns <= 6 ? (int) columns : 6;
        }
        mGvAchievement.setNumColumns(numColumns);

        // After recreation the saved wrapper replaces the argument one, so the grid is rebuilt
        // from saved data with no request.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey("KEY_SAVED_ACHIEVEMENTS_WRAPPER"))
                mAchievementWrapper = (TAchievementWrapper) savedInstanceState.getSerializable("KEY_SAVED_ACHIEVEMENTS_WRAPPER");
            if(savedInstanceState.containsKey("KEY_SAVED_UID"))
                uid = getArguments().getString(KEY_BUNDLE_UID);
            if(savedInstanceState.containsKey("KEY_SAVED_ACHIEVEMENT_ID"))
                achievementId = savedInstanceState.getInt("KEY_SAVED_ACHIEVEMENT_ID");
        }
        else
            if (mAchievementWrapper != null)svContainer.smoothScrollTo(0, 0);


        // Preloaded or restored data is rendered at once, without a request.
        if(mAchievementWrapper != null)
        {
            ArrayList<TAchievement> list;
            if(member != null)
            {
                // The owner sees every achievement and another member sees only achieved ones; a
                // signed-out viewer gets the full list.
                if(member.getUid().equals(uid))
                    list = mAchievementWrapper.getListAchievements();
                else
                    list = getFilteredList(mAchievementWrapper.getListAchievements());
            }
            else
                list = mAchievementWrapper.getListAchievements();
            // The field and the adapter must point at the same list, because click handling
            // indexes mAchievements with adapter positions.
            mAchievements = list;
            if(mAchievementAdapter != null)
            {
                mAchievementAdapter.achievementList = list;
                mGvAchievement.setAdapter(mAchievementAdapter);
            }
            updateTitleView(NumberUtil.parseInt(mAchievementWrapper.getCompletedAchievementCount()));
        }
        else
        {
            // Copied into a final local so the response callback compares against the uid the
            // request was made for.
            final String uidForRequest = uid;
            if(getLifecycleActivity() != null)
            {
                TPhoneService.newInstance(getLifecycleActivity()).getListAchievements(new Response.Listener()
                        {
                            @Override
                            public void onResponse(Object response)
                            {

                                TAchievementWrapper achievementWrapper = (TAchievementWrapper) response;
                                // Drops the response if the fragment was detached meanwhile or the
                                // payload has no list; the grid then stays empty.
                                if (getLifecycleActivity() == null || achievementWrapper == null || achievementWrapper.getListAchievements() == null)
                                    return;
                                // Stored so that onSaveInstanceState keeps it and a rotation does
                                // not repeat the request.
                                mAchievementWrapper = achievementWrapper;
                                ArrayList<TAchievement> list;
                                if(member != null)
                                {
                                    if(!member.getUid().equals(uidForRequest))
                                        list = getFilteredList(mAchievementWrapper.getListAchievements());
                                    else
                                        list = mAchievementWrapper.getListAchievements();
                                }
                                else
                                    list = achievementWrapper.getListAchievements();

                                mAchievements = list;

                                mAchievementAdapter.achievementList = mAchievements;
                                mGvAchievement.setAdapter(mAchievementAdapter);
                                svContainer.smoothScrollTo(0, 0);
                                updateTitleView(NumberUtil.parseInt(mAchievementWrapper.getCompletedAchievementCount()));

                            }
                        }, new ToastErrorListener(getLifecycleActivity()), uid);
            }
        }

        // The toolbar is optional in the layout, so the title and back icon are wired only when it
        // exists.
        mToolbar = (RelativeLayout) getView().findViewById(R.id.toolbar);

        if(getLifecycleActivity() != null)
        {
            if (mToolbar != null)
            {
                tvToolbarTitle = (TextView) mToolbar.findViewById(R.id.tvToolbarTitle);
                imgToolbarIcon = (ImageView) mToolbar.findViewById(R.id.tvToolbarIcon);
                tvToolbarTitle.setText(getResources().getString(R.string.xd_achievement_navtitle));
                imgToolbarIcon.setOnClickListener(mNavigationOnClickListener);
            }
        }
    }

    /**
     * Writes the completed count padded to three digits. When an achievement id is pending, it
     * also arranges a one-time auto-open of that achievement. Both callers run it after the
     * adapter has received its list, which the layout listener relies on.
     */
    public final void updateTitleView(final int count)
    {
        if(mGvAchievement != null && achievementId >= 0)
        {
            // Waits for a global layout so that the grid's measured height and column count are
            // real before the scroll offset is computed.
            mGvAchievement.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {

                            // Derives one row's height from the whole grid. Example: 14
                            // achievements in 4 columns make ceil(3.5) = 4 rows, and a measured
                            // height of 800 px gives 200 px per row.
                            double rowCount = (double) Math.ceil((float) mAchievements.size() / mGvAchievement.getNumColumns());
                            double singleRowHeight = (double) mGvAchievement.getMeasuredHeight() / rowCount;
                            final int position;
                            int tmp = 0;
                            if(mAchievements != null)
                            {
                                int i = 0;
                                // Finds the grid index whose parsed id equals achievementId; if
                                // none matches, position stays 0 and the first cell is used.
                                for(; i<mAchievements.size();i++)
                                {
                                    if(achievementId == NumberUtil.parseInt(mAchievements.get(i).getId()))
                                    {
                                        tmp = i;
                                        break;
                                    }
                                }
                            }
                            position = tmp;
                            // Integer division gives the target's row. Continuing the example,
                            // index 9 in 4 columns is row 2, so scrollY is 400 px.
                            double rowAt = (double) (position / mGvAchievement.getNumColumns());
                            final double scrollY = (double) rowAt * singleRowHeight;
                            Handler mHandler = new Handler();
                            // Scrolls to the row after 500 ms, then opens the detail screen 300 ms
                            // later, which gives the smooth scroll time to bring the cell into
                            // view before the transition.
                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    svContainer.smoothScrollTo(0, (int) ((double) scrollY));
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            View clickView = mGvAchievement.getChildAt(position);
                                            // Nothing opens if the fragment has been detached or
                                            // no child view exists at that index.
                                            if (getLifecycleActivity() == null || clickView == null)
                                            {
                                                return;
                                            }
                                            ImageView layer = clickView.findViewById(R.id.imgAchievementIcon);
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();

                                            bundle.putSerializable("KEY_BUNDLE_ACHIEVEMENT", mAchievements.get(position));
                                            intent.setClass(getLifecycleActivity(), AchievementDetailActivity.class);
                                            intent.putExtras(bundle);
                                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getLifecycleActivity(), layer, "animAchievement");
                                            startActivity(intent, options.toBundle());
                                        }

                                    }, 300);

                                }
                            }, 500);

                            // The id is cleared and the listener removed so the auto-open happens
                            // only once. Later layouts and later calls to this method skip it
                            // because the id is negative.
                            achievementId = -1;
                            if (mGvAchievement != null && mGvAchievement.getViewTreeObserver() != null)
                            {
                                mGvAchievement.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }

                    });
        }
        String temp = ForumHelper.concatIntString(count,"");
        // Pads the count to three digits: 7 becomes 007 and 42 becomes 042, while 100 or more
        // keeps the value from concatIntString.
        if (count < 10)
                temp = String.format("00%s", count);
        else if (count < 100)
                temp = String.format("0%s", count);
        tvAchieved.setText(temp);
    }

    /**
     * Keeps, in order, only the entries whose achieved flag is exactly the string 1. The result is
     * a new list, so the wrapper's own list is left unchanged.
     */
    public final ArrayList<TAchievement> getFilteredList(ArrayList<TAchievement> list)
    {
        ArrayList<TAchievement> tmp = new ArrayList<>();
        for(TAchievement a : list )
        {
            if("1".equals(a.getAchieved()))
            {
                tmp.add(a);
            }
        }
        return tmp;
    }
    /**
     * Renders each TAchievement as a grid cell. The fragment assigns achievementList directly
     * before calling setAdapter, and getCount treats a null list as empty.
     */
    public class AchievementAdapter extends BaseAdapter
    {
        public Context ctx;
        public ArrayList<TAchievement> achievementList = new ArrayList<>();

        public AchievementAdapter(Context ctx)
        {
            if(ctx == null)
                return;
            this.ctx = ctx;
        }

        @Override
        public int getCount()
        {
            return achievementList != null ? achievementList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return achievementList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Returns no view once the fragment is detached, because the image loading below needs
            // the activity's application context.
            if(getLifecycleActivity() == null)
                return null;

            View itemView = convertView;
            // Reuses a recycled cell when one is given, so the branches below set visibilities
            // explicitly.
            if(convertView == null)
                itemView = LayoutInflater.from(ctx).inflate(R.layout.cell_achievement, null);

            TAchievement achievement = achievementList.get(position);

            ImageView imgIcon = (ImageView) itemView.findViewById(R.id.imgAchievementIcon);
            ImageView imgIconBase = (ImageView) itemView.findViewById(R.id.imgAchievementIcon_base);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            TextView tvNumInPrgress = (TextView) itemView.findViewById(R.id.tvNumInProgress);
            TextView tvNumTotal = (TextView) itemView.findViewById(R.id.tvNumTotal);
            LinearLayout layoutProgress = (LinearLayout) itemView.findViewById(R.id.wrapperProgress);
            ImageView imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);

            // The off icon is the default; only achieved entries switch to the on icon.
            String imgIconUrl = achievement.getOffIcon();

            // Three states: achieved shows the finished label, not achieved but active shows
            // progress, and not achieved and inactive shows the locked label.
            if("1".equals(achievement.getAchieved()))
            {
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.achievement_label_finished);
                imgIconUrl = achievement.getOnIcon();
                layoutProgress.setVisibility(View.GONE);

            }
            else if("0".equals(achievement.getAchieved()))
            {
                if("1".equals(achievement.getActive()))
                {
                    imgStatus.setVisibility(View.GONE);
                    layoutProgress.setVisibility(View.VISIBLE);
                    int target, progress;
                    // When the goal count is 1, progressCount is read as a fraction and scaled to
                    // a 0–100 bar, so 0.35 fills 35 of 100. Otherwise the bar runs to the goal
                    // count, so 3 of 10 fills 3.
                    if(NumberUtil.parseInt(achievement.getAchieveCount()) == 1)
                    {
                        target = 100;
                        progress = Math.round(NumberUtil.parseFloat(achievement.getProgressCount()) *100);
                    }
                    else
                    {
                        target = NumberUtil.parseInt(achievement.getAchieveCount());
                        progress = Math.round(NumberUtil.parseFloat(achievement.getProgressCount()));
                    }
                    progressBar.setMax(target);
                    progressBar.setProgress(progress);
                    // The number labels show the raw strings, not the bar's scaled values.
                    tvNumInPrgress.setText(achievement.getProgressCount());
                    tvNumTotal.setText(achievement.getAchieveCount());
                }
                else
                {
                    imgStatus.setVisibility(View.VISIBLE);
                    imgStatus.setImageResource(R.drawable.achievement_label_locked);
                    layoutProgress.setVisibility(View.GONE);
                }
            }

            // The same image is loaded into both the icon and its base layer, center-cropped.
            Glide.with(getLifecycleActivity().getApplicationContext()).load(imgIconUrl).asBitmap().centerCrop().into(imgIcon);
            Glide.with(getLifecycleActivity().getApplicationContext()).load(imgIconUrl).asBitmap().centerCrop().into(imgIconBase);
            tvTitle.setText(achievement.getName());

            return itemView;
        }
    }
}
