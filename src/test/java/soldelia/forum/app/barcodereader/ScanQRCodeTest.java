/*
 * Covers the menu's QR code scan, from the permission check to the result on the home screen.
 * NaviManager.viewQRCodeReader starts a scanner, or asks for the camera permission when it is
 * missing. With no stored device type the scanner is QRcodeCaptureActivity; with "HMS" stored it
 * is HuaweiScanActivity. scan() answers the scanner's camera request with a generated QR bitmap,
 * then passes the scanner's result back to the home screen. NWUuidManager caches stored values in
 * static fields, so newProcess() clears them after each test and whenever huaweiDevice() writes
 * new preferences.
 */
package soldelia.forum.app.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.MenuFragment;
import soldelia.forum.app.R;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.PrefUtil;

/** The menu's "scan a QR code": it runs up to the camera, a device; on a Huawei device the code read reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    @Test
    public void withTheCameraAllowedTheScannerAsksTheCameraForAPicture() {
        // Granted on the application's shadow, so every activity in the test sees the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        // A bare FragmentActivity stands in for the menu's host; only the intent it starts is
        // checked.
        NaviManager.viewQRCodeReader(menu);
        Intent scan = shadowOf(menu).getNextStartedActivity();
        assertEquals(QRcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        QRcodeCaptureActivity scanner = Robolectric.buildActivity(QRcodeCaptureActivity.class, scan).setup().get();
        // The scanner's first act is to start an ACTION_IMAGE_CAPTURE request for a photo.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(scanner).getNextStartedActivity().getAction());
    }

    /** Without the camera permission the scanner doesn't open; the permissions are asked for. */
    @Test
    public void withoutTheCameraPermissionNothingOpensAndItIsAskedFor() {
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewQRCodeReader(menu);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Passes both when nothing was started and when the started intent names no component, so
        // only a start of a named screen fails here.
        assertNull(next == null ? null : next.getComponent());
        // The first permission of the last request must be the camera's.
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A Huawei device (no Play services), the camera allowed: what the ad id lookup stored in an earlier run (its OAID). */
    private void huaweiDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written as an earlier run would have left them; the "HMS" device type is what later
        // routes the scan to HuaweiScanActivity.
        PrefUtil.setString(RuntimeEnvironment.getApplication(), "PREF_AD_TRACKING_ID", "oaid-1");
        PrefUtil.setString(RuntimeEnvironment.getApplication(), "PREF_DEVICE_TYPE", "HMS");
        // Clears the cached statics so the next read picks up these preferences instead of values
        // from earlier in the process.
        newProcess();
    }

    /** A Huawei device (no Play services) scans with HuaweiScanActivity; the code in the photo reaches the home screen, which shows it. */
    @Test
    public void onAHuaweiDeviceTheCodeReadComesBackToTheHomeScreen() throws Exception {
        // The process start comes before huaweiDevice() writes its preferences and before the home
        // screen is built.
        Screens.startProcess(RuntimeEnvironment.getApplication());
        huaweiDevice();
        ContentActivity home = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)).setup().get();
        scan(home, "Hello scanner");
        // Text that is not a forum link ends in a dialog that quotes it after "Unsupported QR
        // code: ".
        assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Unsupported QR code: Hello scanner"));
    }

    /** A thread's link scanned from the home screen (from the launcher) shows the thread in that home screen. */
    @Test
    public void aScannedThreadLinkShowsTheThreadInTheRunningHomeScreen() throws Exception {
        ForumServerStandIn.ensureStarted();
        huaweiDevice();
        // Started with the intent Screens.passOpening supplies, so the home screen begins as after
        // a launch through the opening.
        ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        scan(home.get(), "https://www.forum.example/viewthread.php?tid=1");
        // The home screen opens the scanned thread with a start of its own screen.
        Screens.deliver(home, shadowOf(home.get()).getNextStartedActivity());
        // Waits until the home screen shows thread 1, the tid in the scanned link.
        assertTrue("the home screen does not show the scanned thread", Screens.idleUntil(() -> Screens.showsThread(home.get(), "1")));
    }

    /** Scans a photo of the text's QR code from the home screen's menu; the scanner's result reaches the home screen. */
    private static void scan(ContentActivity home, String text) throws Exception {
        // The menu fragment lives in the right drawer, so the drawer is opened before it is looked
        // up.
        home.openRightMenu();
        MenuFragment menu = (MenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.drawer_right);
        // The row is found by the menu item's label. A missing label gives -1, getChildAt(-1)
        // stays null, and the wait below then fails with its message.
        int row = menu.mMenuItemName.indexOf(home.getString(R.string.xd_menu_qrcode));
        assertTrue("no scan item in the menu", Screens.idleUntil(() -> menu.mListView.getChildAt(row) != null));
        // Clicks the row's view with both position and id set to the row index.
        menu.mListView.performItemClick(menu.mListView.getChildAt(row), row, row);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(HuaweiScanActivity.class.getName(), scan.getComponent().getClassName());

        HuaweiScanActivity scanner = Robolectric.buildActivity(HuaweiScanActivity.class, scan).setup().get();
        // The scanner starts its camera request at once; that intent is kept so it can be answered
        // below.
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        // The text is encoded as a 120 by 120 matrix, one pixel per cell.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        // Row-major copy: index i maps to column i % 120 and row i / 120. For example, i = 241 is
        // column 1, row 2.
        for (int i = 0; i < pixels.length; i++) pixels[i] = code.get(i % 120, i / 120) ? Color.BLACK : Color.WHITE;
        Bitmap photo = Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888);
        // The bitmap goes in the "data" extra, where an ACTION_IMAGE_CAPTURE result carries its
        // thumbnail. The scanner reads the code from it and finishes.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(scanner.isFinishing());

        // Robolectric does not pass a finished activity's result to its caller, so the scanner's
        // code and intent are handed to the home screen here.
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The ad id and device type are read from the stored preferences again, as at a process start. */
    @After
    public void newProcess() {
        // Runs after every test, and before the HMS cases through huaweiDevice(), so no test sees
        // another's cached ad id or device type.
        NWUuidManager.uuid = "";
        NWUuidManager.deviceType = null;
    }
}
