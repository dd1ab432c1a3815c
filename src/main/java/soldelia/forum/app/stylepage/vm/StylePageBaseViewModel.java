/*
 * Keeps the footer page last visited for each style-page section, and offers static helpers that
 * build a stylepage view-thread URL and classify threads. The page map lives in an
 * AndroidViewModel, so it outlasts configuration changes of its owner. isStylepageThread combines
 * the watches, shoes and author-plus-forum checks.
 */
package soldelia.forum.app.stylepage.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import java.util.HashMap;

import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;

public class StylePageBaseViewModel extends AndroidViewModel {

    /**
     * Keyed by section view type, so each section remembers its own footer page.
     */
    public HashMap<SectionData.ViewType, Integer> mLastVisitFooterPage = new HashMap<>();

    public StylePageBaseViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * A section with no stored page reads as 0.
     */
    public int getLastVisitFooterPage(SectionData.ViewType viewType) {
        if (mLastVisitFooterPage.containsKey(viewType)) {
            return mLastVisitFooterPage.get(viewType);
        } else {
            return 0;
        }
    }

    public void setLastVisitFooterPage(SectionData.ViewType viewType, int page) {
        mLastVisitFooterPage.put(viewType, page);
    }

    /**
     * Returns null when the tid is not a valid string. Otherwise tid "123" yields the fixed site
     * root followed by "viewthread.php?tid=123&style=stylepage".
     */
    public static String getUrlForStylepageViewThread(TThread thread) {
        String tid = thread.getTid();
        if (!AppUtil.isValidStr(tid)){
            return null;
        }
        return String.format("%s%s?tid=%s&style=%s", "https://www.forum.example/", "viewthread.php", tid, "stylepage");
    }

    public static boolean isShoesThread(TThread thread) {
        if ("31".equals(thread.getFid())) {
            return true;
        }
        return false;
    }

    /**
     * A null thread yields false. Otherwise the fid is compared with every listed id, and any
     * exact string match gives true.
     */
    public static boolean isWatchesThread(TThread thread) {
        boolean isContained = false;
        String[] watchForumIds = {
                "29",
                "342",
                "343",
                "344",
                "345",
                "366",
                "367",
                "369",
                "621",
                "623",
                "1080",
                "1081"
        };
        if (thread != null) {
            for (int i = 0; i < watchForumIds.length; i++) {
                if (watchForumIds[i].equals(thread.getFid())) {
                    isContained = true;
                }
            }
        }
        return isContained;
    }
    /**
     * True only when the author's uid equals "6223651" and the fid is "292", with null thread and
     * null author both giving false.
     */
    public static boolean isDisStyleThread(TThread thread) {
        return (thread != null && thread.getAuthor() != null && "6223651".equals(thread.getAuthor().getUid()) && "292".equals(thread.getFid()));
    }
    /**
     * The checks run in order and stop at the first match.
     */
    public static boolean isStylepageThread(TThread thread) {
        if (isWatchesThread(thread) || isShoesThread(thread) || isDisStyleThread(thread)) {
            return true;
        }
        return false;
    }
}
