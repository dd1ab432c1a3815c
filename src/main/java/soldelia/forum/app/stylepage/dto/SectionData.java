/*
 * Describes one row of the threads adapter: a view type plus whichever payload that row needs. The
 * payload is either a single thread with its index, a named list of threads with an optional tag,
 * or a thread paired with a post for reply rows. Each constructor sets only the fields its row
 * kind uses, and the rest stay null, with itemIndex left at zero.
 */
package soldelia.forum.app.stylepage.dto;

import java.util.List;

import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;

/**
 * The DTO for Section Layout - the entity to be recorded in the data of threads adapter.
 *
 */
@SuppressWarnings("unused")
public class SectionData {
    /**
     * The fragment compares adapter view types against ordinal(), so reordering or inserting
     * constants changes the integer view type of every row after that point.
     */
    public enum ViewType {
        SECTION_SLIDERSHOW,
        THREAD_ARTICLE,
        SECTION_SHOES,
        SECTION_WATCHES,
        SECTION_THREAD_ARTICLE,
        MORE_THREAD_ARTICLE,
        SECTION_POST_ARTICLE,
        GOTO_ORIGINAL_VIEWTHREAD,
        SECTION_POST_REPLY,
        POST_REPLY_EMPTY,
        POST_REPLY_NORMAL,
        POST_REPLY_MORE,
        POST_REPLY_REFRESH,
        POST_REPLY_BOX,
        POST_REPLY_BOX_GUEST,
        SECTION_RELATED_ARTICLES,
        SECTION_SHARE_BAR,
        @Deprecated ARTICLE_LIST,
        @Deprecated LOGO;
    }

    public ViewType type;
    /**
     * Stays zero for rows built with the type-only or thread-list constructors.
     */
    public int itemIndex;
    public String sectionName;
    public TThread itemThread;
    public TPost itemPost;
    public List<TThread> threads;
    public String threadTag;

    /**
     * Only the type is set, and all payload fields stay null.
     */
    public SectionData (ViewType type) {
        this.type = type;
    }

    public SectionData (ViewType type, int itemIdx, TThread thread){
        this.type = type;
        this.itemIndex = itemIdx;
        this.itemThread = thread;
    }

    public SectionData (ViewType type, String sectionName, List<TThread> threads) {
        this.type = type;
        this.sectionName = sectionName;
        this.threads = threads;
    }

    /**
     * This is the only constructor that sets threadTag; the three-argument variant leaves it null.
     */
    public SectionData (ViewType type, String sectionName, List<TThread> threads, String threadTag) {
        this.type = type;
        this.sectionName = sectionName;
        this.threads = threads;
        this.threadTag = threadTag;
    }

    // For Post Reply
    public SectionData(ViewType type, int itemIndex, TThread itemThread, TPost itemPost) {
        this.type = type;
        this.itemIndex = itemIndex;
        this.itemThread = itemThread;
        this.itemPost = itemPost;
    }

}
