/*
 * Static helpers used across the app, with no shared state except one Random. Debug and info
 * output goes through log, which prints only in debug builds. Errors and warnings always print.
 * Every tag and message goes through Null2Str first, so a null logs as an empty string. The
 * package-private overloads of mergeListWithChance and getViewDayWithTime take the Random and the
 * current time as arguments; the public overloads pass in RANDOM and System.currentTimeMillis, so
 * the logic can run with fixed values. The keyboard, view and share helpers return early on a null
 * context or view instead of throwing.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import soldelia.forum.app.BuildConfig;

/**
 * The app's general helpers: debug logging (only in debug builds, errors always), null-safe
 * strings, dp conversion, keyboard, view-tree and web-view helpers, relative dates.
 */
public class TUtil {

    /**
     * Tag used by the one-argument logging methods and by printWarning and printThrowable.
     */
    public static final String TAG = "TUtil";

    /**
     * One shared generator for rndRangeInt and the public mergeListWithChance, created without a
     * fixed seed.
     */
    private static final Random RANDOM = new Random();

    public static boolean isDebugging() {
        // BuildConfig.DEBUG is a constant of the build, so in release builds debug logging costs
        // only this check.
        return BuildConfig.DEBUG;
    }

    // ---- logging ----

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Only this debug path checks the build; logError, printWarning and printThrowable print
        // in every build.
        if (isDebugging()) Log.d(Null2Str(tag), Null2Str(msg));
    }

    /**
     * Alias of log, so it also prints at debug level and only in debug builds.
     */
    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logError(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(Null2Str(tag), Null2Str(msg));
    }

    /**
     * Both printMessage overloads forward to log, so they print at debug level and only in debug
     * builds.
     */
    public static void printMessage(String msg) {
        log(TAG, msg);
    }

    public static void printMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void printWarning(String msg) {
        // TAG is passed as it is; only the message is guarded against null.
        Log.w(TAG, Null2Str(msg));
    }

    public static void printMap(Map<?, ?> map) {
        // The debug check comes before the loop, so release builds build no strings. A null map
        // prints nothing.
        if (map == null || !isDebugging()) return;
        // Keys and values are joined by string concatenation, so null ones print as "null".
        for (Map.Entry<?, ?> e : map.entrySet()) log(TAG, e.getKey() + "=" + e.getValue());
    }

    public static void printException(Exception e) {
        printThrowable(e);
    }

    public static void printError(Error e) {
        printThrowable(e);
    }

    public static void printThrowable(Throwable t) {
        // A null throwable is ignored. A throwable without a message logs an empty message
        // together with its stack trace.
        if (t != null) Log.e(TAG, Null2Str(t.getMessage()), t);
    }

    // ---- strings ----

    public static String Null2Str(String raw) {
        return raw == null ? "" : raw;
    }

    /**
     * Lower-case alias of Null2Str.
     */
    public static String null2Str(String raw) {
        return Null2Str(raw);
    }

    /** Null, empty or blank gives "0", so the result can go to Integer.parseInt. */
    public static String NullEmpty2zero(String raw) {
        // Other text is trimmed, so " 12 " gives "12". A non-numeric string such as "abc" is
        // returned unchanged and would still make parseInt throw.
        return raw == null || raw.trim().length() == 0 ? "0" : raw.trim();
    }

    public static boolean isEmpty(CharSequence str) {
        // Whitespace counts as content here, so " " is not empty; only isNotNullAndisNotEmpty
        // trims.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNullOrEmpty(String str) {
        // Same rule as isEmpty, without trimming.
        return isEmpty(str);
    }

    public static boolean isNotNullAndisNotEmpty(String str) {
        // Trims before the length check, so "   " gives false, unlike isNotEmpty.
        return str != null && str.trim().length() > 0;
    }

    // ---- numbers and lists ----

    public static int clamp(int value, int min, int max) {
        // When min > max the result is always min. For example, clamp(5, 10, 0) takes min(0, 5) =
        // 0, then max(10, 0) = 10.
        return Math.max(min, Math.min(max, value));
    }

    /** A random int in [min, max], both ends included. */
    public static int rndRangeInt(int min, int max) {
        // A reversed or one-value range returns min instead of throwing, so rndRangeInt(5, 3)
        // gives 5.
        if (max <= min) return min;
        // nextInt's bound is exclusive, hence the +1. rndRangeInt(3, 5) draws from 0..2 and adds
        // 3.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Cuts the list into lists of at most size items, in order. */
    public static <T> List<List<T>> chopList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // A null list or a size of 0 or less gives an empty result; with size 0 the loop's i +=
        // size would never advance.
        if (list == null || size <= 0) return parts;
        for (int i = 0; i < list.size(); i += size)
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        return parts;
    }

    /**
     * Walks base and, before each of its items, puts in the next item of toInsert with the given
     * chance (0..1); what is left of toInsert goes at the end. toInsert keeps its order.
     */
    public static <T> ArrayList<T> mergeListWithChance(List<T> base, List<T> toInsert, float chance) {
        return mergeListWithChance(base, toInsert, chance, RANDOM);
    }

    /**
     * Takes the Random as an argument, so a seeded generator gives a repeatable merge.
     */
    static <T> ArrayList<T> mergeListWithChance(List<T> base, List<T> toInsert, float chance, Random random) {
        ArrayList<T> merged = new ArrayList<>();
        int next = 0;
        // A null toInsert counts as empty, so the result is a copy of base.
        int toInsertSize = toInsert == null ? 0 : toInsert.size();
        if (base != null) {
            for (T item : base) {
                // nextFloat is in [0, 1), so a chance of 0 or less never inserts during the walk
                // and 1 or more always does. For example, base [a,b] with toInsert [x,y,z] and
                // chance 1 gives x a y b z; the leftover z is appended afterwards.
                if (next < toInsertSize && random.nextFloat() < chance) merged.add(toInsert.get(next++));
                merged.add(item);
            }
        }
        while (next < toInsertSize) merged.add(toInsert.get(next++));
        return merged;
    }

    /** A deep copy through serialization; null when the object can't be copied. */
    public static Object deepClone(Object object) {
        // A null input returns null without logging.
        if (object == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The object and everything it references must be Serializable, or writeObject throws
            // and the catch below returns null.
            oos.writeObject(object);
            // Closing flushes the object stream, so bos holds every byte before toByteArray reads
            // it.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return ois.readObject();
        } catch (Exception e) {
            // printException always logs. A null result therefore means either a null input or a
            // failed copy.
            printException(e);
            return null;
        }
    }

    // ---- dates ----

    public static boolean isDatetimeWithin24Hours(long millis) {
        // The absolute difference counts times up to 24 hours in the future as well as in the
        // past.
        return Math.abs(System.currentTimeMillis() - millis) < 24L * 60 * 60 * 1000;
    }

    public static String getViewDay(Context context, long millis) {
        // Same rules as getViewDayWithTime, without the " HH:mm" suffix.
        return getViewDayWithTime(context, millis, false);
    }

    /**
     * How a time shows in lists: "剛剛" under a minute ago, "N分鐘前" under an hour, "N小時前" under
     * a day, "昨天" for the day before today, else "yyyy-MM-dd"; with showTime, the last two get
     * " HH:mm".
     */
    public static String getViewDayWithTime(Context context, long millis, boolean showTime) {
        // The context is not used by the computation; this overload only reads the clock.
        return getViewDayWithTime(millis, System.currentTimeMillis(), showTime);
    }

    /**
     * Package-private so a fixed now can be passed in.
     */
    static String getViewDayWithTime(long millis, long now, boolean showTime) {
        long diff = now - millis;
        // A negative diff (a future time) skips all three relative forms and falls through to the
        // calendar formats.
        if (diff >= 0 && diff < 60L * 1000) return "剛剛";
        // Integer division rounds down. A diff of 90 s gives 90000 / 60000 = 1, "1分鐘前"; 3 h 59 min
        // gives "3小時前".
        if (diff >= 0 && diff < 60L * 60 * 1000) return (diff / (60L * 1000)) + "分鐘前";
        if (diff >= 0 && diff < 24L * 60 * 60 * 1000) return (diff / (60L * 60 * 1000)) + "小時前";
        // Locale.US keeps the digits ASCII on every device. The time is formatted once before the
        // branch so both returns below share it.
        String time = showTime ? " " + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis)) : "";
        // Yesterday is derived from now in the default time zone. Subtracting from DAY_OF_YEAR
        // rolls over the year, so on January 1 it becomes December 31 of the year before.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Both the year and the day of year must match. Times under 24 hours old already returned
        // above, so "昨天" only appears for times at least a day old. For example, at 10:00 a time
        // from yesterday at 08:00 (26 h) matches.
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
            return "昨天" + time;
        // Everything else gets its date, including future times that don't fall on yesterday.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis)) + time;
    }

    // ---- device and app ----

    public static boolean isAndroidOreo() {
        // API level 26 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTablet(Context ctx) {
        // Smallest width doesn't change with orientation, so a device is a tablet in both portrait
        // and landscape when it is at least 450 dp.
        return ctx.getResources().getConfiguration().smallestScreenWidthDp >= 450;
    }

    public static int convertDipToPx(Context context, float dip) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.
        return Math.round(dp2px(context, dip));
    }

    public static float dp2px(Context context, float dip) {
        // Returns the unrounded value, so callers that need fractions keep them.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int getMeasuredScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getMeasuredScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The app's version name, "" when the package can't be read. */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Null2Str(info.versionName);
        } catch (Exception e) {
            printException(e);
            return "";
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means "not installed"; any other exception propagates to
            // the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when some activity can take the intent. */
    public static boolean isActivityExistWhenStartActivity(Context context, Intent intent) {
        // A null resolution means startActivity with this intent would throw
        // ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    // ---- keyboard ----

    public static void showKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With a focused view the request targets that view. Without one, it falls back to
            // toggling the input method for the whole window.
            if (focus != null) imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            else imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        // Focus is requested first so the view is the one the keyboard types into.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, because hiding needs
        // only a token of that window.
        if (focus == null) focus = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        closeKeyboard(activity, focus);
    }

    public static void closeKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 means no conditions: the keyboard is hidden however it was shown.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- views ----

    public static void detachFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        // A view with no parent, or with a parent that isn't a ViewGroup, is left where it is.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are skipped without error.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Changing the params in place doesn't by itself schedule a layout, so the new margins
            // would not take effect without this call.
            view.requestLayout();
        }
    }

    /** Drops the image of the view; the bitmap is not recycled (Glide and the other views may still draw it). */
    public static void recycleImageView(ImageView imageView) {
        ImageUtil.recycleImageView(imageView, false);
    }

    public static void recycleWebView(WebView webView) {
        if (webView == null) return;
        // The view leaves its parent and stops loading before destroy. After destroy it can't be
        // used again.
        detachFromParent(webView);
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    public static void disableWebViewHwAcc(View rootView) {
        // Covers every WebView under the root, the root included, by giving each a software layer.
        for (WebView wv : findAllWebViews(rootView)) wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static List<WebView> findAllWebViews(View view) {
        return findViewsByClass(view, WebView.class);
    }

    /** Every view of the class in the tree under root, root included, depth first. */
    public static <T> ArrayList<T> findViewsByClass(View root, Class<T> clazz) {
        ArrayList<T> found = new ArrayList<>();
        collect(root, clazz, found);
        return found;
    }

    /**
     * Alias of findViewsByClass.
     */
    public static <T> ArrayList<T> findAllViewsOfTypeClass(View root, Class<T> clazz) {
        return findViewsByClass(root, clazz);
    }

    private static <T> void collect(View view, Class<T> clazz, List<T> found) {
        if (view == null) return;
        // isInstance also matches subclasses, so searching for View.class returns every view in
        // the tree.
        if (clazz.isInstance(view)) found.add(clazz.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion puts each parent before its children, and children in index order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), clazz, found);
        }
    }

    /** Swallows touches on the container so that an ad in it can't be clicked through. */
    public static void blockClickThru(ViewGroup container) {
        if (container == null) return;
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch that reaches this listener as consumed.
                return true;
            }
        });
    }

    // ---- sharing ----

    public static void shareIntentWithImage(Context context, File imgFile) {
        if (context == null || imgFile == null) return;
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws when no
            // provider with that authority covers the file.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile);
        } catch (Exception e) {
            // On any failure the share falls back to a plain file Uri.
            uri = Uri.fromFile(imgFile);
        }
        shareIntentWithImage(context, uri);
    }

    public static void shareIntentWithImage(Context context, Uri uri) {
        if (context == null || uri == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to a content Uri for this share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with the system's default title.
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Shares the text to the given app (LINE, WhatsApp); to any app when it isn't installed. */
    public static void shareToLineOrWtsApp(Activity activity, String packageName, String text) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Null2Str(text));
        // If the package isn't installed, no target is set and the system offers every app that
        // takes text/plain.
        if (isPackageInstalled(activity, packageName)) intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app takes the intent, the error is only logged.
            printException(e);
        }
    }
}
