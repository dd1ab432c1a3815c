/*
 * Sets the focus slide gallery's position when run, from a pending saved selection or else from
 * the topic count. While mGalleryFeature is null it does nothing, and the saved selection then
 * stays pending.
 */
package soldelia.forum.app;

public class HomeFocusSlideSelectionRunnable implements Runnable
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusSlideSelectionRunnable(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void run()
	{
		if (homeFocusFragment.mGalleryFeature != null)
		{
			// Without a saved selection, this starts at count × 100, e.g. 5 topics give 500, a
			// multiple of the count.
			homeFocusFragment.mGalleryFeature.setSelection(homeFocusFragment.mFocusSlideSelection >= 0 ? homeFocusFragment.mFocusSlideSelection : homeFocusFragment.mFocusTopics.size() * 100);
			// The saved selection is applied only once.
			homeFocusFragment.mFocusSlideSelection = -1;
		}
	}
}
