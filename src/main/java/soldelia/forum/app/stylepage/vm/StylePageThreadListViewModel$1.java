package soldelia.forum.app.stylepage.vm;

import java.util.Comparator;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.NumberUtil;

/**
 * Orders the focused threads of the slider: newest first by dateline (seconds, as the server
 * sends it). Threads without a dateline go last.
 */
public class StylePageThreadListViewModel$1 implements Comparator<TThread> {
    public final StylePageThreadListViewModel this$0;

    public StylePageThreadListViewModel$1(StylePageThreadListViewModel viewModel) {
        this$0 = viewModel;
    }

    @Override
    public int compare(TThread t1, TThread t2) {
        long d1 = NumberUtil.parseLong(t1.getDateline());
        long d2 = NumberUtil.parseLong(t2.getDateline());
        return Long.compare(d2, d1);
    }
}
