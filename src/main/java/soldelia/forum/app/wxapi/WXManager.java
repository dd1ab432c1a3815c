/*
 * Wraps the WeChat SDK for sharing: it caches one IWXAPI and a private SharedPreferences file with
 * its editor in static fields, all created lazily on first use. Flags in those preferences say
 * whether the next share should answer a pending WeChat request (with its stored transaction)
 * instead of starting a new one. shareToWXHelper's overloads all funnel into the nine-argument
 * version, which checks WeChat is installed, builds a WXMediaMessage from ext JSON, a URL or text,
 * attaches a thumbnail and sends it. A failed send is retried once with the thumbnail bytes
 * removed, and the attachment flags are cleared afterwards.
 */
package soldelia.forum.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.WXShare;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;

/**
 * The WeChat's API Manager<br/>
 */
public class WXManager {
    /**
     * Lowest value of getWXAppSupportAPI() at which shareToWXHelper allows sharing to the
     * timeline; below it the chat session is used.
     */
    public static final int WXSHARETOMOMENTMINAPILEVEL = 553779201;

    /**
     * Shared SDK handle, set by getIWXAPI; stays null while creation fails, so each later call
     * tries again.
     */
    public static IWXAPI api = null;
    /**
     * Preference file and key names are uppercased at class load, so stored keys read e.g.
     * "WXPREF" and "ISATTACHMENTTOWX".
     */
    public static final String WXSHAREDPREFERENCE = "WXPref".toUpperCase();
    public static final String WXSHAREDPREFERENCEISATTACHMENTKEY = "isAttachmentToWX".toUpperCase();
    public static final String WXSHAREPREFERENCETRANSACTIONKEY = "wxTransaction".toUpperCase();

    /**
     * Cached once per process; every accessor below reuses these instead of fetching the
     * preferences again.
     */
    public static SharedPreferences WXAttachmentPreference = null;
    public static SharedPreferences.Editor WXAttachmentPreferenceEditor = null;

    /**
     * Lazily creates the API and registers the app id only when creation succeeded; exceptions and
     * errors are logged and yield null.
     */
    public static IWXAPI getIWXAPI(Context iCtx) {
        if (api == null) {
            try {
                api = WXAPIFactory.createWXAPI(iCtx, "YOUR_WECHAT_APP_ID", false);
            } catch (Exception e) {
                TUtil.printException(e);
                api = null;
            } catch (Error e) {
                TUtil.printError(e);
                api = null;
            }

            if (api != null)
                api.registerApp("YOUR_WECHAT_APP_ID");
        }

        return api;
    }

    /**
     * A null context yields null only before the first successful call; once cached, the context
     * argument is ignored.
     */
    public static SharedPreferences getWXAttachmentSharedPreference(Context iCtx) {
        if (WXAttachmentPreference == null) {
            if (iCtx == null)
                return null;
            WXAttachmentPreference = iCtx.getSharedPreferences(WXSHAREDPREFERENCE, Context.MODE_PRIVATE);
        }
        return WXAttachmentPreference;
    }
    /**
     * One editor is shared by all setters and removers below; each of them commits right away,
     * writing synchronously.
     */
    public static SharedPreferences.Editor getWXAttachmentSharedPreferenceEditor(Context iCtx) {
        if (WXAttachmentPreferenceEditor == null) {
            if (getWXAttachmentSharedPreference(iCtx) != null)
                WXAttachmentPreferenceEditor = getWXAttachmentSharedPreference(iCtx).edit();
        }
        return WXAttachmentPreferenceEditor;
    }

    /**
     * Defaults to false when the preferences are unavailable or the flag was never set.
     */
    public static boolean isWXAttachment(Context iCtx) {
        if (getWXAttachmentSharedPreference(iCtx) == null)
            return false;
        return getWXAttachmentSharedPreference(iCtx).getBoolean(WXSHAREDPREFERENCEISATTACHMENTKEY, false);
    }
    public static void setIsWXAttachment(Context iCtx, boolean iIsAttachment) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).putBoolean(WXSHAREDPREFERENCEISATTACHMENTKEY, iIsAttachment);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }
    public static void removeIsWXAttachment(Context iCtx) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).remove(WXSHAREDPREFERENCEISATTACHMENTKEY);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }

    /**
     * Returns an empty string when there are no preferences or no stored transaction.
     */
    public static String getWXTransaction(Context iCtx) {
        if (getWXAttachmentSharedPreference(iCtx) == null)
            return "";
        return getWXAttachmentSharedPreference(iCtx).getString(WXSHAREPREFERENCETRANSACTIONKEY, "");
    }

    public static void setWXTransaction(Context iCtx, String iTransaction) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).putString(WXSHAREPREFERENCETRANSACTIONKEY, iTransaction);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }
    public static void removeWXTransaction(Context iCtx) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).remove(WXSHAREPREFERENCETRANSACTIONKEY);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }

    public static boolean isAttachmentKill(Context iCtx) {
        if (getWXAttachmentSharedPreference(iCtx) == null)
            return false;
        return getWXAttachmentSharedPreference(iCtx).getBoolean(IConstant.WXSHAREPREFERENCEISATTACHMENTKILLKEY, false);
    }
    public static void setIsAttachmentKill(Context iCtx, boolean iKill) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).putBoolean(IConstant.WXSHAREPREFERENCEISATTACHMENTKILLKEY, iKill);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }
    public static void removeIsAttachmentKill(Context iCtx) {
        if (getWXAttachmentSharedPreferenceEditor(iCtx) != null) {
            getWXAttachmentSharedPreferenceEditor(iCtx).remove(IConstant.WXSHAREPREFERENCEISATTACHMENTKILLKEY);
            getWXAttachmentSharedPreferenceEditor(iCtx).commit();
        }
    }

    /**
     * Read-and-clear: the first call returns the stored flag and removes it, so an immediate
     * second call returns false.
     */
    public static boolean consumeIsAttachmentKill(Context iCtx) {
        boolean kill = isAttachmentKill(iCtx);
        removeIsAttachmentKill(iCtx);
        return kill;
    }

    /**
     * Check if WeChat is installed; if not, offers to open its store page.
     * @param iCtx
     * @return
     */
    public static boolean isWeChatInstalled(final Activity iCtx) {
        // With no activity, no dialog can be shown, so WeChat is reported as not installed.
        if (iCtx == null)
            return false;
        // Treats a missing API the same as WeChat not being installed; the dialog is shown and
        // false returned, and callers stop the share.
        if (getIWXAPI(iCtx) == null || !getIWXAPI(iCtx).isWXAppInstalled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(iCtx);
            builder.setMessage(iCtx.getString(R.string.xd_share_install, iCtx.getString(R.string.xd_share_wechat)));
            builder.setPositiveButton(R.string.xd_share_toStore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens WeChat's app store page in the in-app browser
                    // through NaviManager.
                    NaviManager.viewInAppBrowser(iCtx, "https://play.google.com/store/apps/details?id=com.tencent.mm");
                }
            });
            builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        } else
            return true;
    }

    /**
     *
     * @param activity
     * @param msg
     * @param ext
     * @return The given WXMediaMessage with its media object set.
     */
    public static WXMediaMessage makeMsgdataByExtInfo(Activity activity, WXMediaMessage msg, String ext) {
        // Finds WeChat's versionCode by scanning the installed packages for its package name;
        // wxVersion stays -1 when it is absent, which selects the JSON path below.
        PackageManager pkgMan = activity.getPackageManager();
        List<PackageInfo> infos = pkgMan.getInstalledPackages(0);
        int wxVersion = -1;
        for (int i = 0; i < infos.size(); i++) {
            PackageInfo info = infos.get(i);
            if ("com.tencent.mm".equals(info.packageName)) {
                wxVersion = info.versionCode;
                break;
            }
        }

        // WeChat version code 661 and above: share the decoded deep link as a webpage
        if (wxVersion >= 661) {
            WXWebpageObject webpage;
            try {
                // Parses ext into a WXShare and URL-decodes its deep link as UTF-8, e.g. "a%2Fb"
                // becomes "a/b". Only the encoding exception is caught here; a parse failure or
                // null field throws to the caller, whose own catch in shareToWXHelper logs it.
                String url = URLDecoder.decode((new Gson()).fromJson(ext, WXShare.class).getParam().getDeep_linking_url(), "UTF-8");
                webpage = new WXWebpageObject();
                webpage.webpageUrl = TUtil.Null2Str(url);
                msg.mediaObject = webpage;
                TUtil.printMessage("Share to WeChat Json (By Url): "+TUtil.Null2Str(url));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // For older WeChat versions the raw JSON rides in extInfo, which WXEntryActivity.onReq
            // parses back into a WXShare when the message is opened.
            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.extInfo = TUtil.Null2Str(ext);
            msg.mediaObject = appdata;
            TUtil.printMessage("Share to WeChat Json (By Json): "+TUtil.Null2Str(ext));
        }

        return msg;
    }

    /**
     * Registers through a fresh API instance; it does not fill the cached api field.
     */
    public static void registerAppWithWeChat(Context iCtx) {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(iCtx, "YOUR_WECHAT_APP_ID", false);
            if (api != null) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            TUtil.printException(e);
        } catch (Error e) {
            TUtil.printError(e);
        }
    }

    public static void shareToWXHelper(Activity iActivity, String iExt, String iTitle, String iDesc, Bitmap iThumbImage) {
        // Shares ext JSON with the default thumbnail enabled, to the chat session.
        shareToWXHelper(iActivity, iExt, iTitle, iDesc, iThumbImage, true);
    }

    public static void shareWebpageUrlToWXHelper(Activity iActivity, String iUrl, String iTitle, String iDesc,
                                                 Bitmap iThumbImage, boolean scene) {
        // Ext is empty, so the URL branch builds a webpage object; the default thumbnail is used
        // when no bitmap is given.
        shareToWXHelper(iActivity, "", iUrl, "", iTitle, iDesc, iThumbImage, true, scene);
    }

    public static void shareTextOnlyToWXHelper(Activity iActivity, String iText, String iTitle, String iDesc,
                                                Bitmap iThumbImage, boolean scene) {
        // Ext and URL are empty, so a text object is sent; no default thumbnail is added.
        shareToWXHelper(iActivity, "", "", iText, iTitle, iDesc, iThumbImage, false, scene);
    }

    public static void shareToWXHelper(Activity iActivity, String iExt, String iTitle, String iDesc,
                                      Bitmap iThumbImage, boolean isUseDefaultThumb) {
        // Scene false always targets the chat session.
        shareToWXHelper(iActivity, iExt, "", "", iTitle, iDesc, iThumbImage, isUseDefaultThumb, false);
    }

    /**
     * Builds and sends the message; scene true asks for the timeline, false for a chat session.
     */
    public static void shareToWXHelper(Activity iActivity, String iExt, String iUrl, String iText, String iTitle, String iDesc,
                                      Bitmap iThumbImage, boolean isUseDefaultThumb, boolean scene) {
        if (iActivity == null)
            return;

        // Check if WeChat is installed
        if (!WXManager.isWeChatInstalled(iActivity)) return;

        // Check WeChat API
        if (WXManager.getIWXAPI(iActivity) != null) {
            try {
                // The installed WeChat's supported API level decides whether the timeline may be
                // used; below WXSHARETOMOMENTMINAPILEVEL the scene falls back to the chat session.
                int wxSdkVersion = WXManager.getIWXAPI(iActivity).getWXAppSupportAPI();
                if (wxSdkVersion < WXManager.WXSHARETOMOMENTMINAPILEVEL)
                    scene = false;

                WXMediaMessage msg = new WXMediaMessage();
                msg.title = TUtil.Null2Str(iTitle);
                msg.description = TUtil.Null2Str(iDesc);

                if (TUtil.Null2Str(iExt).length() > 0) {
                    WXManager.makeMsgdataByExtInfo(iActivity, msg, iExt);
                } else if (TUtil.Null2Str(iUrl).length() > 0) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = TUtil.Null2Str(iUrl);
                    msg.mediaObject = webpage;
                    TUtil.printMessage("Share to WeChat Url: "+TUtil.Null2Str(iUrl));
                } else {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = TUtil.Null2Str(iText);
                    msg.mediaObject = textObj;
                    TUtil.printMessage("Share to WeChat Text: "+TUtil.Null2Str(iText));
                }

                TUtil.printMessage("Share to WeChat thumbImage is null? "+(iThumbImage == null));
                // A given bitmap wins; otherwise, when isUseDefaultThumb is set, the app icon is
                // drawn on a white background and used; otherwise the message has no thumbnail.
                if (iThumbImage != null) {
                    msg.setThumbImage(iThumbImage);
                } else if (isUseDefaultThumb) {
                    Bitmap thumbizzle = BitmapFactory.decodeResource(iActivity.getResources(), AppUtil.getDefaultAppIcon());
                    thumbizzle = ImageUtil.fillBgColor(thumbizzle, iActivity.getResources().getColor(R.color.white));
                    msg.setThumbImage(thumbizzle);
                }

                // In attachment mode the message answers a pending WeChat request: the stored
                // transaction is echoed in a GetMessageFromWX response instead of a new request
                // being sent, and the activity closes on success.
                if (WXManager.isWXAttachment(iActivity)) {
                    GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
                    String transaction = WXManager.getWXTransaction(iActivity);
                    TUtil.printMessage("Response Transaction --> " + transaction);
                    resp.transaction = transaction;
                    resp.message = msg;
                    boolean status = WXManager.getIWXAPI(iActivity).sendResp(resp);
                    if (status) {
                        TUtil.printMessage("Send WeChat initial status true");
                        iActivity.finish();
                        iActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        TUtil.printMessage("Send WeChat initial status false");
                        // The retry clears thumbData, which setThumbImage filled, and sends the
                        // same message again; a second failure shows the failure dialog.
                        msg.thumbData = null;
                        resp.message = msg;
                        status = WXManager.getIWXAPI(iActivity).sendResp(resp);
                        if (status) {
                            TUtil.printMessage("Send WeChat second status true");
                            iActivity.finish();
                            iActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            TUtil.printMessage("Send WeChat second status false");
                            AppUtil.showDlg(iActivity, iActivity.getString(R.string.xd_share_wechat_fail));
                        }
                    }
                } else {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A millisecond timestamp gives each request its own transaction, which comes
                    // back in resp.transaction in WXEntryActivity.onResp.
                    req.transaction = "appdata"+System.currentTimeMillis();
                    req.message = msg;
                    // True selects the timeline scene and false the chat session scene.
                    req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    boolean status = WXManager.getIWXAPI(iActivity).sendReq(req);
                    TUtil.printMessage("Send WeChat initial status "+status);
                    // As in the attachment path, a failed send is retried once without thumbData
                    // before the failure dialog is shown.
                    if (!status) {
                        msg.thumbData = null;
                        req.message = msg;
                        status = WXManager.getIWXAPI(iActivity).sendReq(req);
                        TUtil.printMessage("Send WeChat second status "+status);
                        if (!status) {
                            AppUtil.showDlg(iActivity, iActivity.getString(R.string.xd_share_wechat_fail));
                        }
                    }

                }
                // Clearing both keys after either path makes attachment mode last for one share
                // whatever the send status; if an exception is thrown earlier, these lines are
                // skipped and the keys stay set.
                WXManager.removeIsWXAttachment(iActivity);
                WXManager.removeWXTransaction(iActivity);
            } catch (Exception e) {
                TUtil.printException(e);
            } catch (Error e) {
                TUtil.printError(e);
            }
        } else {
            AppUtil.showDlg(iActivity, iActivity.getString(R.string.xd_share_wechat_fail));
        }
    }

}
