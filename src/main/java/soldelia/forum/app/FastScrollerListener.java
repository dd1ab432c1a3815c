package soldelia.forum.app;

import soldelia.forum.ui.LlmFastScroller;

/**
 * The post list's name for the fast scroller's listener: it hears only when a fast scroll starts
 * and stops.
 */
public interface FastScrollerListener extends LlmFastScroller.FastScrollerListener {
}
