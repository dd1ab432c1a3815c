/*
 * Handles a successful reply post. The input is cleared on the view model first. Then a
 * PostReplySentMsg with success true, the response and a null third argument goes to the default
 * EventBus, so subscribers receive it after the input is already empty.
 */
package unnamed;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TReplyPostWrapper;

/**
 * A reply went through: the input that held it is emptied, and a successful PostReplySentMsg is
 * posted on the default EventBus.
 */
public final class PostReplySuccessListener implements Response.Listener<TReplyPostWrapper> {
    public final StylePagePostListViewModel viewModel;

    public PostReplySuccessListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(TReplyPostWrapper response) {
        this.viewModel.clearPostReplyInput();
        EventBus.getDefault().post(new StylePagePostListFragment.PostReplySentMsg(true, response, null));
    }
}
