/*
 * The camera is started in onCreate and its thumbnail comes back in onActivityResult. The
 * thumbnail goes through decode, any text found is passed to deliverResult, and the screen
 * finishes. deliverResult is the step subclasses override to change the shape of the result. Each
 * launch takes one picture: the camera opens only on a fresh start, so a recreated activity waits
 * for the pending result instead of opening a second camera.
 */
package soldelia.forum.app.barcodereader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import soldelia.forum.util.TUtil;

/**
 * Reads a QR code for the menu's scanner: the camera takes a picture, the code in it is decoded
 * with ZXing, and the text goes back to ContentActivity as a "Barcode" with the result code
 * CommonStatusCodes.SUCCESS, as the Play services scanner gives it. Nothing comes back when no
 * code is found.
 */
public class QRcodeCaptureActivity extends AppCompatActivity {

    public static final String TAG = "QRcodeCaptureActivity";
    /**
     * Request code checked in onActivityResult; results carrying any other code are ignored.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final String BARCODE_OBJECT = "Barcode";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                TUtil.printException(e);
                // No camera app can take the capture intent, so there is nothing to wait for; the
                // screen closes at once and returns no result.
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) return;

        String text = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The capture intent carries no output URI, so the camera returns only a small
            // thumbnail Bitmap under "data"; anything else leaves text null.
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                text = decode((Bitmap) picture);
            }
        }
        if (text != null) {
            deliverResult(text);
        } else {
            TUtil.log(TAG, "No QR code found in the picture");
        }
        // Reached whether or not a code was read; when deliverResult was not called, the caller
        // gets the default canceled result with no data.
        finish();
    }

    /**
     * Hands the read text back in the form the caller reads.
     */
    public void deliverResult(String text) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = text;
        barcode.displayValue = text;
        Intent data = new Intent();
        data.putExtra(BARCODE_OBJECT, barcode);
        setResult(CommonStatusCodes.SUCCESS, data);
    }

    /**
     * The text of the first code ZXing finds in the picture, or null.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with a stride of width, which is the layout
        // RGBLuminanceSource takes; a 160x120 thumbnail gives 19200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching, which suits a single small thumbnail.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // No POSSIBLE_FORMATS hint is given, so MultiFormatReader tries every format it
            // supports, not only QR.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
