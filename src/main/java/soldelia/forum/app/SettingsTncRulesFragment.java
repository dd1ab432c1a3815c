/*
 * Settings screen listing three legal-document rows; tapping a row hands a fixed web address to
 * NaviManager.handleUrl along with the hosting activity, and the toolbar's back arrow forwards to
 * the activity's own back handling. Views are inflated in onCreateView, then looked up and wired
 * in onActivityCreated, which relies on getView() already being set.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import soldelia.forum.navigation.NaviManager;

public class SettingsTncRulesFragment extends BaseFragment {

    public Toolbar mToolbar;

    /**
     * Row views that mClickListener compares by identity to choose which page to open; they are
     * null until onActivityCreated has run.
     */
    public View loTNC;
    public View loRecommendRules;
    public View loPrivacy;

    public static SettingsTncRulesFragment newInstance() {
        return new SettingsTncRulesFragment();
    }

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A click can arrive after the fragment is detached, when there is no activity to go
            // back in, so it is ignored then.
            if (getLifecycleActivity() != null)
                getLifecycleActivity().onBackPressed();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = (Toolbar)getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        loTNC = getView().findViewById(R.id.loTNC);
        loRecommendRules = getView().findViewById(R.id.loRecommendRules);
        loPrivacy = getView().findViewById(R.id.loPrivacy);

        // All three rows share one listener, so adding a row means assigning its field here and
        // adding a matching identity branch to mClickListener.
        loTNC.setOnClickListener(mClickListener);
        loRecommendRules.setOnClickListener(mClickListener);
        loPrivacy.setOnClickListener(mClickListener);
    }

    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without an activity NaviManager has no context to open the page with, so the click
            // is dropped.
            if (getLifecycleActivity() == null) {
                return;
            }

            if (v == loRecommendRules) {
                // Each branch passes the same trailing null and false arguments; only the address
                // differs between rows.
                NaviManager.handleUrl(getLifecycleActivity(), "https://www.forum-portal.example/recommendrules.html", null, false);
            }
            else if (v == loPrivacy){
                NaviManager.handleUrl(getLifecycleActivity(), "https://www.forum-portal.example/privacy.html", null, false);
            }
            else if (v == loTNC) {
                NaviManager.handleUrl(getLifecycleActivity(), "https://www.forum-portal.example/legal.html", null, false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_tnc_rules, container, false);
    }
}
