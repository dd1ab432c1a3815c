package soldelia.forum.app.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import soldelia.forum.app.QRCodeShareActivity;
import soldelia.forum.app.R;

/** Sharing a thread from its post list: the share sheet's copy-link, WhatsApp (outside) and QR code rows. */
@RunWith(RobolectricTestRunner.class)
public class ShareThreadTest {
    private static final String LINK = "http://www.forum.example/viewthread.php?tid=1";
    private FragmentActivity activity;
    private SocialShareDialog dialog;

    /** The sheet as the post list builds it for a thread. */
    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        dialog = new SocialShareDialog(activity, SocialShareDialog.MODE_POST);
        dialog.getSocialShareTool().setShareDataObj("post",
                new SNS.ShareDataForPost("Welcome to the forum", "Say hello here.", LINK, "", "1", 1, null));
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void copyLinkPutsTheThreadsLinkOnTheClipboard() {
        dialog.findViewById(R.id.btnShareCopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(LINK));
        assertTrue(!dialog.isShowing());
    }

    /** WhatsApp is outside: the app hands it the title and the link as plain text. */
    @Test
    public void whatsappGetsTheTitleAndTheLink() {
        dialog.findViewById(R.id.btnShareWhatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Welcome to the forum\n" + LINK));
    }

    @Test
    public void qrCodeRowShowsTheLinksCode() {
        dialog.findViewById(R.id.btnShareQRcode).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivity();
        QRCodeShareActivity screen = Robolectric.buildActivity(QRCodeShareActivity.class, qr).setup().get();
        assertTrue(screen.mShareUrl, screen.mShareUrl.startsWith(LINK));
        assertNotNull(screen.imgQrCode.getDrawable());
    }
}
