/*
 * Renders strings as QR code bitmaps with ZXing, optionally with the app logo over the centre, and
 * decides what to do with scanned QR text. Text with no URI scheme gets a dialog offering to copy
 * it. http(s) links on the app's own hosts, or branch links, go straight to NaviManager. Any other
 * URI gets a confirmation dialog before it is opened. The bitmap methods are static;
 * handleScannedResult and the external-link dialog need an instance from newInstance.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import soldelia.forum.app.R;
import soldelia.forum.navigation.NaviManager;

public class QRcodeCaptureUtil {

    final static public String TAG = QRcodeCaptureUtil.class.getSimpleName();

    /**
     * A negative width falls back to 100; width is used for both sides, so the code is square. A
     * ZXing WriterException is logged and gives null.
     */
    public static Bitmap genQRCodeBitmap(String barcodeValue, int width, int color){
        TUtil.log(TAG, String.format("genQRCodeBitmap barcodeValue[%s], width: %s, color: %s", barcodeValue, width, color));

        if (width < 0) {
            width = 100;
        }

        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Keeps a quiet zone three modules wide around the code.
        hints.put(EncodeHintType.MARGIN, 3);


        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix result = null;

        try {
            result = writer.encode(barcodeValue, BarcodeFormat.QR_CODE, width, width, hints);
        } catch (WriterException e) {
            TUtil.printException(e);
        }

        if(result == null){
            return null;
        }

        // The size comes from the encoded matrix, not the width argument, and the pixel array is
        // row-major, so (x, y) sits at y * w + x; for example, with w = 200, pixel (5, 2) is index
        // 405.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                if(result.get(x, y)){
                    // Custom QR Code color
                    pixels[offset + x] = color;
                }else {
                    // Custom background color.
                    pixels[offset + x] = Color.TRANSPARENT;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }



    /**
     * Same rendering as genQRCodeBitmap, but returns null for a null context and can add a centred
     * logo.
     */
    public static Bitmap genQRCodeBitmapWithLogo(Context context, String barcodeValue, int width, int color){
        TUtil.log(TAG, String.format("genQRCodeBitmapWithLogo barcodeValue[%s], width: %s, color: %s", barcodeValue, width, color));

        if(null == context) return null;
        if (width < 0) {
            width = 100;
        }

        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Level Q lets the code still decode after part of it is lost, which leaves room for the
        // logo drawn over the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        hints.put(EncodeHintType.MARGIN, 3);

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix result = null;

        try {
            result = writer.encode(barcodeValue, BarcodeFormat.QR_CODE, width, width, hints);
        } catch (WriterException e) {
            TUtil.printException(e);
        }

        if(result == null){
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                if(result.get(x, y)){
                    // Custom QR Code color
                    pixels[offset + x] = color;
                }else {
                    // Custom background color.
                    pixels[offset + x] = Color.TRANSPARENT;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        // Add logo
        Bitmap logo = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.z_qrcode_logo);

        // If the logo resource cannot be decoded, the plain code is returned.
        if(null != logo){
            TUtil.log(TAG, String.format("genQRCodeBitmapWithLogo add a logo: bitmap[w: %s, h: %s]", logo.getWidth(), logo.getHeight()));

            // The logo side is a sixth of the requested width, not of the matrix size; for
            // example, width 600 gives a 100 x 100 logo.
            int logoSize = width / 6;

            final Bitmap newIcon = ImageUtil.getResizedBitmap(logo, logoSize, logoSize);

            bitmap = ImageUtil.overlayBitmapToCenter(bitmap, newIcon);

            if(null != bitmap){
                TUtil.log(TAG, String.format("genQRCodeBitmapWithLogo saved a new QR code image, bitmap[w: %s, h: %s][icon w: %s]", bitmap.getWidth(), bitmap.getHeight(), logoSize));
            }

            // The resized icon is released once overlayBitmapToCenter has produced the combined
            // bitmap.
            newIcon.recycle();
        }

        return bitmap;
    }

    public static QRcodeCaptureUtil newInstance (){
        return new QRcodeCaptureUtil();
    }

    /**
     * A null activity or null text is ignored. The text is trimmed before parsing, but the
     * untrimmed originalResult is what the copy dialog shows and copies.
     */
    public void handleScannedResult(final Activity activity, String scannedResult) {
        if(null == activity || scannedResult == null)
            return;

        final String originalResult = scannedResult;
        scannedResult = scannedResult.trim();
        Uri uri = Uri.parse(scannedResult);
        if(null == uri){
            TUtil.logError(TAG, String.format("handleScannedResult(%s) empty Uri", scannedResult));
            return;
        }

        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        final String uriPath = uri.getPath();
        final String uriQuery =  uri.getQuery();
        final String uriFragment =  uri.getEncodedFragment();

        TUtil.log(TAG,
                String.format("handleScannedResult(%s) [scheme: %s] [host: %s], [path: %s], [query: %s], [fragment: %s]",
                        scannedResult, scheme, host, uriPath, uriQuery, uriFragment));

        // Text with no scheme, such as plain words, is not a link, so the user may only copy it to
        // the clipboard, under the app name as its label, or cancel.
        if(null == scheme){
            // Go to dialog
            TUtil.logError(TAG, String.format("handleScannedResult(%s) QR Code content is not supported!", originalResult));

            if(activity.getApplicationContext() == null){
                return;
            }

            final Context ctx = activity.getApplicationContext();
            String errorMsg = ctx.getString(R.string.xd_qrcode_result_invalid_type, originalResult);
            final String content = originalResult;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(null == ctx)
                        return;
                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(activity.getString(R.string.appNameEng), content);

                        if (clip != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(ctx, R.string.xd_share_clipboardDone, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            new AlertDialog.Builder(activity)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.xd_qrcode_copy, listener)
                    .setNegativeButton(R.string.xd_general_cancel, null)
                    .show();

            return;

        }else if(scheme.contains("http") && null != host &&
                (isOwnHost(host)
                                ||
                                BranchIOHelper.isOurBranchLink(scannedResult))){
            // These URL will be handled by our NaviManager
            GAHelper.setGa_from(activity.getString(R.string.xd_ga_qrcode));
            NaviManager.handleUrl(activity, scannedResult, null, false);
        }else {
            // Reached for any other scheme, and for http(s) links whose host does not match.
            showAlertDialogForExternalURL(activity, scannedResult);
        }

    }

    /**
     * Matches a host exactly or as a subdomain: "m.forum.example" matches, while
     * "badforum.example" does not, because a dot must come before the domain.
     */
    private static boolean isOwnHost(String host) {
        for (String domain : new String[]{"forum.example", "apptest", "inapp"}) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the scanned link and the app name; the link is opened through NaviManager only when
     * the user taps the open button.
     */
    public final void showAlertDialogForExternalURL(final Activity activity, final String content){
        if(activity.getApplicationContext() == null){
            return;
        }

        String errorMsg = activity.getString(R.string.xd_qrcode_result_not_belong_to_app, content, activity.getString(soldelia.ad.R.string.app_name));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NaviManager.handleUrl(activity, content, null, false);
            }
        };

        new AlertDialog.Builder(activity)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.xd_qrcode_open_url, listener)
                .setNegativeButton(R.string.xd_general_cancel, null)
                .show();
    }
}
