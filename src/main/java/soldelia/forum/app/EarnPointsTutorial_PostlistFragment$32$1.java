package soldelia.forum.app;

import android.view.View;

public class EarnPointsTutorial_PostlistFragment$32$1
        implements View.OnClickListener
{
    public final EarnPointsTutorial_PostlistFragment$32 this$1;

    public EarnPointsTutorial_PostlistFragment$32$1(EarnPointsTutorial_PostlistFragment$32 param32)
    {
        this.this$1 = param32;
    }

    @Override
    public void onClick(View paramView)
    {
        this.this$1.this$0.mSelectedFloor = this.this$1.val$floor;
        // A floor of zero or below is stored as -1 before checkIfScrollToSelectedFloor runs, so
        // only positive floors keep their number.
        if (this.this$1.this$0.mSelectedFloor <= 0) {
            this.this$1.this$0.mSelectedFloor = -1;
        }
        this.this$1.this$0.checkIfScrollToSelectedFloor();
    }
}
