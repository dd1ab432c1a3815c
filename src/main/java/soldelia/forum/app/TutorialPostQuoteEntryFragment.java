/*
 * Tutorial overlay for quoting in a post. It only inflates tutorial_layout_post_quote; dismissal
 * comes entirely from TutorialBaseFragment, whose click wiring runs through the super call in
 * onViewCreated.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPostQuoteEntryFragment extends TutorialBaseFragment {
    public static TutorialPostQuoteEntryFragment newInstance() {
        TutorialPostQuoteEntryFragment fragment = new TutorialPostQuoteEntryFragment();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tutorial_layout_post_quote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
