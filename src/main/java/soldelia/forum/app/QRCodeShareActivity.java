/*
 * Shows a full-screen QR code with a logo for a URL passed in the launch extras, and closes when
 * the screen is tapped.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import soldelia.forum.util.QRcodeCaptureUtil;
import soldelia.forum.util.TUtil;

public class QRCodeShareActivity extends BaseActivity {

    public static final String TAG = QRCodeShareActivity.class.getSimpleName();

    public ImageView imgQrCode;
    public String mShareUrl;

    public static final String KEY_BUNDLE_URL = "KEY_BUNDLE_URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_share);

        // The URL stays null unless the extras hold KEY_BUNDLE_URL, and with no URL the activity
        // starts closing through onBackPressed.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_BUNDLE_URL)){
            mShareUrl = getIntent().getExtras().getString(KEY_BUNDLE_URL);
        }
        TUtil.log(TAG, String.format("mShareUrl: %s", mShareUrl));
        if(mShareUrl == null){
            onBackPressed();
        }

        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgQrCode = (ImageView) findViewById(R.id.imgQrCode);

        // The bitmap width comes from the share_qrcode_width dimension and the code color from
        // qrcode_share_primary, so changing either needs no code change here.
        imgQrCode.setImageBitmap(QRcodeCaptureUtil.genQRCodeBitmapWithLogo(QRCodeShareActivity.this,
                mShareUrl,
                getResources().getDimensionPixelSize(R.dimen.share_qrcode_width),
                ContextCompat.getColor(getApplicationContext(), R.color.qrcode_share_primary)));
    }
}
