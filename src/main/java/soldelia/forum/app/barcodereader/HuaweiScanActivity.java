/*
 * Reuses the parent's camera capture and ZXing decode and replaces only the result step, wrapping
 * the text in an HmsScan under SCAN_RESULT instead of a Barcode.
 */
package soldelia.forum.app.barcodereader;

import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * The QR code reader on Huawei devices, which have no Play services: it reads the code as
 * QRcodeCaptureActivity does and gives it back as the HMS scanner's "scanResult" with RESULT_OK.
 */
public class HuaweiScanActivity extends QRcodeCaptureActivity {

    public static final String SCAN_RESULT = "scanResult";

    @Override
    public void deliverResult(String text) {
        Intent data = new Intent();
        data.putExtra(SCAN_RESULT, new HmsScan(text));
        setResult(RESULT_OK, data);
    }
}
