/*
 * Receives callbacks from the WeChat SDK and turns them into app navigation or user feedback.
 * onCreate and onNewIntent both hand the launching intent to handleWXIntent, which passes it to
 * the shared IWXAPI from WXManager so the SDK calls back onReq or onResp on this activity. A
 * show-message request is parsed from the JSON in the message's extInfo into a WXShare, and its
 * deep link and action are forwarded to ContentActivity. A response shows a toast describing the
 * outcome. Both of those paths finish this activity with a fade transition.
 */
package soldelia.forum.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.WXParam;
import soldelia.forum.dto.WXShare;
import soldelia.forum.util.TUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //--------- Initial APP Related ---------//
    public final void handleWXIntent(Intent iIntent) {
        // getIWXAPI creates and registers the API on first use and returns null if that failed, in
        // which case the intent is ignored. Errors as well as Exceptions are caught so an SDK
        // failure only gets logged.
        if (WXManager.getIWXAPI(this) != null) {
            try {
                WXManager.getIWXAPI(this).handleIntent(iIntent, this);
                TUtil.printMessage("WXEntryActivity handleWXIntent finished.");
            } catch (Exception e) {
                TUtil.printException(e);
            } catch (Error e) {
                TUtil.printError(e);
            }
        }
    }

    //--------- System Related ---------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView; the splash layout is shown while the intent is dispatched.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        TUtil.printMessage("WXEntryActivity onCreate");
        handleWXIntent(getIntent());
    }

    /**
     * When this activity instance is reused, the new intent arrives here, and getIntent() would
     * still return the old one, so the parameter is the one dispatched.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TUtil.printMessage("WXEntryActivity onNewIntent");
        handleWXIntent(intent);
    }

    //--------- IWXAPIEventHandler ---------//
    @Override
    public void onReq(BaseReq req) {
        // The SDK may hand over a null request; nothing is done then.
        if (req == null)
            return;

        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // The cast is sound because the type check above guarantees a show-message request.
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            String json = null;
            WXShare params = null;
            Gson gson = new Gson();
            // Only a WXAppExtendObject carries extInfo; any other media type leaves params null
            // and the defaults below apply.
            if (showReq.message != null
                    && showReq.message.mediaObject != null
                    && showReq.message.mediaObject instanceof WXAppExtendObject) {
                json = ((WXAppExtendObject) showReq.message.mediaObject).extInfo;
                // Gson returns null for null or empty JSON, which the null check below covers.
                params = gson.fromJson(json, WXShare.class);
            }
            // Empty WXShare and WXParam objects keep the getter calls below from failing when the
            // message carried no usable payload.
            if (params == null)
                params = new WXShare();

            WXParam param = params.getParam();
            if (param == null)
                param = new WXParam();
            String action = params.getAction();

            Intent intent = new Intent(this, ContentActivity.class);
            // Extra keys are uppercased, so ContentActivity must read them as "DEEP_LINKING_URL",
            // "WXSHAREACTION" and "WXREENTRY".
            intent.putExtra("deep_linking_url".toUpperCase(), TUtil.Null2Str(param.getDeep_linking_url()).trim());
            intent.putExtra("WXShareAction".toUpperCase(), params.getAction());
            intent.putExtra("WXReentry".toUpperCase(), true);
            // If ContentActivity is already in the task, the activities above it are cleared and
            // it receives the intent in onNewIntent instead of being created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // This entry activity only relays, so it closes once the target is started.
            finish();
            TUtil.printMessage("WXEntryActivity onReq details.");
        } else if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            TUtil.printMessage("onReq(): COMMAND_GETMESSAGE_FROM_WX");
        }

        TUtil.printMessage("WXEntryActivity onReq type: "+req.getType());
    }

    /**
     * Maps the SDK's errCode to a message resource: success, cancel and auth denied get their own
     * text, while ERR_UNSUPPORT and any other code share the "unknown" text.
     */
    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        boolean isAddTransaction = false;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.xd_share_sendSuccess;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.xd_share_sendCancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.xd_share_sendDeny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.xd_share_sendUnknown;
                break;
            default:
                result = R.string.xd_share_sendUnknown;
                break;
        }

        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            isAddTransaction = TUtil.Null2Str(resp.transaction).length() > 0;
        }

        // The int overload of makeText treats result as a string resource id.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        TUtil.printMessage("WXEntryActivity onResp type: "+resp.getType()+" transaction: "+resp.transaction);
        // The transition override follows finish() so the exit uses a fade instead of the default
        // animation.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
