/*
 * Checks password strength through the server API and reports pass or fail, with a feedback
 * message, to a Callback. Also sets a field hint and prefixes warning emoji to error text.
 */
package soldelia.forum.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.VolleyError;

import soldelia.forum.app.R;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.PasswordCheckPassedListener;

public class NWPasswordChecker
{
    public interface Callback
    {
        void onCheckResult(boolean passed, String feedback);
    }

    public static final String EMOJI_YELLOW_WARNING = String.format("%s%s", AppUtil.getEmojiByUnicode(0x26A0), AppUtil.getEmojiByUnicode(0xFE0F));

    public static final int API_PASSWORD_CHECK_DELAY_TIME = 300;

    /**
     * A null ctx or callback only logs and never calls back. An empty password calls back false
     * with the localized enter-password prompt and sends no request. Otherwise the request gets
     * the string from AppUtil.shuffleStr, while PasswordCheckPassedListener gets the raw password
     * and the callback for the success path.
     */
    public static void check(final Context ctx, final String password, final Callback callback)
    {
        if (ctx == null || callback == null) {
            Log.e("NWPasswordChecker", "invalid input param");
            return;
        }
        if (ctx == null || TextUtils.isEmpty(password))
        {
            if (callback != null)
            {
                callback.onCheckResult(false, ctx.getString(R.string.xd_login_pleaseEnterPassword));
            }
            return;
        }
        String tempPass = AppUtil.shuffleStr(
            TUtil.Null2Str(
                password
            )
        );
        TPhoneService.newInstance(ctx).memberCheckPasswordStrength(
            new PasswordCheckPassedListener(password, callback),
            new ToastErrorListener(ctx)
            {
                // 密碼強度 check 失敗時，顯示錯誤用
                @Override
                public boolean handleErrorResponse(VolleyError error)
                {
                    // On failure it shows the base toast, then calls back false with the Volley
                    // error message as the feedback.
                    super.handleErrorResponse(error);
                    String errorMessage = VolleyErrorHelper.getMessage(error, ctx);
                    int tempDelayTime = API_PASSWORD_CHECK_DELAY_TIME;
                    TUtil.logError("NWPasswordChecker", String.format("memberCheckPasswordStrength FAILED! [%s]", errorMessage));
                    if (callback != null)
                    {
                        callback.onCheckResult(false, errorMessage);
                    }
                    return true;
                }
            },
            TUtil.Null2Str(tempPass)
        );
    }

    public static void initPlaceholderPasswordHint(Context ctx, EditText etPassword, String curHint)
    {
        // Leaves the existing hint unchanged when curHint is empty.
        if (ctx == null || TextUtils.isEmpty(curHint))
        {
            return;
        }
        etPassword.setHint(curHint);
    }

    public static String getWarningSignMessage(String errorMsg)
    {
        // Example: "Too short" becomes EMOJI_YELLOW_WARNING, a space, then "Too short"; null or
        // empty input is returned unchanged.
        if (!TextUtils.isEmpty(errorMsg))
        {
            errorMsg = String.format("%s %s", EMOJI_YELLOW_WARNING, TUtil.Null2Str(errorMsg));
        }
        return errorMsg;
    }

}
