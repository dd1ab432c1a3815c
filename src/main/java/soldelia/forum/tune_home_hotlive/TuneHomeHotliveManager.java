/*
 * Reorders the home page's live topic list on the device by scoring each topic, then hands the
 * result to a Listener. setHomeTopicsWrapper is the entry point. It reads the display limits, and
 * if the API weights allow tuning it loads the weights, letting stored preference overrides win.
 * On a background task it then trims and folds the stored per-thread seen/click history, scores
 * and sorts the topics, merges clicked threads back in by chance, moves one favourite to the
 * second slot, and calls onOptimized. recordSeen and recordClick set per-session flags on entries
 * in the shared in-memory history map and persist them through the DAO; the next optimization run
 * folds those flags into the lifetime seen and click counts that the scoring reads.
 */
package soldelia.forum.tune_home_hotlive;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.dto.THomeTopicsWrapper;
import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.dto.TOptimizeWeight;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Reached only through getInstance; its fields carry state between setHomeTopicsWrapper, the
 * background optimization task and the record calls.
 */
public class TuneHomeHotliveManager
{
    public static final String TAG = "TuneHomeHotliveManager";

    /**
     * Batch size used when the seen/clicked entries are chopped before logging; each resulting
     * batch becomes its own log event.
     */
    private static final int    MAX_TID_BATCH_SIZE              = 100;

    /**
     * Fallback handed to parseInt when reading the API's display thread total;
     * setHomeTopicsWrapper then caps the value at the live list size.
     */
    private static final int    DEFAULT_DISPLAY_THREAD_TOTAL    = 200;
    /**
     * Fallback for the history row limit; delExccessRowsInDb deletes rows beyond this count.
     */
    private static final int    DEFAULT_MAX_DB_ROW              = 3000;
    public static final String  PATTERN_ADJUST_WEIGHTS_BY_URL   = "weights";

    /**
     * Markers paired with a tid in generalLog_HomeThreadsViewInfo so that seen and clicked entries
     * can be split apart again when the log string is built.
     */
    private static final String TAG_SEEN    = "s";
    private static final String TAG_CLICKED = "c";

    /**
     * Preference group written by setOverrideWeights and read key by key in initWeights; a
     * no_weight query clears the whole group.
     */
    private static final String PREF_LIVETOPIC_WEIGHTS = "PREF_LIVETOPIC_WEIGHTS";
    private static final String KEY_WEIGHT_THREAD_ORDER = "KEY_WEIGHT_THREAD_ORDER";
    private static final String KEY_WEIGHT_PRIORITY     = "KEY_WEIGHT_PRIORITY";
    private static final String KEY_WEIGHT_SEEN_CLICK   = "KEY_WEIGHT_SEEN_CLICK";
    private static final String KEY_WEIGHT_AGE          = "KEY_WEIGHT_AGE";
    private static final String KEY_WEIGHT_RANDOM       = "KEY_WEIGHT_RANDOM";
    private static final String KEY_WEIGHT_SEEN         = "KEY_WEIGHT_SEEN";
    private static final String KEY_WEIGHT_CLICK        = "KEY_WEIGHT_CLICK";
    private static final String KEY_SEEN_EXPONENT       = "KEY_SEEN_EXPONENT";
    private static final String KEY_CLICK_EXPONENT      = "KEY_CLICK_EXPONENT";
    private static final String KEY_INSERT_CHANCE       = "KEY_INSERT_CHANCE";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static TuneHomeHotliveManager instance;

    /**
     * DAO for the stored HomeUX rows, keyed by tid; it is written both from background tasks and
     * from prepareOptimization.
     */
    public DaoHomeUX            mDaoHomeUX;
    /**
     * Last wrapper given to setHomeTopicsWrapper; positions in its live topic list drive the
     * thread order score and break score ties in sortThreadByScore.
     */
    private THomeTopicsWrapper  mHomeTopicsWrapper;
    /**
     * In-memory copy of the history rows keyed by tid, rebuilt by prepareOptimization and updated
     * in place by recordSeen and recordClick; calScoreSeenClick and raiseClickedThreads read the
     * lifetime counts from it.
     */
    private HashMap<String, HomeUX> hmThreadUxHistoryInDb = new HashMap<>();
    private Listener            mListener;
    private Context             mContext;

    // Balance params - START
    private int     displayThreadTotal;
    /**
     * Row limit for the history table, taken from the wrapper's store buffer size.
     */
    private int     maxDbRow;
    /**
     * Each weight multiplies one score factor in optimizeLiveTopicList. weightSeenClick is only
     * passed to the score report; calScoreSeenClick multiplies by weightSeen or weightClick
     * instead.
     */
    private float   weightThreadOrder;
    private float   weightPriority;
    private float   weightSeenClick;
    private float   weightAge;
    private float   weightRandom;
    private float   weightSeen;
    private float   weightClick;
    /**
     * Exponents applied to the lifetime seen count or click count in calScoreSeenClick.
     */
    private float   seenExponent;
    private float   clickExponent;
    /**
     * Chance passed to TUtil.mergeListWithChance in raiseClickedThreads; a value of 0 skips that
     * step entirely.
     */
    private float   insertChance;
    // Balance params - END

    private TuneHomeHotliveManager(Context context)
    {
        // The application context is kept, so the long-lived singleton holds no reference to the
        // caller's activity.
        mContext = context.getApplicationContext();
        if ( mDaoHomeUX == null )
            mDaoHomeUX = DBHomeUX.getDatabase(mContext).homeUXDao();
    }

    /**
     * Newer threads score higher. The factor is -log10(age + 1), so age 0 gives 0, age 9 gives -1
     * and age 99 gives -2, each then multiplied by weightAge.
     */
    private float calScoreAge(TThread thread)
    {
        float age           = 0.0f;
        float scoreAge      = 0.0f;

        // A thread without an age gets neither a bonus nor a penalty.
        if ( TextUtils.isEmpty(thread.getAge()) )
            return 0;

        age = NumberUtil.convertToFloat(-1 * Math.log10(NumberUtil.parseDouble(thread.getAge()) + 1));
        scoreAge = this.weightAge * age;

        /* Stats - START */
        ScoreReport.getInstance().setAgeFactorAndScore(thread.getTid(), age, scoreAge);
        /* Stats - END */

        return scoreAge;
    }

    /**
     * Linear in the thread's priority: priority 3 with weightPriority 0.5 gives 1.5, and an empty
     * priority counts as 0.
     */
    private float calScorePriority(TThread thread)
    {
        float priority  = 0.0f;
        float scorePriority     = 0.0f;
        if ( !TextUtils.isEmpty(thread.getPriority()) ) priority = NumberUtil.parseFloat(thread.getPriority());
        scorePriority = this.weightPriority * priority;

        /* Stats - START */
        ScoreReport.getInstance().setPriorityFactorAndScore(thread.getTid(), priority, scorePriority);
        /* Stats - END */

        return scorePriority;
    }

    /**
     * Math.random() lies in [0, 1), so this term lies in [0, weightRandom) and changes on every
     * run, shuffling threads whose other scores are close.
     */
    private float calScoreRandom(TThread thread)
    {
        float random = NumberUtil.convertToFloat(Math.random());
        float scoreRandom   = this.weightRandom * random;

        /* Stats - START */
        ScoreReport.getInstance().setRandomFactorAndScore(thread.getTid(), random, scoreRandom);
        /* Stats - END */

        return scoreRandom;
    }

    /**
     * Penalises threads that were shown but never clicked and rewards clicked ones, using lifetime
     * counts only, since session flags are folded in at the next prepareOptimization. With no
     * clicks the score is weightSeen * -(seen^seenExponent): seen 4, exponent 0.5 and weightSeen 2
     * give -4. With clicks it is weightClick * click^clickExponent, and the seen count is ignored.
     */
    private float calScoreSeenClick(TLiveTopic thread)
    {
        if ( thread == null || TextUtils.isEmpty(thread.getTid()) )
            return 0.0f;

        int seen        = 0;
        int click       = 0;
        float scoreSeenClick= 0.0f;
        float factorSeen    = 0.0f;
        float factorClick   = 0.0f;

        // A thread with no history takes the no-click branch with seen 0. Math.pow(0, e) is 0 for
        // a positive e but 1 when e is 0, which gives a seen factor of -1.
        HomeUX threadHistory = hmThreadUxHistoryInDb.get(thread.getTid());
        if ( threadHistory != null )
        {
            seen = threadHistory.getSeen();
            click = threadHistory.getClick();
        }

        if ( click == 0 )
        {
            double seenFactor = -1 * Math.pow(seen, this.seenExponent);
            scoreSeenClick = NumberUtil.convertToFloat(this.weightSeen * seenFactor);
            factorSeen = NumberUtil.convertToFloat(seenFactor);
        }
        else
        {
            double clickFactor = Math.pow(click, this.clickExponent);
            scoreSeenClick = NumberUtil.convertToFloat(this.weightClick * clickFactor);
            factorClick = NumberUtil.convertToFloat(clickFactor);
        }

        /* Stats - START */
        ScoreReport.getInstance().setSeenClickFactorAndScore(thread.getTid(), factorSeen, factorClick, scoreSeenClick);
        ScoreReport.getInstance().setSeenClick(thread.getTid(), seen, click);
        /* Stats - END */

        return scoreSeenClick;
    }

    /**
     * Earlier positions in the server list score more: order = (size - 1) - index, so in a list of
     * 5 the first topic gets 4 and the last gets 0, times weightThreadOrder. indexOf returns the
     * first equal element, so equal duplicates share the first one's position.
     */
    private float calScoreThreadOrder(TLiveTopic thread)
    {
        int order = (mHomeTopicsWrapper.getLiveTopicsList().size() - 1) - mHomeTopicsWrapper.getLiveTopicsList().indexOf(thread);
        float scoreThreadOrder = order * this.weightThreadOrder;

        /* Stats - START */
        ScoreReport.getInstance().setThreadOrderAndScore(thread.getTid(), order, scoreThreadOrder);
        /* Stats - END */

        return scoreThreadOrder;
    }

    /**
     * A fixed -50, not scaled by any weight, pushes threads of personalize type 2 down the sorted
     * order before filterOutIgnoredThreads runs.
     */
    private float calScoreUserIgnoredThread(TThread thread)
    {
        // personalize type 2: thread ignored by the user
        if ( thread.getPersonalizeType() == 2 )
            return -50.0f;

        return 0.0f;
    }

    /**
     * Caps the history table at maxDbRow. With 3200 rows and a limit of 3000, it deletes the first
     * 200 rows that getSortedHistoryAsc returns. It runs before handleHistoryFromLastSession, so
     * the session flags on deleted rows are neither logged nor merged.
     */
    private void delExccessRowsInDb()
    {
        if ( mDaoHomeUX == null )
            return;

        int rowCount = mDaoHomeUX.getCount();
        if ( rowCount <= this.maxDbRow)
            return;

        int rowRemoveNum = rowCount - this.maxDbRow;
        List<HomeUX> removeHistory = mDaoHomeUX.getSortedHistoryAsc().subList(0, rowRemoveNum);

        /* Stats - START */
        ScoreReport.getInstance().setDelHistoryRows(removeHistory.size());
        /* Stats - END */

        mDaoHomeUX.deleteHistory(removeHistory);
    }

    /**
     * Turns the session flags into analytics events when the feature flag is on, one event per
     * batch. In each batch the seen tids follow a viewed_ prefix and the clicked tids follow a
     * clicked_ prefix, each list comma-separated with its trailing comma dropped. A bar joins the
     * two parts when both exist.
     */
    private void generalLog_HomeThreadsViewInfo(List<HomeUX> threadsList)
    {
        if ( !FeatureManager.shouldFeatureOn(mContext, "ab_general_home_threads_view_info") )
        {
            TUtil.logError(TAG, "Tracking on HomeThreadsViewInfo is disabled, ignore action!");
            return;
        }

        if ( threadsList == null || threadsList.size() == 0 ) return;

        int totalClicked = 0;
        ArrayList<Pair<String,String>> tidsSeenClicked = new ArrayList<>();
        for ( HomeUX threadUX : threadsList )
        {
            // Rows without a session seen flag are skipped even when their session click flag is
            // set.
            if ( threadUX.getSessionSeen() == 0 )
                continue;

            // A tid that was both seen and clicked adds two pairs, so it counts twice in
            // totalTids.
            if ( threadUX.getSessionSeen() == 1 )
                tidsSeenClicked.add(new Pair<>(TAG_SEEN, threadUX.getTid()));

            if ( threadUX.getSessionClick() == 1 )
            {
                tidsSeenClicked.add(new Pair<>(TAG_CLICKED, threadUX.getTid()));
                ++totalClicked;
            }
        }

        int totalTids = tidsSeenClicked.size();
        TUtil.log(TAG, String.format("generalLog_HomeThreadsViewInfo tidsSeenClicked total: %s (clicked: %s)", totalTids, totalClicked));

        if ( totalTids == 0 ) return;

        // Chopping works on pairs, so the seen and clicked entries of one tid can land in
        // different batches and events.
        List<List<Pair<String,String>>> tidSeenClickedListChopped = TUtil.chopList(tidsSeenClicked, MAX_TID_BATCH_SIZE);
        for ( List<Pair<String,String>> tidSeenClickedList : tidSeenClickedListChopped )
        {
            StringBuilder sbSeen = null;
            StringBuilder sbClicked = null;
            int numTids = tidSeenClickedList.size();

            for ( int i = 0; i < numTids; ++i )
            {
                Pair<String,String> tidSeenClicked = tidSeenClickedList.get(i);
                if ( TAG_SEEN.equals(tidSeenClicked.first) )
                {
                    if ( sbSeen == null ) sbSeen = ForumHelper.newBuilderFromString("viewed_");
                    sbSeen.append(tidSeenClicked.second).append(",");
                }
                else if ( TAG_CLICKED.equals(tidSeenClicked.first) )
                {
                    if ( sbClicked == null ) sbClicked = ForumHelper.newBuilderFromString("clicked_");
                    sbClicked.append(tidSeenClicked.second).append(",");
                }
            }
            String trDes = "";
            if (sbSeen != null)
            {
                StringBuilder sbSeenFinal = ForumHelper.newBuilderFromString("");
                // Drops the trailing comma left by the loop.
                sbSeenFinal.append(sbSeen.substring(0, sbSeen.length()-1));
                trDes = sbSeenFinal.toString();
            }
            if (sbClicked != null)
            {
                // The bar goes in only when a seen part precedes the clicked part.
                if ( trDes.length() > 0 ) trDes = ForumHelper.concatStrings(trDes, "|");
                StringBuilder sbClickedFinal = ForumHelper.newBuilderFromString(trDes);
                sbClickedFinal.append(sbClicked.substring(0, sbClicked.length()-1));
                trDes = sbClickedFinal.toString();
            }

            TUtil.log(TAG, String.format("generalLog_HomeThreadsViewInfo >>>> tr_des: %s", trDes));
            if ( !trDes.isEmpty() )
            {
                Bundle logInfo = new Bundle();
                logInfo.putString("tr_des", TUtil.Null2Str(trDes));
                ABTestManager.getInstance(mContext).generalLog_HomeThreadsViewInfo(logInfo);
            }
        }
    }

    /**
     * The first call creates the instance from its context; later calls ignore their argument.
     */
    public static TuneHomeHotliveManager getInstance(Context context)
    {
        if ( instance == null )
            instance = new TuneHomeHotliveManager(context);
        return instance;
    }

    /**
     * Folds the per-session flags into the lifetime counts, clears the flags, and writes back only
     * the rows that had a session seen flag. Examples: seen 3, click 0 plus a session view gives
     * seen 4; seen 5, click 2 plus a session view without a click resets to seen 1, click 0; seen
     * 5, click 2 plus a session view and click gives seen 6, click 3; a first-ever click sets seen
     * 1, click 1.
     */
    private void handleHistoryFromLastSession()
    {
        List<HomeUX> lastSessionAll = mDaoHomeUX.getAll();
        ArrayList<HomeUX> sessionUpdateBundle = new ArrayList<>();

        TUtil.log(TAG, "handle last seesion - START");

        // The log must run before the loop, because the loop clears the session flags that the log
        // reads.
        generalLog_HomeThreadsViewInfo(lastSessionAll);

        for ( HomeUX ux : lastSessionAll )
        {
            // Rows not shown last session keep their counts and are not written.
            if ( ux.getSessionSeen() == 0 ) continue;

            TUtil.log(TAG, ForumHelper.newBuilderFromString("tid >>> ").append(ux.getTid()).append("    session seen >>> ").append(ux.getSessionSeen()).append("    session click >>> ").append(ux.getSessionClick()).append("     subject >>> ").append(ux.getSubject()).toString());

            // if session not click, current seen count + session seen
            if ( ux.getSessionClick() == 0 )
            {
                // not yet click record before, seen+session
                if ( ux.getClick() == 0 )
                {
                    ux.setSeen(ux.getSeen() + ux.getSessionSeen());
                }
                else // have clicked record before, click was reset, and reset seen to 1
                {
                    ux.setSeen(1);
                    ux.setClick(0);
                }
            }
            else if ( ux.getSessionClick() == 1 )
            {
                if ( ux.getClick() == 0 ) // history not yet click record
                {
                    ux.setSeen(1);
                    ux.setClick(1);
                }
                else // history already clicked
                {
                    ux.setSeen(ux.getSeen() + ux.getSessionSeen());
                    ux.setClick(ux.getClick() + ux.getSessionClick());
                }
            }

            // Clearing the flags keeps the next run from counting the same session twice.
            ux.setSessionSeen(0);
            ux.setSessionClick(0);

            TUtil.log(TAG, "Updated ### Seen >>> " + ux.getSeen() + "      Clcik >>> " + ux.getClick());

            sessionUpdateBundle.add(ux);

        }

        if ( sessionUpdateBundle.size() > 0 )
            mDaoHomeUX.insert(sessionUpdateBundle);

        TUtil.log(TAG, "handle last seesion - END");
    }

    /**
     * Works in two passes. First each value is parsed from the API weights with 0 as fallback;
     * then a stored override under the matching key replaces it, with the API value as default. An
     * override of t=2 therefore beats an API thread order of 0.5 until the preference group is
     * cleared.
     */
    private void initWeights()
    {
        // getOptimizeWeight is non-null here, because setHomeTopicsWrapper calls initWeights only
        // after isTuningProceed has returned true.
        this.weightThreadOrder  = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getThreadOrder(), 0.0f);
        this.weightPriority     = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getPriority(), 0.0f);
        this.weightSeenClick    = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getSeenClick(), 0.0f);
        this.weightAge          = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getAge(), 0.0f);
        this.weightRandom       = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getRandom(), 0.0f);
        this.weightSeen         = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getSeen(), 0.0f);
        this.weightClick        = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getClick(), 0.0f);
        this.seenExponent       = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getSeenExponent(), 0.0f);
        this.clickExponent      = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getClickExponent(), 0.0f);
        this.insertChance       = NumberUtil.parseFloat(mHomeTopicsWrapper.getOptimizeWeight().getInsertChance(), 0.0f);

        // if we found overrided prefs from url, we use the overrided weights, else we use those weights from API
        this.weightThreadOrder  = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_THREAD_ORDER, this.weightThreadOrder);
        this.weightPriority     = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_PRIORITY, this.weightPriority);
        this.weightSeenClick    = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_SEEN_CLICK, this.weightSeenClick);
        this.weightAge          = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_AGE, this.weightAge);
        this.weightRandom       = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_RANDOM, this.weightRandom);
        this.weightSeen         = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_SEEN, this.weightSeen);
        this.weightClick        = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_WEIGHT_CLICK, this.weightClick);
        this.seenExponent       = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_SEEN_EXPONENT, this.seenExponent);
        this.clickExponent      = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_CLICK_EXPONENT, this.clickExponent);
        this.insertChance       = PrefUtil.getFloat(mContext, PREF_LIVETOPIC_WEIGHTS,   KEY_INSERT_CHANCE, this.insertChance);
    }

    /**
     * Optimization only proceeds when the API gives optimize weights and at least one of
     * the age, priority, random or thread order weights is non-zero.
     */
    private boolean isTuningProceed()
    {
        if ( mHomeTopicsWrapper.getOptimizeWeight() == null )
            return false;

        TOptimizeWeight weight = mHomeTopicsWrapper.getOptimizeWeight();

        // Seen, click and insert-chance weights are not checked. When all four listed weights are
        // 0, the list passes through unscored even if the click weight is set, and stored
        // overrides cannot turn tuning on.
        return !( NumberUtil.parseFloat(weight.getAge()) == 0
                  && NumberUtil.parseFloat(weight.getPriority()) == 0
                  && NumberUtil.parseFloat(weight.getRandom()) == 0
                  && NumberUtil.parseFloat(weight.getThreadOrder()) == 0 );
    }

    /**
     * Scores each live topic as the sum of six terms, sorts by descending score, drops ignored
     * threads, and keeps at most displayThreadTotal of them. Example: priority 1.5, age -1,
     * seen/click -4, random 0.3, order 2, not ignored gives 1.5 - 1 - 4 + 0.3 + 2 + 0 = -1.2.
     */
    private ArrayList<TLiveTopic> optimizeLiveTopicList()
    {
        HashMap<TLiveTopic, Float> threadsScoreMap = new HashMap<>();

        // re-populate which items should be ignored according to user's "ignored list" - START
        HomeLivePersonalizeManager.getInstance(mContext).populateIgnoredThreads(mHomeTopicsWrapper.getLiveTopicsList());
        // re-populate which items should be ignored according to user's "ignored list" - END

        for ( TLiveTopic thread : mHomeTopicsWrapper.getLiveTopicsList() )
        {
            // Runs after the ignored-list refresh above, so calScoreUserIgnoredThread reads a
            // current personalize type.
            float scoreTotal = calScorePriority(thread) + calScoreAge(thread) + calScoreSeenClick(thread) + calScoreRandom(thread) + calScoreThreadOrder(thread) + calScoreUserIgnoredThread(thread);
            // The map is keyed by the topic, so topics that are equal as keys keep only the last
            // score and appear once in the sorted list.
            threadsScoreMap.put(thread, scoreTotal);

            /* Stats - START */
            ScoreReport.getInstance().setTotalScore(thread.getTid(), scoreTotal, thread.getSubject());
            /* Stats - END */
        }
        ArrayList<TLiveTopic> sortedThreadsByScore = sortThreadByScore(threadsScoreMap);
        sortedThreadsByScore = HomeLivePersonalizeManager.getInstance(mContext).filterOutIgnoredThreads(sortedThreadsByScore);

        int listSize = sortedThreadsByScore.size();
        // Filtering can shrink the list below displayThreadTotal, so the smaller value keeps
        // subList in range: a limit of 200 with 150 topics left keeps 150.
        int maxListSize = Math.min(listSize, this.displayThreadTotal);
        TUtil.log(TAG, String.format("optimizeLiveTopicList() list_size: %s, displayThreadTotal: %s (max_list_size: %s)", listSize, this.displayThreadTotal, maxListSize));
        // Copied because subList is a view of the sorted list, and the later steps remove and
        // insert elements.
        ArrayList<TLiveTopic> finalList = new ArrayList<>(sortedThreadsByScore.subList(0, maxListSize));

        return finalList;
    }

    /**
     * Order matters: trim old rows, fold the last session into the counts, then reload every row
     * into the map so that scoring sees the updated counts. Without a DAO the map is left as it
     * was.
     */
    private void prepareOptimization()
    {
        if ( mDaoHomeUX == null )
            return;

        delExccessRowsInDb();
        handleHistoryFromLastSession();

        // build up thread history by DB
        hmThreadUxHistoryInDb.clear();
        // Read again after the write-back, so the map holds the folded counts and cleared flags.
        List<HomeUX> lastSessionAll = mDaoHomeUX.getAll();

        for ( HomeUX ux : lastSessionAll )
            hmThreadUxHistoryInDb.put(ux.getTid(), ux);
    }

    /**
     * Moves the first thread whose fav is "1" to index 1. For [F, A, B] the result is [A, F, B],
     * so a favourite at index 0 also drops to second place. Only one favourite moves, and the
     * break right after changing the list stops the for-each iterator before it can throw
     * ConcurrentModificationException. Lists of zero or one element come back unchanged.
     */
    private ArrayList<TLiveTopic> putFavThreadTo2nd(ArrayList<TLiveTopic> input)
    {
        if ( input.size() <= 1 ) return input;
        for ( TLiveTopic thread : input )
        {
            if ( !"1".equals(thread.getFav()) ) continue;

            input.remove(thread);
            input.add(1, thread);
            break;
        }
        return input;
    }

    /**
     * 根據給予的機率插入點擊過的串。
     */
    private ArrayList<TLiveTopic> raiseClickedThreads(ArrayList<TLiveTopic> inputList)
    {
        // Pulls every thread with a positive lifetime click count out of the scored list and
        // merges them back through TUtil.mergeListWithChance, ordered by click count descending.
        // Ignored threads count as unclicked and keep their place.
        if ( this.insertChance == 0 ) return inputList;

        HashMap<TLiveTopic, Float> theAddListWithScoreMap = new HashMap<>();
        for ( TLiveTopic thread : inputList )
        {
            HomeUX history = hmThreadUxHistoryInDb.get(thread.getTid());
            if ( history == null )  continue;

            int clicked = history.getClick();
            // Any result other than -1 from checkIfIgnoredThread zeroes the click count, so the
            // thread is skipped.
            if ( HomeLivePersonalizeManager.getInstance(mContext).checkIfIgnoredThread(thread) != -1 ) clicked = 0;
            if ( clicked <= 0 )     continue;

            theAddListWithScoreMap.put(thread, (float) clicked);
            ScoreReport.getInstance().setInsertClickedTid(thread.getTid());
        }

        // remove drops only the first element equal to each key.
        for ( Map.Entry<TLiveTopic, Float> threadMapItem : theAddListWithScoreMap.entrySet() )
            inputList.remove(threadMapItem.getKey());

        // The click counts serve as scores here, so ties fall back to position in the original
        // live list.
        return TUtil.mergeListWithChance(inputList, sortThreadByScore(theAddListWithScoreMap), this.insertChance);
    }

    /**
     * Returns the map's keys ordered by value, highest first, with ties ordered by index in the
     * wrapper's live topic list. A key missing from that list gets index -1 and so sorts ahead of
     * present keys with the same score. Entries whose personalize type is not -1 are written with
     * logError, the rest with log.
     */
    private ArrayList<TLiveTopic> sortThreadByScore(HashMap<TLiveTopic, Float> map)
    {
        List<Map.Entry<TLiveTopic,Float>> listSortByScore = new ArrayList<>(map.entrySet());
        Collections.sort(listSortByScore, new Comparator<Map.Entry<TLiveTopic, Float>>()
        {
            // Higher score first; equal scores keep the original live topic order
            @Override
            public int compare(Map.Entry<TLiveTopic, Float> o1, Map.Entry<TLiveTopic, Float> o2)
            {
                if (Float.compare(o1.getValue(), o2.getValue()) != 0)
                    return Float.compare(o2.getValue(), o1.getValue());

                // Each tie scans the live list twice with indexOf.
                return Integer.compare(mHomeTopicsWrapper.getLiveTopicsList().indexOf(o1.getKey()), mHomeTopicsWrapper.getLiveTopicsList().indexOf(o2.getKey()));
            }
        });

        ArrayList<TLiveTopic> finalList = new ArrayList<>();
        int i = 0;
        for ( Map.Entry<TLiveTopic, Float> m : listSortByScore )
        {
            if ( m.getKey().getPersonalizeType() != -1 )
                TUtil.logError(TAG, String.format("sortThreadByScore #%s >>> score[%s] thread[tid: %s][fid: %s][%s]", i++, m.getValue(), m.getKey().getTid(), m.getKey().getFid(), m.getKey().getSubject()));
            else
                TUtil.log(TAG, String.format("sortThreadByScore #%s >>> score[%s] thread[tid: %s][fid: %s][%s]", i++, m.getValue(), m.getKey().getTid(), m.getKey().getFid(), m.getKey().getSubject()));

            finalList.add(m.getKey());
        }
        return finalList;
    }

    /**
     * Sets the session click flag on a thread that is already in the history map and persists it
     * in the background. A thread without an entry is ignored, and repeated clicks in one session
     * write only once. The HomeUX is changed in place, so the map holds the update even before
     * put.
     */
    public void recordClick(TThread thread)
    {
        final String tid = thread.getTid();
        final HomeUX ux = hmThreadUxHistoryInDb.get(tid);

        if ( ux == null ) return;

        if ( ux.getSessionClick() == 0 )
        {
            ux.setSessionClick(1);
            ForumHelper.logTuConcat("recordClick(String tid) -> DB !!!!!!!!!! ", tid, TAG);
            hmThreadUxHistoryInDb.put(tid, ux);
            // AsyncTask.execute(Runnable) queues on AsyncTask's default serial executor, so this
            // write runs in order with the other writes queued the same way.
            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if ( ux != null )
                        mDaoHomeUX.insert(ux);
                }
            });
        }
    }

    /**
     * For a known tid, sets the session seen flag once per session, and later calls return without
     * writing. An unknown tid gets a new HomeUX built from 1, 0, the current time and the subject;
     * it is put in the map so that later calls find it, and it is written in the background.
     */
    public void recordSeen(TThread thread)
    {
        final String tid = thread.getTid();
        HomeUX ux = hmThreadUxHistoryInDb.get(tid);

        if ( ux == null )
        {
            ux = new HomeUX(tid, 1, 0, System.currentTimeMillis(), thread.getSubject());
        }
        else
        {
            if ( ux.getSessionSeen() != 0 ) return;
            ux.setSessionSeen(1);
        }
        ForumHelper.logTuConcat("recordSeen(String tid) -> DB >>>>>>>>>> ", tid, TAG);
        hmThreadUxHistoryInDb.put(tid, ux);
        final HomeUX finalHomeUx = ux;
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if ( finalHomeUx != null )
                    mDaoHomeUX.insert(finalHomeUx);
            }
        });
    }

    /**
     * Entry point for each new topic list. When tuning is off, the listener receives the list
     * synchronously on the caller's thread; otherwise onOptimized is called later from a
     * background thread. Example: a display total of "50" with 120 topics shows 50, while a
     * missing total falls back to 200 and is capped at 120.
     */
    public void setHomeTopicsWrapper(THomeTopicsWrapper homeTopicsWrapper, Listener listener)
    {
        if ( homeTopicsWrapper == null ) return;
        mHomeTopicsWrapper = homeTopicsWrapper;
        mListener = listener;
        // Without a live list or a listener nothing is computed, though the wrapper and listener
        // fields have already been replaced.
        if ( mHomeTopicsWrapper == null || mHomeTopicsWrapper.getLiveTopicsList() == null || mListener == null )
            return;

        this.displayThreadTotal = NumberUtil.parseInt(this.mHomeTopicsWrapper.getDisplayThreadTotal(), DEFAULT_DISPLAY_THREAD_TOTAL);
        // The cap keeps subList(0, displayThreadTotal) below within range.
        if ( this.mHomeTopicsWrapper.getLiveTopicsList() != null )
            this.displayThreadTotal = Math.min(this.displayThreadTotal, this.mHomeTopicsWrapper.getLiveTopicsList().size());
        this.maxDbRow = NumberUtil.parseInt(this.mHomeTopicsWrapper.getStoreBufferSize(), DEFAULT_MAX_DB_ROW);

        if ( !isTuningProceed() )
        {
            // With no display total, the wrapper's own list object is handed over; otherwise the
            // listener gets a copy of its first displayThreadTotal topics.
            if ( TextUtils.isEmpty(this.mHomeTopicsWrapper.getDisplayThreadTotal()) )
                mListener.onOptimized(mHomeTopicsWrapper.getLiveTopicsList());
            else
                mListener.onOptimized(new ArrayList<>(mHomeTopicsWrapper.getLiveTopicsList().subList(0, this.displayThreadTotal)));
            return;
        }

        // Weights are loaded only after the tuning check, which guarantees the API weights exist.
        initWeights();

        /* Stats - START */
        ScoreReport.getInstance().setWeights(this.weightThreadOrder, this.weightPriority, this.weightSeenClick, this.weightAge, this.weightRandom);
        /* Stats - END */

        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The timing covers history preparation and scoring but not the reinsertion or
                // favourite steps.
                long startTime = System.currentTimeMillis();
                // Prepare DB and preemptive data
                prepareOptimization();
                // Main calculation logic
                ArrayList<TLiveTopic> result = optimizeLiveTopicList();

                long timeEnd = System.currentTimeMillis();

                /* Stats - START */
                ScoreReport.getInstance().setTimeSpentOptimization(timeEnd - startTime);
                /* Stats - END */

                // Insert clicked threads back into the list by insert chance
                result = raiseClickedThreads(result);

                // Make fav item on 2nd row
                result = putFavThreadTo2nd(result);

                // The report collects the factors that the score methods recorded during this run.
                ScoreReport.getInstance().printReport();

                // mListener is read when the task finishes, so a listener set by a later call
                // receives this result.
                if (mListener != null)
                    mListener.onOptimized(result);
            }
        });
    }

    /**
     * Active only while debugging. It stores weight overrides from a URL query into the preference
     * group that initWeights reads, so they take effect at the next setHomeTopicsWrapper call. For
     * example, t=1 and a=0.5 set the thread order weight to 1 and the age weight to 0.5, leaving
     * other stored keys unchanged. A non-empty no_weight parameter clears every override instead.
     */
    public void setOverrideWeights(String strUrl)
    {
        if ( !TUtil.isDebugging() || TextUtils.isEmpty(strUrl) )    return;

        Uri uri = Uri.parse(strUrl);
        uri.getQueryParameterNames();

        if ( !TextUtils.isEmpty(uri.getQueryParameter("no_weight")) )
        {
            PrefUtil.clear(mContext, PREF_LIVETOPIC_WEIGHTS);
            return;
        }

        //To determine if this contains query strings related to adjustment
        //ex: http://forum.example/?f=newhome&weights&t=1&p=0&a=1
        String t    = uri.getQueryParameter("t"); // Thread Order weight
        String p    = uri.getQueryParameter("p"); // Priority weight
        String s    = uri.getQueryParameter("s"); // Seen weight
        String c    = uri.getQueryParameter("c"); // Click weight
        String se   = uri.getQueryParameter("se");// Seen exponent
        String ce   = uri.getQueryParameter("ce"); // Click exponent
        String a    = uri.getQueryParameter("a"); // Age weight
        String r    = uri.getQueryParameter("r"); // Random weight
        String ic   = uri.getQueryParameter("ic"); // Insert chance

        // A value that Float.parseFloat cannot read throws NumberFormatException, after the keys
        // earlier in this sequence have already been stored.
        if ( !TextUtils.isEmpty(t) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_THREAD_ORDER, Float.parseFloat(t));
        if ( !TextUtils.isEmpty(p) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_PRIORITY, Float.parseFloat(p));
        if ( !TextUtils.isEmpty(s) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_SEEN, Float.parseFloat(s));
        if ( !TextUtils.isEmpty(c) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_CLICK, Float.parseFloat(c));
        if ( !TextUtils.isEmpty(a) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_AGE, Float.parseFloat(a));
        if ( !TextUtils.isEmpty(r) )    PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_WEIGHT_RANDOM, Float.parseFloat(r));
        if ( !TextUtils.isEmpty(se) )   PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_SEEN_EXPONENT, Float.parseFloat(se));
        if ( !TextUtils.isEmpty(ce) )   PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_CLICK_EXPONENT, Float.parseFloat(ce));
        if ( !TextUtils.isEmpty(ic) )   PrefUtil.setFloat(mContext, PREF_LIVETOPIC_WEIGHTS, KEY_INSERT_CHANCE, Float.parseFloat(ic));
    }

    /**
     * Callback for the final list, called on the caller's thread when tuning is skipped and on a
     * background thread otherwise.
     */
    public interface Listener
    {
        void onOptimized(ArrayList<TLiveTopic> optimizedList);
    }
}
