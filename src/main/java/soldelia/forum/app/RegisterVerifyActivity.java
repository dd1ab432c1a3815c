/*
 * Builds a code-entry screen in code, without a layout resource, and sends the typed code to the
 * phone service to be checked. onCreate reads the login data from the intent and quits at once
 * when it is missing. The submit button calls submitVerCode, whose success listener records the
 * code, reloads the member info and returns the login data to the caller as INTENT_KEY_AUTOLOGIN.
 * The activity result is the only output: RESULT_CANCELED for missing data or back, and RESULT_OK
 * with the updated data on success.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Verifies a newly registered account: the code sent to the member's email or phone
 * (BUNDLE_KEY_AUTOLOGIN holds both) is entered and checked. Once checked, the member's info is
 * reloaded and the screen closes with RESULT_OK. Back leaves only when BUNDLE_KEY_ALLOW_TO_EXIT
 * allows it.
 */
public class RegisterVerifyActivity extends BaseActivity {

    public static final String TAG = RegisterVerifyActivity.class.getSimpleName();
    /**
     * A code shorter than this after trimming is refused before any request is sent. For example,
     * "123 " trims to three characters, and 3 < 4.
     */
    public static final int MIN_VERCODE_LENGTH = 4;

    /**
     * Non-null once onCreate passes its check. submitVerCode and its listeners read it, and the
     * success listener sets the code on this same object.
     */
    public AutoLogin mAutoLogin;
    /**
     * Defaults to true when the extra is absent, so back closes the screen unless the caller
     * passes false.
     */
    public boolean shouldAllowToExit;
    public EditText mEtVerCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty intent so that the extra reads below give null and the default
        // value instead of throwing.
        Intent intent = getIntent() != null ? getIntent() : new Intent();
        mAutoLogin = (AutoLogin) intent.getSerializableExtra("BUNDLE_KEY_AUTOLOGIN");
        shouldAllowToExit = intent.getBooleanExtra("BUNDLE_KEY_ALLOW_TO_EXIT", true);
        if (mAutoLogin == null) {
            TUtil.logError(TAG, "Invalid data init.");
            setResult(RESULT_CANCELED);
            finish();
            // The return is needed because the rest of onCreate dereferences mAutoLogin.
            return;
        }

        // Converts 16 dp to pixels; a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tvTitle = new TextView(this);
        tvTitle.setTextSize(18);
        tvTitle.setText(R.string.xd_createPost_verifyBeforeCreatePost);
        root.addView(tvTitle);

        TextView tvEmailPhone = new TextView(this);
        tvEmailPhone.setText(TUtil.Null2Str(mAutoLogin.getLoginEmailPhone()));
        root.addView(tvEmailPhone);

        mEtVerCode = new EditText(this);
        // Shows a number keyboard; the typed text still goes through the length check in
        // submitVerCode.
        mEtVerCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mEtVerCode);

        Button btnSubmit = new Button(this);
        btnSubmit.setText(R.string.xd_general_ok);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerCode();
            }
        });
        root.addView(btnSubmit);
        setContentView(root);
    }

    public final void submitVerCode() {
        final String verCode = ForumHelper.textValue(mEtVerCode);
        // Null text or a short code stops here with a dialog, before the wait dialog is opened.
        if (verCode == null || verCode.trim().length() < MIN_VERCODE_LENGTH) {
            AppUtil.showDlg(this, getString(R.string.xd_forgetpassword_verifycodetooshort));
            return;
        }
        // Both listeners close this dialog as their first step, so it ends on success and on error
        // alike.
        AppUtil.showWaitDialog(this);
        TPhoneService.newInstance(TAG).checkVercode(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                AppUtil.closeWaitDialog();
                // A null response closes the wait dialog but leaves the screen open with no
                // message.
                if (isFinishing() || response == null) return;
                // Stores the trimmed code, the same value sent in the request, on the login data
                // that goes back to the caller.
                mAutoLogin.setVerCode(verCode.trim());
                // The member is no longer waiting for verification: its info is read again.
                MyInfoManager.getInstance(getApplicationContext()).reload(getApplicationContext(), null, TAG);
                Intent data = new Intent();
                data.putExtra("INTENT_KEY_AUTOLOGIN", mAutoLogin);
                setResult(RESULT_OK, data);
                finish();
            }
        }, new ToastErrorListener(this) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                AppUtil.closeWaitDialog();
                // No dialog is shown over an activity that is already finishing.
                if (isFinishing()) return false;
                // The parent's handling comes first. The generic error dialog appears only when it
                // returns false, and true is returned either way.
                if (!super.handleErrorResponse(error)) {
                    AppUtil.showSimpleErrorDialog(RegisterVerifyActivity.this, error);
                }
                return true;
            }
        }, mAutoLogin.getLoginEmailPhone(), verCode.trim(), mAutoLogin.getLoginUsername(), mAutoLogin.getDisplayUid());
    }

    @Override
    public void onBackPressed() {
        // When exit is not allowed, back is swallowed: no result is set and the superclass is not
        // called, so the screen stays open.
        if (shouldAllowToExit) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
