/*
 * Maps a theme setting name to an AppCompat night mode, checks whether the current configuration
 * is in night mode, and when it is, forces dark rendering in a WebView's settings.
 */
package soldelia.forum.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.webkit.WebSettingsCompat;

public class ThemeHelper {
  public static final String DEFAULT_MODE = "default";
  public static final String LIGHT_MODE = "light";
  public static final String DARK_MODE = "dark";

  public static void applyNightModeForWebview(@NonNull Context context, WebSettings settings) {
    try {
      if (context != null && settings != null) {
        // Nothing changes when night mode is off; any exception from the WebView compat call is
        // caught and only logged.
        if (isNightModeOn(context)) {
          final int mode = 2;
          WebSettingsCompat.setForceDark(settings, mode);
          TUtil.log("ThemeHelper", "applyNightModeForWebview DONE");
        }
      }
    } catch (Exception e) {
      TUtil.printException(e);
    }
  }

  public static void applyTheme(@NonNull String name) {
    switch (name) {
      case DARK_MODE:
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        break;
      case LIGHT_MODE:
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        break;
      case DEFAULT_MODE:
      // Any name other than dark or light, including unknown values, takes this default branch.
      default:
        // Android 10 and later follow the system setting; older versions switch to dark only while
        // battery saver is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        }
        break;
    }
  }

  public static boolean isNightModeOn(@NonNull Context context) {
    boolean isNightModeOn = false;
    // Masks uiMode down to its night bits, so other uiMode flags do not affect the result.
    if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
      // Night mode is active, we're using dark theme
      isNightModeOn = true;
    }
    TUtil.log(ThemeHelper.class.getSimpleName(), String.format("isNightModeOn: %s", isNightModeOn));
    return isNightModeOn;
  }
}
