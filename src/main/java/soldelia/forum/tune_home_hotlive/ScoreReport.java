/*
 * Collects per-thread scoring details, keyed by thread id, in one shared in-memory list, and turns
 * them into either a one-line debug label or a CSV report. Callers start a pass with setWeights,
 * which clears the list and records the weights. They then call the per-thread setters in any
 * order. Each setter finds or creates the thread's Row through getRowObj, so a Row builds up
 * across several calls. getStatisticStr reads one Row and printReport dumps every Row, and both
 * produce output only while TUtil.isDebugging() is true.
 */
package soldelia.forum.tune_home_hotlive;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.util.FileUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class ScoreReport {

    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller of
     * getInstance shares this one list and these weights.
     */
    private static final ScoreReport ourInstance = new ScoreReport();

    public static final boolean IS_REPORT = true;

    /**
     * These weights only show up in brackets inside the CSV header cells; no score is computed
     * from them here.
     */
    private float weightThreadOrder;
    private float weightPriority;
    private float weightSeenClick;
    private float weightAge;
    private float weightRandom;

    /**
     * Milliseconds, written only into a trailing header cell of the CSV.
     */
    private long timeSpentOptimization;

    private int delHistoryRows;

    /**
     * Holds one Row per distinct tid, in the order each tid was first seen; setWeights swaps in a
     * new empty list.
     */
    private ArrayList<Row> rowList;

    private ScoreReport() {
        rowList = new ArrayList<>();
    }

    public static ScoreReport getInstance() {
        return ourInstance;
    }

    /**
     * Does a linear search with equals and appends a new Row when none matches, so every setter
     * acts as an upsert. A null tid throws NullPointerException at tid.equals.
     */
    private Row getRowObj(String tid) {
        for (Row element : rowList) {
            if (tid.equals(element.tid)) {
                return element;
            }
        }
        Row tmpRow = new Row();
        tmpRow.tid = tid;
        rowList.add(tmpRow);
        return tmpRow;
    }

    public void setAgeFactorAndScore(String tid, float ageFactor, float ageScore) {
        Row tempRow = getRowObj(tid);
        tempRow.ageFactor = ageFactor;
        tempRow.ageScore = ageScore;
    }

    public void setDelHistoryRows(int delHistoryRows) {
        this.delHistoryRows = delHistoryRows;
    }

    /**
     * This flag only adds the "{Raise Clicked}" prefix in getStatisticStr; the CSV does not
     * include it.
     */
    public void setInsertClickedTid(String clickedTid) {
        Row tempRow = getRowObj(clickedTid);
        tempRow.isInsertClickedThread = true;
    }

    public void setPriorityFactorAndScore(String tid, float priorityFactor, float priorityScore) {
        Row tempRow = getRowObj(tid);
        tempRow.priorityFactor = priorityFactor;
        tempRow.priorityScore = priorityScore;
    }

    public void setRandomFactorAndScore(String tid, float randomFactor, float randomScore) {
        Row tempRow = getRowObj(tid);
        tempRow.randomFactor = randomFactor;
        tempRow.randomScore = randomScore;
    }

    public void setSeenClick(String tid, int seen, int click) {
        Row tempRow = getRowObj(tid);
        tempRow.seen = seen;
        tempRow.click = click;
    }

    /**
     * Fills seenClickFactor, which neither getStatisticStr nor printReport outputs; only
     * seenClickScore from this call reaches the output.
     */
    public void setSeenClickFactorAndScore(String tid, float seenClickFactor, float seenClickScore) {
        Row tempRow = getRowObj(tid);
        tempRow.seenClickFactor = seenClickFactor;
        tempRow.seenClickScore = seenClickScore;
    }

    /**
     * Unlike the three-factor overload, this one stores separate seen and click factors, and those
     * become the "Seen Factor" and "Click Factor" CSV columns.
     */
    public void setSeenClickFactorAndScore(String tid, float seenFactor, float clickFactor, float seenClickScore) {
        Row tempRow = getRowObj(tid);
        tempRow.seenFactor = seenFactor;
        tempRow.clickFactor = clickFactor;
        tempRow.seenClickScore = seenClickScore;
    }

    public void setThreadOrderAndScore(String tid, int threadOrder, float threadOrderScore) {
        Row tempRow = getRowObj(tid);
        tempRow.threadOrder = threadOrder;
        tempRow.threadOrderScore = threadOrderScore;
    }

    /**
     * The subject is written only to the CSV, wrapped in double quotes.
     */
    public void setTotalScore(String tid, float totalScore, String subject) {
        Row tempRow = getRowObj(tid);
        tempRow.totalScore = totalScore;
        tempRow.subject = subject;
    }

    /**
     * Replacing the list discards every Row gathered so far, so this call must come before the
     * per-thread setters of a pass, or their data is lost.
     */
    public void setWeights(float threadOrder, float priorityScore, float seenClickScore, float ageScore, float randomScore) {
        rowList = new ArrayList<>();
        this.weightThreadOrder = threadOrder;
        this.weightPriority = priorityScore;
        this.weightSeenClick = seenClickScore;
        this.weightAge = ageScore;
        this.weightRandom = randomScore;
    }

    public void setTimeSpentOptimization(long t) {
        this.timeSpentOptimization = t;
    }

    /**
     * Returns "" when debugging is off, when tid is null, or when no Row matches. Otherwise it
     * returns the five component scores and the total inside corner brackets, each formatted by
     * truncateToDecimalPlaces, followed by a newline.
     */
    public String getStatisticStr(String tid) {
        if (TUtil.isDebugging() && tid != null) {
            for (Row element : rowList) {
                if (tid.equals(element.tid)) {
                    StringBuilder sb = new StringBuilder();
                    if (element.isInsertClickedThread) {
                        sb.append("{Raise Clicked} ");
                        sb.append(" ");
                    }
                    sb.append("\u300c");
                    sb.append("t:").append(truncateToDecimalPlaces(element.threadOrderScore, 3));
                    sb.append(" | ");
                    sb.append("p:").append(truncateToDecimalPlaces(element.priorityScore, 3));
                    sb.append(" | ");
                    sb.append("s:").append(truncateToDecimalPlaces(element.seenClickScore, 3));
                    sb.append(" | ");
                    sb.append("a:").append(truncateToDecimalPlaces(element.ageScore, 3));
                    sb.append(" | ");
                    sb.append("r:").append(truncateToDecimalPlaces(element.randomScore, 3));
                    sb.append(" || ");
                    sb.append("R':");
                    sb.append(truncateToDecimalPlaces(element.totalScore, 3));
                    sb.append("\u300D");
                    sb.append("\n");

                    return sb.toString();
                }
            }
        }

        return "";
    }

    /**
     * For n=3 the pattern is "#.###". DecimalFormat rounds half-even, so the value is rounded, not
     * cut off. Because the pattern has no required integer digit, 0.12345f formats as ".123", and
     * whole values lose their decimals, so 2.0f becomes "2".
     */
    private String truncateToDecimalPlaces(float value, int n) {
        StringBuilder pattern = ForumHelper.newBuilderFromString("#.");
        for(int i=0; i<n; ++i) {
            pattern.append("#");
        }

        DecimalFormat df = new DecimalFormat(pattern.toString());
        return df.format(value);
    }

    /**
     * Does nothing unless debugging is on, an Activity is available and the read-storage
     * permission check passes. The header row carries the weights in brackets and ends with two
     * extra cells for run-wide values: elapsed time and deleted history rows. Data rows fill the
     * first fifteen columns, so those two trailing columns stay empty below the header.
     */
    public void printReport() {
        if (TUtil.isDebugging()) {
            Activity activityContext = BaseApplication.getActivity();
            if (activityContext != null) {
                boolean canRead = PermissionManager.getInstance(activityContext).checkPermission_READ_STORAGE(activityContext, true);
                if (canRead) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("tid").append(",");
                    sb.append("Thread Order").append(",");
                    sb.append(ForumHelper.newBuilderFromString("Thread Order Score [").append(weightThreadOrder).append("]").toString()).append(",");
                    sb.append("Age Factor").append(",");
                    sb.append("Age Score [" + weightAge + "]").append(",");
                    sb.append("Priority Factor").append(",");
                    sb.append("Priority Score [" + weightPriority + "]").append(",");
                    ForumHelper.appendFourStrings(sb, "seen/click", ",", "Seen Factor", ",");
                    sb.append("Click Factor").append(",");
                    sb.append("Seen Click Score [" + weightSeenClick + "]").append(",");
                    sb.append("Random Factor").append(",");
                    sb.append("Random Score [" + weightRandom + "]").append(",");
                    sb.append("Total Score").append(",");
                    sb.append("Subject").append(",");
                    sb.append("Time spent: " + timeSpentOptimization + "ms").append(",");
                    sb.append("Del history rows: " + delHistoryRows);
                    sb.append("\n");

                    // Float fields are appended with their full Float.toString form here, unlike
                    // the three-decimal display string.
                    for (Row element : rowList) {
                        sb.append(element.tid).append(",");
                        sb.append(element.threadOrder).append(",");
                        sb.append(element.threadOrderScore).append(",");
                        sb.append(element.ageFactor).append(",");
                        sb.append(element.ageScore).append(",");
                        sb.append(element.priorityFactor).append(",");
                        sb.append(element.priorityScore).append(",");
                        // Seen and click counts share one cell, for example "3 / 1".
                        sb.append(element.seen + " / " + element.click).append(",");
                        sb.append(element.seenFactor).append(",");
                        sb.append(element.clickFactor).append(",");
                        sb.append(element.seenClickScore).append(",");
                        sb.append(element.randomFactor).append(",");
                        sb.append(element.randomScore).append(",");
                        sb.append(element.totalScore).append(",");
                        // The quotes keep commas inside a subject within a single CSV cell; an
                        // unset subject prints as "null".
                        sb.append("\"" + element.subject + "\"").append(",");
                        sb.append("\n");
                    }


                    // The timestamp has minute resolution, so two reports written in the same
                    // minute get the same file name.
                    String filename = ForumHelper.concatThreeStrings("_report_", new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()), ".csv");
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
                    FileUtil.writeStringToFile(file, sb.toString());
                }
            }
        }
    }

    /**
     * Instances can be created only inside this class, through getRowObj. Any field no setter
     * touched keeps its Java default of 0, false or null, and that default is what gets printed.
     */
    public class Row {
        public String tid;

        public int threadOrder;
        public float threadOrderScore;

        public float ageFactor;
        public float ageScore;

        public float priorityFactor;
        public float priorityScore;

        public int seen;
        public int click;
        public float seenClickFactor;
        public float seenClickScore;
        public float seenFactor;
        public float clickFactor;

        public float randomFactor;
        public float randomScore;

        public float totalScore;
        public String subject;
        public boolean isInsertClickedThread;

        private Row() {}
    }
}
