/*
 * Shows a member's permission page in an in-app browser fragment, building the page URL from
 * intent extras. PAGE_MEMBER mode sends the member's credits and group id. PAGE_FID mode also
 * sends the forum id, which must pass isValidStr. The fragment is added only when the container is
 * empty.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.util.Log;

import soldelia.forum.dto.TMember;
import soldelia.forum.util.AppUtil;

public class UserRightActivity extends BaseFragmentActivity{

    public static final String TAG = UserRightActivity.class.getSimpleName();
    public String mCustomTitle = null;

    public String mFid = null;
    public TMember mMemberInfo = null;

    // Pages
    public static final int PAGE_MEMBER = 1;
    public static final int PAGE_FID = 2;
    public int mPageMode;

    public static final String ARGS_PAGE_MODE = "ARGS_PAGE_MODE";
    public static final String ARGS_MEMBER = "ARGS_MEMBER";
    public static final String ARGS_FID = "ARGS_FID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);
        mCustomTitle = getString(R.string.xd_profile_memberPermission);
        Bundle bundle = getIntent().getExtras();
        // Without extras, mPageMode stays 0 and mMemberInfo stays null, so no URL is built.
        if(bundle != null){
            mPageMode = bundle.getInt(ARGS_PAGE_MODE);
            mFid = bundle.getString(ARGS_FID);
            mMemberInfo = (TMember) bundle.getSerializable(ARGS_MEMBER);
        }

        // A fragment already in the container means the activity was recreated, and the existing
        // one is kept.
        if(getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            String url = null;
            if(mMemberInfo != null){
                if(mPageMode == PAGE_MEMBER){
                    // For example, credits 120 and group id 10 give userMark=120&groupId=10 in the
                    // query.
                    url = String.format("https://m.forum.example/index.php?action=user_right&userMark=%1$s&groupId=%2$s&from=apps", mMemberInfo.getCredits(), mMemberInfo.getGroupid());
                }else if(mPageMode == PAGE_FID && AppUtil.isValidStr(mFid)){
                    // In PAGE_FID mode with an invalid mFid, url stays null.
                    url = String.format("https://m.forum.example/index.php?action=user_right&fid=%1$s&userMark=%2$s&groupId=%3$s&from=apps", mFid, mMemberInfo.getCredits(), mMemberInfo.getGroupid());
                }
            }
            Log.d(TAG, "gotoViewUserRight() url:>" + url);
            // url is null when the member is missing, the mode is unknown, or the fid is invalid.
            if(url == null){
                Log.e(TAG, "gotoViewUserRight() no URL defined... exit this page");
                supportFinishAfterTransition();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, InAppBrowerFragment.newInstance(url, mCustomTitle, true)).commit();
        }
    }
}
