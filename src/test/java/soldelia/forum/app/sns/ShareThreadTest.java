/*
 * Exercises the share sheet over a bare FragmentActivity, and WeChat's ways back into the app.
 * setUp() fills SocialShareDialog's share tool with a thread's data and shows it. Each test clicks
 * one row and checks the resulting intent, clipboard or screen. answerFromWeChat() sends a bundle
 * through the opensdk's MMessageActV2 as WeChat would, then builds WXEntryActivity from the intent
 * that call started. The screenshot case instead walks through the real thread screen, so it needs
 * the work manager and the forum tree.
 */
package soldelia.forum.app.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.QRCodeShareActivity;
import soldelia.forum.app.R;
import soldelia.forum.app.ScreenCapShareFragment;
import soldelia.forum.app.SimpleContentActivity;
import soldelia.forum.app.wxapi.WXEntryActivity;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;

/** Sharing a thread from its post list: the share sheet's copy-link, WhatsApp (outside), QR code and screenshot rows; WeChat's answers. */
@RunWith(RobolectricTestRunner.class)
public class ShareThreadTest {
    /**
     * The thread link in the share data. Checks use startsWith, so the shared text may carry more
     * after it.
     */
    private static final String LINK = "http://www.forum.example/viewthread.php?tid=1";
    private FragmentActivity activity;
    /**
     * A new sheet is built and shown before every test, so each click starts from a fresh dialog.
     */
    private SocialShareDialog dialog;

    /** The sheet as the post list builds it for a thread. */
    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // MODE_POST is the sheet's form for a thread's post list.
        dialog = new SocialShareDialog(activity, SocialShareDialog.MODE_POST);
        dialog.getSocialShareTool().setShareDataObj("post",
                new SNS.ShareDataForPost("Welcome to the forum", "Say hello here.", LINK, "", "1", 1, null));
        dialog.show();
        // Idling the main looper lets the dialog finish showing, so its rows can be found.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void copyLinkPutsTheThreadsLinkOnTheClipboard() {
        dialog.findViewById(R.id.btnShareCopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text doubles as the failure message, so a wrong copy is printed.
        assertTrue(copied, copied.startsWith(LINK));
        // The sheet closes after the copy.
        assertTrue(!dialog.isShowing());
    }

    /** WhatsApp is outside: the app hands it the title and the link as plain text. */
    @Test
    public void whatsappGetsTheTitleAndTheLink() {
        dialog.findViewById(R.id.btnShareWhatsapp).performClick();
        // Only the started intent is read; no outside app receives it.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The title, a newline, then the link.
        assertTrue(text, text.startsWith("Welcome to the forum\n" + LINK));
    }

    @Test
    public void qrCodeRowShowsTheLinksCode() {
        dialog.findViewById(R.id.btnShareQRcode).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the row started; its share URL and the rendered code image are
        // read directly.
        QRCodeShareActivity screen = Robolectric.buildActivity(QRCodeShareActivity.class, qr).setup().get();
        assertTrue(screen.mShareUrl, screen.mShareUrl.startsWith(LINK));
        assertNotNull(screen.imgQrCode.getDrawable());
    }

    /** WeChat (outside) answers the app's WXEntryActivity with the opensdk's intent, as its channel builds it. */
    private WXEntryActivity answerFromWeChat(Bundle message) {
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = message;
        // send() reports whether it started an intent; it must have, or there is nothing to build
        // WXEntryActivity from.
        assertTrue(MMessageActV2.send(activity, args));
        // The next started intent is the one send() built, aimed at this package's
        // WXEntryActivity.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weChatsAnswerToAShareIsToldAndItsScreenCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK marks the share as successful, which is what makes the entry screen show the
        // send-success toast.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "share-1";
        Bundle answer = new Bundle();
        // toBundle writes the response in the opensdk's bundle form, the form WXEntryActivity
        // reads.
        resp.toBundle(answer);
        WXEntryActivity entry = answerFromWeChat(answer);
        assertEquals(activity.getString(R.string.xd_share_sendSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /** The app's message, opened in WeChat, comes back to the app on its deep link. */
    @Test
    public void theAppsMessageOpenedInWeChatOpensItsLinkInTheApp() {
        WXAppExtendObject shared = new WXAppExtendObject();
        // The JSON in extInfo is the app's own message data; its param.deep_linking_url is what
        // comes back as the DEEP_LINKING_URL extra.
        shared.extInfo = "{\"action\":\"view\",\"param\":{\"deep_linking_url\":\"" + LINK + "\"}}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(shared);
        Bundle request = new Bundle();
        req.toBundle(request);
        WXEntryActivity entry = answerFromWeChat(request);
        // The entry screen hands the link to ContentActivity and then finishes.
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LINK, opened.getStringExtra("DEEP_LINKING_URL"));
        assertTrue(entry.isFinishing());
    }

    /** The thread's share action, screenshot row: a picture of the posts is shown, and its share hands the picture on. */
    @Test
    public void aScreenshotOfTheThreadIsShownAndHandedToTheShareIntent() throws Exception {
        // The thread screen loads its posts, so the work manager and the forum tree come first.
        Network.startWorkManager();
        Members.loadForumTree(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TThread thread = new TThread();
        thread.setTid("1");
        NaviManager.viewThread(activity, thread);
        // Screens.open builds the screen that viewThread started; its fragment manager holds the
        // post list.
        ContentActivity content = Screens.open(activity, SimpleContentActivity.class);
        // One-element arrays carry the found fragments out of the lambdas, which can only capture
        // effectively final locals.
        PostListFragment[] posts = new PostListFragment[1];
        // The wait goes on past the fragment's arrival until its thread info has loaded as well.
        assertTrue(Screens.idleUntil(() -> (posts[0] = Screens.find(content.getSupportFragmentManager(), PostListFragment.class)) != null
                && posts[0].mThreadInfo != null));

        // The toolbar's more action shows the share sheet as a dialog, which the next line looks
        // up as the latest one.
        posts[0].mToolbar.getMenu().performIdentifierAction(R.id.action_more, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareScreenshot).performClick();
        ScreenCapShareFragment[] preview = new ScreenCapShareFragment[1];
        // Waits until the preview fragment exists and its image view has a drawable, because the
        // captured picture is not ready at once.
        assertTrue(Screens.idleUntil(() -> (preview[0] = Screens.find(content.getSupportFragmentManager(), ScreenCapShareFragment.class)) != null
                && preview[0].imgScreenCap != null && preview[0].imgScreenCap.getDrawable() != null));

        preview[0].tvShareScreenCap.performClick();
        // The share goes through a chooser; the ACTION_SEND intent itself sits inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(content).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the stream through the content resolver shows that the Uri leads to a readable
        // image, not just that one was set.
        assertNotNull(BitmapFactory.decodeStream(content.getContentResolver().openInputStream(picture)));
    }
}
