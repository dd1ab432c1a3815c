/*
 * Builds and dispatches share actions for a post, forum or plain URL to the clipboard, the system
 * chooser, a QR code screen, a screenshot, Facebook, Line, WeChat and WhatsApp. setShareDataObj
 * must run first: it copies the chosen data object into the public mShare* fields and the group
 * and forum ids and names, which the share methods then read. Most share methods store a
 * destination-tagged URL back in mShareUrl, sometimes swap it for a short link from
 * BranchIOHelper, and hand it to a platform helper. Each share method that gets that far then
 * calls logging, which reports the click to the GA and Fabric helpers.
 */
package soldelia.forum.app.sns;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.R;
import soldelia.forum.app.ScreenCapShareFragment;
import soldelia.forum.app.wxapi.WXManager;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.WXParam;
import soldelia.forum.dto.WXShare;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.BranchIOHelper;
import soldelia.forum.util.CreateScreenShotTask;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.TUtil;
import soldelia.ui.VolleyImageView;

import unnamed.ForumHelper;

/**
 * Holds the share state for one host Activity and the data most recently passed to
 * setShareDataObj; the fields are public and the share methods overwrite several of them.
 */
public class SocialShareTool {

    /**
     * Appends a fixed UTM suffix chosen by comparing share_ga_type with eight localized
     * destination strings, first match wins. For example, with the copyLink string, "...?id=5"
     * becomes "...?id=5&utm_campaign=android&utm_medium=share&utm_source=copy". The suffix starts
     * with '&', so it joins an existing query. A null type, or one matching none of the strings,
     * returns url unchanged; a null Context returns an empty string.
     */
    public static String addUtmParam_toUrl (Context ctx, String url, String share_ga_type) {
        if (null == ctx) return "";
        if (null != share_ga_type) {
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_wechatShareMoment))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"wechat_moments";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_wechatShareNormal))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"wechat";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_facebookShare))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"facebook";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_copyLink))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"copy";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_whatsappShare))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"whatsapp";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_lineShare))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"line";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_screenshotShare))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"screenshot";
            } else
            if (share_ga_type.equals(ctx.getString(R.string.xd_share_qrCodeShare))) {
                url = url + "&utm_campaign=android&utm_medium=share&utm_source="+"qrcode";
            }
        }
        return url;
    }

    /**
     * Passes the title and URL to FacebookHelper in a Bundle tagged title_and_url; the instance
     * method shareToFacebook() calls this after rewriting mShareUrl.
     */
    public static void shareToFacebook( Activity activity, String shareUrl, String shareTitle) {
        Bundle params = new Bundle();
        params.putString("keyShareType", "title_and_url");
        params.putString("title", shareTitle);
        params.putString("url", shareUrl);
        FacebookHelper.shareToFacebook(activity, params);
    }
    /**
     * Group and forum ids and names copied from mShareNavigation by setShareDataObj and passed to
     * the short-link requests; they keep their old values when new data has no navigation.
     */
    public String fid = null;
    public String gid = null;
    public String gidName = null;
    public String fidName = null;
    /**
     * Member group title and registration date, refreshed from MemberManager on each accepted
     * setShareDataObj call and sent with every short-link request.
     */
    public String user_level = "";
    public String reg_month = "";
    /**
     * Crop height handed to CreateScreenShotTask by shareScreenshot; it stays 0 unless the setter
     * changes it.
     */
    public int screencap_shouldCropHeight = 0;

    // Member variables
    public Activity mActivity;

    /**
     * Weak reference to the last screenshot task started by shareScreenshot.
     */
    public WeakReference<CreateScreenShotTask> mCreateScreenShotTaskRef;

    /**
     * View captured by shareScreenshot; while it is null, no capture task is started.
     */
    public View screenshotView;

    /**
     * The Activity supplies strings, system services and the context for launching every share
     * target.
     */
    public SocialShareTool(Activity a) {
        mActivity = a;
    }

    /**
     * Tags the current mShareUrl for one destination without changing the field; callers assign
     * the result back themselves.
     */
    public String addUtmParam_toUrl (String ga_type) {
        return addUtmParam_toUrl(mActivity, mShareUrl, ga_type);
    }

    /**
     * Stores the copy-tagged URL back in mShareUrl and puts it on the clipboard, labelled with the
     * app's English name. The toast appears only after the clip is set, but the click is logged
     * even when no clipboard service is returned.
     */
    public void copyLink () {
        String ga_type = mActivity.getString(R.string.xd_share_copyLink);
        mShareUrl = addUtmParam_toUrl(ga_type);
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(mActivity.getString(R.string.appNameEng), mShareUrl);
            if (clip != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mActivity, mActivity.getString(R.string.xd_share_clipboardDone), Toast.LENGTH_SHORT).show();
            }
        }

        logging(ga_type, "clipboard");
    }

    /**
     * Shares through the system chooser without UTM tagging. EXTRA_TEXT is the title, a newline,
     * the URL, a blank line, the footer string and a fixed site link; the subject is the title
     * alone.
     */
    public void generalShare() {
        String ga_type = mActivity.getString(R.string.xd_share_shareToIntent);
        String b = "\n\n";
        String c = mActivity.getString(R.string.xd_share_contentFooter);
        String d = "\nhttp://www.forum.example/apps/forum";
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mShareTitle + '\n' + mShareUrl + b + c + d);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
        if (null != mActivity) {
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.xd_share_shareToIntent)));
            // Custom enter and exit animations for the chooser transition.
            mActivity.overridePendingTransition(R.anim.appear_from_middle
                    , R.anim.disappear_from_middle);
        }

        logging(ga_type, "other");
    }

    public int getScreencap_shouldCropHeight() {
        return screencap_shouldCropHeight;
    }

    public View getScreenshotView() {
        return screenshotView;
    }

    public SNS.ShareDataForPost    mShareDataForPost;
    public SNS.ShareDataForFid     mShareDataForFid;
    public SNS.ShareDataForURL    mShareDataForURL;

    /**
     * Records one share click: it writes a debug log line and sends the style suffix to the GA
     * helper. When both a share type and navigation are set, it also reports a Fabric share event
     * with content name, category, id, destination label and group and forum info.
     */
    public final void logging(String ga_type, String mKey_StatType) {

        TUtil.logError("SNS", String.format("clicked on item [%s], ga_type[%s], mShareStyle[%s], mShareUrl:>%s",
                ga_type,
                mKey_StatType,
                mShareStyle,
                mShareUrl));

        // Fabric
        String style = null;
        // The style goes to the GA helper as a ready "&style=X" suffix, or as an empty string when
        // no style is set.
        if (null != mShareStyle) {
            style = String.format("&style=%s", mShareStyle);
        } else style = "";

        GAHelper.log_click_on_share_to_event(mActivity, mKey_StatType, style);

        if (null != mActivity) {
            if (null != mShareType &&
                    null != mShareNavigation) {
                String id = null;
                String id_name = null;
                String fid = null;
                String fid_name = null;
                // Group info and forum info are each built only when both the id and the name
                // exist; otherwise that value stays null in the Fabric event.
                if (null != mShareNavigation.getGroup())
                    id = mShareNavigation.getGroup().getGid();
                if (null != mShareNavigation.getGroup())
                    id_name = mShareNavigation.getGroup().getName();
                if (null != mShareNavigation.getForum())
                    fid = mShareNavigation.getForum().getFid();
                if (null != mShareNavigation.getForum())
                    fid_name = mShareNavigation.getForum().getName();

                String groupInfo = null;
                String forumInfo = null;
                if (null != id && null != id_name)
                    groupInfo = ForumHelper.concatStrings(id, id_name);
                if (null != fid && null != fid_name)
                    forumInfo = ForumHelper.concatStrings(fid, fid_name);

                String shareCategory = null,
                        shareFid = null,
                        shareName = null;
                // fid shares report category fid with the forum id, and prefer the forum name from
                // mShareDataForFid over mShareTitle, which the Line and WhatsApp paths may have
                // rewritten. Post shares report category thread with the thread id. Any other type
                // leaves all three values null.
                if (mShareType.equalsIgnoreCase("fid")) {
                    shareCategory = "fid";
                    shareName = mShareTitle;
                    shareFid = mShareFid;
                    if (null != mShareDataForFid) {
                        shareName = mShareDataForFid.getFidName();
                    }
                } else if (mShareType.equalsIgnoreCase("post")) {
                    shareCategory = "thread";
                    shareName = mShareTitle;
                    shareFid = mShareTid;
                }

                String destination = null;
                // Turns the stat key into a readable destination label; a key not listed leaves
                // destination null.
                switch (mKey_StatType) {
                    case "line":
                        destination = "Line";
                        break;
                    case "whatsapp":
                        destination = "Whatsapp";
                        break;
                    case "facebook":
                        destination = "Facebook";
                        break;
                    case "wechat":
                        destination = "WeChat";
                        break;
                    case "wechat_moments":
                        destination = "WeChat Moment";
                        break;
                    case "qrcode":
                        destination = "QR Code";
                        break;
                    case "screenshot":
                        destination = "QR Screenshot";
                        break;
                    case "clipboard":
                        destination = "Clipboard";
                        break;
                    case "other":
                        destination = "Other";
                        break;
                } // [END] switch(mKey_StatType)

                FabricHelper.logShare(mActivity, shareName, shareCategory, shareFid, destination, groupInfo, forumInfo);
            } // [END] if (null != mShareType && null != mShareNavigation) {
        } // [END] if (null != mActivity) {
    }

    /**
     * Builds the deep-linking payload from the current mShareUrl, tagged with the app version;
     * returns null while mShareUrl is null.
     */
    public final WXShare makeWXShare() {
        WXShare shareObj = null;
        if (null != mShareUrl)
            shareObj = new WXShare(IConstant.APP_VERSION, "deep_linking", new WXParam(mShareUrl));
        return shareObj;
    }

    /**
     * Listener given to each CreateScreenShotTask; set it before calling shareScreenshot.
     */
    public CreateScreenShotTask.ScreenShotListener screenShotListener;
    public void setScreenShotListener(CreateScreenShotTask.ScreenShotListener screenShotListener) {
        this.screenShotListener = screenShotListener;
    }

    public void setScreencap_shouldCropHeight(int screencap_shouldCropHeight) {
        this.screencap_shouldCropHeight = screencap_shouldCropHeight;
    }

    public void setScreenshotView(View v) {
        this.screenshotView = v;
    }

    public String mShareFid, mShareDescription, mShareUrl, mShareTid, mShareTitle, mShareThumbUrl, mShareType, mShareStyle;
    public TNavigation mShareNavigation;
    /**
     * Accepts three type and class pairs, post, fid and url, with the type matched
     * case-insensitively. A null object returns right after the JSON log line, before any field
     * changes. mShareType is set even when the type and the class do not match, and then the other
     * fields keep their old values. Fields a type does not cover, such as mShareTid for fid data,
     * are not cleared.
     */
    public void setShareDataObj(String type, Object dataObj) {
        TUtil.log("SociaShare", String.format("setShareDataObj(%s) data: %s", type, GsonHelper.getGson().toJson(dataObj)));
        if (null == dataObj) return;

        mShareType = type;

        if (type.equalsIgnoreCase("post") && dataObj instanceof SNS.ShareDataForPost) {
            mShareDataForPost = (SNS.ShareDataForPost) dataObj;
            mShareTitle = mShareDataForPost.getTitle();
            mShareDescription = mShareDataForPost.getDescription();
            mShareUrl = mShareDataForPost.getUrl();
            mShareThumbUrl = mShareDataForPost.getThumbUrl();
            mShareTid = mShareDataForPost.getTid();
            mShareNavigation = mShareDataForPost.getNavigation();
            mShareStyle = mShareDataForPost.getStyle();
        } else if (type.equalsIgnoreCase("fid") && dataObj instanceof SNS.ShareDataForFid) {
            mShareDataForFid = (SNS.ShareDataForFid) dataObj;
            mShareFid = mShareDataForFid.getFid();
            mShareTitle = mShareDataForFid.getFidName();
            mShareUrl = mShareDataForFid.getUrl();
            mShareNavigation = mShareDataForFid.getNavigation();
        } else if (type.equalsIgnoreCase("url") && dataObj instanceof SNS.ShareDataForURL) {
            mShareDataForURL = (SNS.ShareDataForURL) dataObj;
            mShareTitle = mShareDataForURL.getTitle();
            mShareDescription = mShareDataForURL.getDesc();
            mShareUrl = mShareDataForURL.getUrl();
            mShareThumbUrl = mShareDataForURL.getThumbUrl();
            // URL shares carry no navigation, so the gid and fid fields keep their earlier values
            // and logging does not send the Fabric event.
            mShareNavigation = null;
        }

        if (null != mShareNavigation) {
            // A missing group or forum sets both the matching id and name to null.
            gid = null != mShareNavigation.getGroup() ? mShareNavigation.getGroup().getGid() : null;
            gidName = null != mShareNavigation.getGroup() ? mShareNavigation.getGroup().getName() : null;
            fid = null != mShareNavigation.getForum() ? mShareNavigation.getForum().getFid() : null;
            fidName = null != mShareNavigation.getForum() ? mShareNavigation.getForum().getName() : null;
        }

        user_level = MemberManager.memberGroupTitle();
        reg_month = MemberManager.memberRegDate();
    }

    // share via qr code
    public void shareByQRcode() {
        // Tags the URL for QR, stores it and opens the QR share screen with it.
        String ga_type = mActivity.getString(R.string.xd_share_qrCodeShare);
        mShareUrl = addUtmParam_toUrl(ga_type);
        NaviManager.viewQRCodeShare(mActivity, mShareUrl);

        logging(ga_type, "qrcode");
    }

    // share screenshot
    public void shareScreenshot() {

        String ga_type = mActivity.getString(R.string.xd_share_screenshotShare);

        // Without read-storage permission, the method returns before tagging the URL or logging
        // the click.
        if (!PermissionManager.getInstance(mActivity).checkPermission_READ_STORAGE(mActivity, true)) {
            return;
        }
        mShareUrl = addUtmParam_toUrl(ga_type);

        if (null != mActivity) {
            // The ScreenCapShareFragment is shown only when the host is a ContentActivity; it gets
            // the navigation of mShareDataForPost whenever post data has been set, even if the
            // current share type is different.
            if (mActivity instanceof ContentActivity) {
                String ga_label = mActivity.getResources().getString(R.string.xd_ga_postList_share);
                ScreenCapShareFragment sc_fragment = ScreenCapShareFragment.newInstance(ga_label, (null != mShareDataForPost) ? mShareDataForPost.getNavigation() : null);
                sc_fragment.show(((ContentActivity)mActivity).getSupportFragmentManager(), ScreenCapShareFragment.class.getSimpleName());
            }
        }

        // The capture runs apart from the fragment and needs screenshotView. It receives the
        // thread id, title, tagged URL, listener and crop height.
        if(null != getScreenshotView()) {
            mCreateScreenShotTaskRef = new WeakReference<>(new CreateScreenShotTask(
                    getScreenshotView(),
                    mShareTid,
                    mShareTitle,
                    mShareUrl,
                    screenShotListener,
                    false,
                    getScreencap_shouldCropHeight()));
            if (null != mCreateScreenShotTaskRef.get()) {
                mCreateScreenShotTaskRef.get().execute();
            }
        } // [END] if(null != getScreenshotView()) {

        logging(ga_type, "screenshot");
    }

    /**
     * Tags the URL for Facebook. When the short-link feature is on, the short link replaces it,
     * and a null result keeps the tagged URL.
     */
    public void shareToFacebook() {
        String ga_type = mActivity.getString(R.string.xd_share_facebookShare);
        mShareUrl = addUtmParam_toUrl(ga_type);

        if (BranchIOHelper.isFeatureOn(mActivity)) {
            String branchIOUrl = BranchIOHelper.getShortUrl(mActivity, mShareType, "Facebook", mShareFid, mShareTid, mShareTitle, mShareDescription, mShareUrl, mShareThumbUrl, gid, fid, gidName, fidName, user_level, reg_month);
            if (null != branchIOUrl) mShareUrl = branchIOUrl;
        }
        shareToFacebook(mActivity, mShareUrl, mShareTitle);
        logging(ga_type, "facebook");
    }

    public void shareToLine() {
        String ga_type = mActivity.getString(R.string.xd_share_lineShare);
        mShareUrl = addUtmParam_toUrl(ga_type);
        // For fid shares the title is rewritten with the fidDesc format before the short link is
        // built, so both the short link and the message carry it. mShareTitle keeps the rewritten
        // value for any later call on this instance.
        if (mShareType.equalsIgnoreCase("fid")) {
            mShareTitle = mActivity.getString(R.string.xd_share_fidDesc, mShareTitle);
        }
        if (BranchIOHelper.isFeatureOn(mActivity)) {
            String branchIOUrl = BranchIOHelper.getShortUrl(mActivity, mShareType, "Line", mShareFid, mShareTid, mShareTitle, mShareDescription, mShareUrl, mShareThumbUrl, gid, fid, gidName, fidName, user_level, reg_month);
            if (null != branchIOUrl) mShareUrl = branchIOUrl;
        }
        // The message is the title, a newline and the URL, sent to the Line app by its package
        // name.
        TUtil.shareToLineOrWtsApp(mActivity, "jp.naver.line.android", mShareTitle + '\n' + mShareUrl);

        logging(ga_type, "line");
        return;
    }

    /**
     * Sends the current share to WeChat. Moments get a webpage share with URL, title and
     * description; conversations get the serialized deep-link payload. With no thumbnail URL, or
     * no Activity, it shares at once with no image. Otherwise it loads the thumbnail through a
     * VolleyImageView and shares from the load callback, so the share can happen after this method
     * returns.
     */
    public final void shareToWX(boolean isShareMoment) {
        TUtil.log("share to wx@outside>>>" + mShareThumbUrl);
        String wxshare = null;
        // For fid shares the description is built from the title with the fidDesc format; other
        // types keep the description from the data object.
        if (mShareType.equalsIgnoreCase("fid")) {
            mShareDescription = mActivity.getString(R.string.xd_share_fidDesc, mShareTitle);
        }

        if (null == mActivity ||
                TUtil.Null2Str(mShareThumbUrl).length() <= 0) {
            wxshare = new Gson().toJson(makeWXShare());
            if (isShareMoment) {
                WXManager.shareWebpageUrlToWXHelper(mActivity, mShareUrl, mShareTitle, mShareDescription, null, isShareMoment);
            } else {
                WXManager.shareToWXHelper(mActivity, wxshare, mShareTitle, mShareDescription, null, false); // isShareMoment = false => share to conversation
            }
        } else { // if (null == mActivity || TUtil.Null2Str(mShareThumbUrl).length() <= 0) {
            TUtil.log("share to wx@inside >>>" + mShareThumbUrl);
            // The view is never added to a layout; it serves only to run the image load and its
            // callback.
            VolleyImageView mImageView = new VolleyImageView(mActivity);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            TUtil.log("this is thumb pic>>> " + mShareThumbUrl);
            mImageView.setImageUrl(mShareThumbUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // An immediate call with no bitmap means the image is still loading; the share
                    // goes out from the later callback.
                    if (isImmediate && null == response.getBitmap()) return;

                    // Set the proper size of this image
                    int width, height = 0;
                    Bitmap forShare = response.getBitmap();
                    // Halves the width and keeps the aspect ratio; if the half width is over 100,
                    // the longer side is set to 100. For example, 400x300 gives width 200, which
                    // is over 100, so the result is 100x75. 160x480 gives width 80 and height
                    // round(3.0*80)=240, which stays because only the width is checked.
                    if (null != forShare) {
                        try {
                            width = forShare.getWidth() / 2;
                            height = Math.round(((float) forShare.getHeight() / forShare.getWidth()) * width);
                            if (width > 100) {
                                if (forShare.getHeight() > forShare.getWidth()) {
                                    height = 100;
                                    width = Math.round(((float) forShare.getWidth() / forShare.getHeight()) * height);
                                } else {
                                    width = 100;
                                    height = Math.round(((float) forShare.getHeight() / forShare.getWidth()) * width);
                                }
                            }
                            forShare = Bitmap.createScaledBitmap(forShare, width, height, false);
                        } catch (Exception e2) {
                            TUtil.printException(e2);
                            forShare = null;
                        } catch (Error e2) {
                            TUtil.printError(e2);
                            forShare = null;
                        }

                    } // [END] if (null != forShare) {
                    // The payload is serialized inside the callback, so it uses mShareUrl as it
                    // stands when the image arrives.
                    String wxshare = new Gson().toJson(makeWXShare());
                    if (isShareMoment) {
                        WXManager.shareWebpageUrlToWXHelper(mActivity, mShareUrl, mShareTitle, mShareDescription, forShare, isShareMoment);
                    } else {
                        WXManager.shareToWXHelper(mActivity, wxshare, mShareTitle, mShareDescription, forShare, false); // isShareMoment = false => share to conversation
                    }
                } // [END] public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                @Override
                public void onErrorResponse(VolleyError error) {
                    String wxshare = new Gson().toJson(makeWXShare());
                    if (isShareMoment) {
                        WXManager.shareWebpageUrlToWXHelper(mActivity, mShareUrl, mShareTitle, mShareDescription, null, isShareMoment);
                    } else {
                        WXManager.shareToWXHelper(mActivity, wxshare, mShareTitle, mShareDescription, null, false); // isShareMoment = false => share to conversation
                    }
                }
            });
        } // [END] if (null == mActivity || TUtil.Null2Str(mShareThumbUrl).length() <= 0) {
    } // [END] public final void shareToWX(boolean isShareMoment) {

    /**
     * Returns silently when WeChat is not installed or isWXAttachment reports true. It does
     * nothing unless the support API value from the WeChat API object is at least the fixed
     * threshold, and the click is logged only past that check.
     */
    public void shareToWeChatMoment() {
        String ga_type = mActivity.getString(R.string.xd_share_wechatShareMoment);
        String url = addUtmParam_toUrl(ga_type);

        if (!WXManager.isWeChatInstalled(mActivity)) return;
        if (WXManager.isWXAttachment(mActivity)) return;

        if (WXManager.getIWXAPI(mActivity).getWXAppSupportAPI() >= 0x21020001) {
            // The GA event is sent before the share is tried, so it is counted even if the share
            // then throws.
            GAHelper.googleStatEvent(mActivity, "share", "moment");
            try {
                if (BranchIOHelper.isFeatureOn(mActivity)) {
                    BranchIOHelper.getShortUrl(mActivity, mShareType, "Wechat Moment", mShareFid, mShareTid, mShareTitle, mShareDescription, url, mShareThumbUrl, gid, fid, gidName, fidName, user_level, reg_month);
                }
                shareToWX(true);
            } catch (Exception e) {
                TUtil.printException(e);
            } catch (Error e) {
                TUtil.printError(e);
            }

            logging(ga_type, "wechat_moments");
        } // [END] if (api >= 0x21020001) {
    }

    /**
     * Checks only that WeChat is installed, with no support-level or isWXAttachment test. Any
     * short link replaces mShareUrl before shareToWX(false) serializes it into the deep-link
     * payload. Failures are printed and swallowed, and the click is logged either way.
     */
    public void shareToWeChatMsg() {
        String ga_type = mActivity.getString(R.string.xd_share_wechatShareNormal);
        mShareUrl = addUtmParam_toUrl(ga_type);

        if (!WXManager.isWeChatInstalled(mActivity)) return;
        try {
            if (BranchIOHelper.isFeatureOn(mActivity)) {
                String branchIOUrl = BranchIOHelper.getShortUrl(mActivity, mShareType, "Wechat", mShareFid, mShareTid, mShareTitle, mShareDescription, mShareUrl, mShareThumbUrl, gid, fid, gidName, fidName, user_level, reg_month);
                if (null != branchIOUrl) {
                    mShareUrl = branchIOUrl;
                }
            }

            shareToWX(false);
        } catch (Exception e) {
            TUtil.printException(e);
        } catch (Error e) {
            TUtil.printError(e);
        }

        logging(ga_type, "wechat");
    }


    /**
     * Same flow as shareToLine: the title is rewritten for fid shares, the short link is swapped
     * in when returned, and the text goes to the app with the WhatsApp package name.
     */
    public void shareToWhatsapp() {
        String ga_type = mActivity.getString(R.string.xd_share_whatsappShare);
        mShareUrl = addUtmParam_toUrl(ga_type);
        if (mShareType.equalsIgnoreCase("fid")) {
            mShareTitle = mActivity.getString(R.string.xd_share_fidDesc, mShareTitle);
        }
        if (BranchIOHelper.isFeatureOn(mActivity)) {
            String branchIOUrl = BranchIOHelper.getShortUrl(mActivity, mShareType, "Whatsapp", mShareFid, mShareTid, mShareTitle, mShareDescription, mShareUrl, mShareThumbUrl, gid, fid, gidName, fidName, user_level, reg_month);
            if (null != branchIOUrl) mShareUrl = branchIOUrl;
        }

        TUtil.shareToLineOrWtsApp(mActivity, "com.whatsapp",
                mShareTitle + '\n' +
                        mShareUrl
        );

        logging(ga_type, "whatsapp");
        return;
    }
}
