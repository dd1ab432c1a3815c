/*
 * Positive-button handler of the highlight confirm dialog. It calls
 * TPhoneService.adminHighlightThread with response and error listeners that both refer back to
 * this object. The other arguments are the forum id from the navigation captured at tap time, the
 * fragment's current thread id and the colour name picked by position.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.dto.TNavigation;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

/**
 * Confirm-button handler that sends the highlight request for the chosen palette position.
 */
public class ControlPanelHighlightConfirmClickListener implements DialogInterface.OnClickListener {
    public final ControlPanelHighlightColorClickListener colorListener;
    public final TNavigation navigation;
    /**
     * The tapped palette position, used only through a modulo by the colour-name count.
     */
    public final int position;

    public ControlPanelHighlightConfirmClickListener(ControlPanelHighlightColorClickListener colorListener, TNavigation navigation, int position) {
        this.colorListener = colorListener;
        this.navigation = navigation;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The colour name index is position modulo the name count; with 5 names, position 7 maps
        // to index 2. Null2Str is applied to the chosen name.
        TPhoneService.newInstance(this.colorListener.fragment).adminHighlightThread(new ControlPanelHighlightResponseListener(this), new ControlPanelHighlightErrorListener(this, this.colorListener.fragment.getLifecycleActivity()), this.navigation.getForum().getFid(), this.colorListener.fragment.mThread.getTid(), TUtil.Null2Str(this.colorListener.colorNames[(this.position % this.colorListener.colorNames.length)]));
    }
}
