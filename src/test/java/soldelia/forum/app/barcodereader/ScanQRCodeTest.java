package soldelia.forum.app.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.navigation.NaviManager;

/** The menu's "scan a QR code": it runs up to the camera, a device. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    @Test
    public void withTheCameraAllowedTheScannerAsksTheCameraForAPicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewQRCodeReader(menu);
        Intent scan = shadowOf(menu).getNextStartedActivity();
        assertEquals(QRcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        QRcodeCaptureActivity scanner = Robolectric.buildActivity(QRcodeCaptureActivity.class, scan).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(scanner).getNextStartedActivity().getAction());
    }

    /** Without the camera permission the scanner doesn't open; the permissions are asked for. */
    @Test
    public void withoutTheCameraPermissionNothingOpensAndItIsAskedFor() {
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewQRCodeReader(menu);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNull(next == null ? null : next.getComponent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
    }
}
