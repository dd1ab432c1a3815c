/*
 * Hosts VideoCutFragment for a video passed in the launching intent. Phones are locked to portrait
 * and tablets get a density adjustment. The TVideoFileInfo extra is marked with the camera flag
 * before being handed to the fragment, which is added only on first creation.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.util.DeviceUtil;

public class VideoCutActivity extends AppCompatActivity {

   public static final int RESULT_CODE_REPICK = 10001;

   public static final String EXTRA_VIDEO_FILE_INFO = "EXTRA_VIDEO_FILE_INFO";
   public static final String EXTRA_IS_FROM_CAMERA = "EXTRA_IS_FROM_CAMERA";

   public static final String RESULT_VIDEO_FILE_INFO = "RESULT_VIDEO_FILE_INFO";

   public static final String TYPE_RETAKE = "TYPE_RETAKE";
   public static final String TYPE_REPICK = "TYPE_REPICK";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_video_cut);

      if (!DeviceUtil.isTablet(this)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
         DeviceUtil.fixScreenDensityIfPossible(this);
      }

      TVideoFileInfo vidSrc = null;
      Intent intent = getIntent();
      if (intent != null) {
         vidSrc = (TVideoFileInfo) intent.getSerializableExtra(EXTRA_VIDEO_FILE_INFO);
         // The flag defaults to false when the extra is absent.
         boolean isFromCamera = intent.getBooleanExtra(EXTRA_IS_FROM_CAMERA, false);

         if (vidSrc != null) {
            // With no video extra the fragment receives null.
            vidSrc.setFromCamera(isFromCamera);
         }
      }

      // After recreation the fragment manager restores the existing fragment, so adding again
      // would duplicate it.
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction()
               .replace(R.id.container, VideoCutFragment.newInstance(vidSrc))
               .commit();
      }
   }
}
