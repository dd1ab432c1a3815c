package soldelia.forum.app.stylepage.ui;

import android.view.View;

import soldelia.forum.app.R;

	/**
	 * Maps clicks: R.id.btnUp goes back a section, R.id.btnDown forward, any other id is ignored.
	 */
	public class NaviSectionView$1 implements MagnetContainer.OnItemClickListener {
		public final NaviSectionView this$0;
		
	    public NaviSectionView$1(final NaviSectionView this$0) {
			this.this$0 = this$0;
		}
	
		
		// *****************************************
		// Override / Overload Public Methods
		// *****************************************
		@Override
		public void onItemClick(View view, int viewId) {
			if (viewId == R.id.btnUp) {
				this.this$0.scrollToPreviousSection();	
			} else if (viewId == R.id.btnDown) {
				this.this$0.scrollToNextSection();	
			}
		}
	}
