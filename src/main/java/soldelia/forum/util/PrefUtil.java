/*
 * Wraps Android SharedPreferences in static helpers. Every accessor resolves its file through
 * getSharedPreference, which yields null without a context; each helper then returns its default
 * or false, or does nothing, instead of failing. The families are: set* writes with apply, get*
 * reads, consume* reads then deletes the key, remove and clear delete, isContainsKey tests
 * presence, and setClass/getClass store objects as Gson JSON strings. Shorter overloads pass null
 * as the filename and use defaults of 0, false or an empty string.
 */
package soldelia.forum.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PrefUtil {

    /**
     * File used whenever the given filename becomes an empty string through TUtil.Null2Str.
     * Changing it points every such call at a different file.
     */
    public static final String PREF_DEFAULT = "discusscomhk";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app. Android keeps one
     * instance per file name, so repeated calls share the same object.
     */
    public static SharedPreferences getSharedPreference(Context context, String filename) {
        if (context == null)
            return null;

        if (TUtil.Null2Str(filename).length() <= 0)
            filename = PREF_DEFAULT;

        return context.getSharedPreferences(filename, 0);
    }

    /**
     * Null when no context is available, which every caller below checks before editing.
     */
    public static SharedPreferences.Editor getSharedPreferenceEditor(Context context, String filename) {
        SharedPreferences sharedPref = getSharedPreference(context, filename);
        if (sharedPref == null)
            return null;

        return sharedPref.edit();
    }

    /**
     * Passes null as the filename, leaving the choice of file to getSharedPreference.
     */
    public static void setString(Context context, String prefName, String value) {
        setString(context, null, prefName, value);
    }

    /**
     * apply updates memory at once and disk in the background. So this returns nothing and reports
     * no failure, yet later reads see the value immediately.
     */
    public static void setString(Context context, String filename, String prefName, String value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);

        if (editor != null) {
            editor.putString(prefName, value);
            editor.apply();
        }
    }

    public static void setInt(Context context, String prefName, int value) {
        setInt(context, null, prefName, value);
    }

    public static void setInt(Context context, String filename, String prefName, int value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        if (editor != null) {
            editor.putInt(prefName, value);
            editor.apply();
        }
    }

    public static void setLong(Context context, String prefName, long value) {
        setLong(context, null, prefName, value);
    }

    public static void setLong(Context context, String filename, String prefName, long value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        if (editor != null) {
            editor.putLong(prefName, value);
            editor.apply();
        }
    }

    public static void setFloat(Context context, String prefName, float value) {
        setFloat(context, null, prefName, value);
    }

    public static void setFloat(Context context, String filename, String prefName, float value) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        if (editor != null) {
            editor.putFloat(prefName, value);
            editor.apply();
        }
    }

    public static void setBoolean(Context context, String prefName, boolean bEnable) {
        setBoolean(context, null, prefName, bEnable);
    }

    public static void setBoolean(Context context, String filename, String prefName, boolean bEnable) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        if (editor != null) {
            editor.putBoolean(prefName, bEnable);
            editor.apply();
        }
    }

    /**
     * consume* helpers return the stored value and delete the key, so a second call returns the
     * default. Storing x and consuming twice yields x, then an empty string.
     */
    public static String consumeString(Context context, String prefName) {
        return consumeString(context, null, prefName, "");
    }

    public static String consumeString(Context context, String filename, String prefName) {
        return consumeString(context, filename, prefName, "");
    }

    /**
     * The key is removed with a synchronous commit, so the deletion reaches disk before returning.
     * For an absent key defValue comes back and the removal changes nothing.
     */
    public static String consumeString(Context context, String filename, String prefName, String defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref == null)
            return defValue;

        String result = pref.getString(prefName, defValue);

        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(prefName);
            editor.commit();
        }
        return result;
    }

    public static int consumeInt(Context context, String prefName) {
        return consumeInt(context, null, prefName, 0);
    }

    /**
     * Overloads differ only by the third parameter's type. An int third argument is the default
     * for the null-filename file; a String third argument is the filename, with default 0.
     */
    public static int consumeInt(Context context, String prefName, int defValue) {
        return consumeInt(context, null, prefName, defValue);
    }

    public static int consumeInt(Context context, String filename, String prefName) {
        return consumeInt(context, filename, prefName, 0);
    }

    /**
     * Unlike the other consume helpers this removes with apply. The in-memory removal is
     * immediate, but the disk write happens in the background.
     */
    public static int consumeInt(Context context, String filename, String prefName, int defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref == null)
            return defValue;

        int result = pref.getInt(prefName, defValue);

        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(prefName);
            editor.apply();
        }
        return result;
    }

    public static long consumeLong(Context context, String prefName) {
        return consumeLong(context, null, prefName, 0);
    }

    public static long consumeLong(Context context, String prefName, long defValue) {
        return consumeLong(context, null, prefName, defValue);
    }

    public static long consumeLong(Context context, String filename, String prefName) {
        return consumeLong(context, filename, prefName, 0);
    }

    public static long consumeLong(Context context, String filename, String prefName, long defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref == null)
            return defValue;

        long result = pref.getLong(prefName, defValue);

        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(prefName);
            editor.commit();
        }
        return result;
    }

    public static float consumeFloat(Context context, String prefName) {
        return consumeFloat(context, null, prefName, 0f);
    }

    public static float consumeFloat(Context context, String prefName, float defValue) {
        return consumeFloat(context, null, prefName, defValue);
    }

    public static float consumeFloat(Context context, String filename, String prefName) {
        return consumeFloat(context, filename, prefName, 0f);
    }

    public static float consumeFloat(Context context, String filename, String prefName, float defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref == null)
            return defValue;

        // Same read-then-commit pattern as consumeString. Reading a key stored under another type
        // throws ClassCastException rather than returning defValue.
        float result = pref.getFloat(prefName, defValue);

        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(prefName);
            editor.commit();
        }
        return result;
    }

    public static boolean consumeBoolean(Context context, String prefName) {
        return consumeBoolean(context, null, prefName, false);
    }

    public static boolean consumeBoolean(Context context, String prefName, boolean defValue) {
        return consumeBoolean(context, null, prefName, defValue);
    }

    public static boolean consumeBoolean(Context context, String filename, String prefName) {
        return consumeBoolean(context, filename, prefName, false);
    }

    public static boolean consumeBoolean(Context context, String filename, String prefName, boolean defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref == null)
            return defValue;

        boolean result = pref.getBoolean(prefName, defValue);

        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.remove(prefName);
            editor.commit();
        }

        return result;
    }

    public static String getString(Context context, String prefName) {
        return getString(context, null, prefName, "");
    }

    public static String getString(Context context, String filename, String prefName) {
        return getString(context, filename, prefName, "");
    }

    public static String getString(Context context, String filename, String prefName, String defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);

        // The null check covers only a missing context. A file without the key still returns
        // defValue, from SharedPreferences itself.
        return (pref == null) ? defValue : pref.getString(prefName, defValue);
    }

    public static int getInt(Context context, String prefName) {
        return getInt(context, null, prefName, 0);
    }

    public static int getInt(Context context, String prefName, int defValue) {
        return getInt(context, null, prefName, defValue);
    }

    public static int getInt(Context context, String filename, String prefName) {
        return getInt(context, filename, prefName, 0);
    }

    /**
     * As with SharedPreferences itself, a key stored as a different type throws ClassCastException
     * instead of yielding defValue.
     */
    public static int getInt(Context context, String filename, String prefName, int defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);

        return (pref == null) ? defValue : pref.getInt(prefName, defValue);
    }

    public static long getLong(Context context, String prefName) {
        return getLong(context, null, prefName, 0);
    }

    public static long getLong(Context context, String prefName, long defValue) {
        return getLong(context, null, prefName, defValue);
    }

    public static long getLong(Context context, String filename, String prefName) {
        return getLong(context, filename, prefName, 0);
    }

    public static long getLong(Context context, String filename, String prefName, long defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);

        return (pref == null) ? defValue : pref.getLong(prefName, defValue);
    }

    public static float getFloat(Context context, String prefName) {
        return getFloat(context, null, prefName, 0f);
    }

    public static float getFloat(Context context, String prefName, float defValue) {
        return getFloat(context, null, prefName, defValue);
    }

    public static float getFloat(Context context, String filename, String prefName) {
        return getFloat(context, filename, prefName, 0f);
    }

    public static float getFloat(Context context, String filename, String prefName, float defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);

        return (pref == null) ? defValue : pref.getFloat(prefName, defValue);
    }

    public static boolean getBoolean(Context context, String prefName) {
        return getBoolean(context, null, prefName, false);
    }

    public static boolean getBoolean(Context context, String prefName, boolean defValue) {
        return getBoolean(context, null, prefName, defValue);
    }

    public static boolean getBoolean(Context context, String filename, String prefName) {
        return getBoolean(context, filename, prefName, false);
    }

    public static boolean getBoolean(Context context, String filename, String prefName, boolean defValue) {
        SharedPreferences pref = getSharedPreference(context, filename);

        return (pref == null) ? defValue : pref.getBoolean(prefName, defValue);
    }

    public static boolean remove(Context context, String prefName) {
        return remove(context, null, prefName);
    }

    /**
     * Deletes a single key with a synchronous commit and returns whether the commit succeeded, or
     * false without a context.
     */
    public static boolean remove(Context context, String filename, String prefName) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        boolean result = false;

        if (editor != null) {
            editor.remove(prefName);
            result = editor.commit();
        }
        return result;
    }

    public static boolean clear(Context context) {
        return clear(context, null);
    }

    /**
     * Wipes every key in the file, not only the ones a caller knows about. Returns the commit
     * result, or false when no editor exists.
     */
    public static boolean clear(Context context, String filename) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        boolean result = false;

        if (editor != null) {
            editor.clear();
            result = editor.commit();
        }
        return result;
    }

    public static boolean isContainsKey(Context context, String prefName) {
        return isContainsKey(context, null, prefName);
    }

    /**
     * A prefName that TUtil.Null2Str turns into an empty string yields false without a lookup.
     * Unlike the getters, this tells an absent key apart from one that stores a default-like
     * value.
     */
    public static boolean isContainsKey(Context context, String filename, String prefName) {
        boolean result = false;
        SharedPreferences pref = getSharedPreference(context, filename);
        if (pref != null) {
            if (pref.getAll() != null && TUtil.Null2Str(prefName).length() > 0)
                result = pref.getAll().containsKey(prefName);
        }
        return result;
    }

    /**
     * These shorter getClass overloads pass canBeNullObject as false, so a miss returns null
     * rather than a new instance.
     */
    public static Object getClass(Context context, String prefName, final Class aClass) {
        return getClass(context, prefName, aClass, false);
    }

    public static boolean setClass(Context context, String prefName, Object object) {
        return setClass(context, null, prefName, object);
    }

    public static Object getClass(Context context, String filename, String prefName, final Class aClass) {
        return getClass(context, filename, prefName, aClass, false);
    }

    /**
     * Serializes the object to JSON with Gson and writes it with apply. So true only means an
     * editor was available, not that the disk write succeeded.
     */
    public static boolean setClass(Context context, String filename, String prefName, Object object) {
        SharedPreferences.Editor editor = getSharedPreferenceEditor(context, filename);
        boolean result = false;

        if (editor != null) {
            editor.putString(prefName, new Gson().toJson(object));
            editor.apply();
            result = true;
        }
        return result;
    }

    public static Object getClass(Context context, String prefName, final Class aClass, boolean canBeNullObject) {
        return getClass(context, null, prefName, aClass, canBeNullObject);
    }

    /**
     * Reads the JSON string, with an empty default when the key is absent, and parses it into
     * aClass. A JsonSyntaxException also deletes the entry, so later reads do not hit the same bad
     * JSON again.
     */
    public static Object getClass(Context context, String filename, String prefName, final Class aClass, boolean canBeNullObject) {

        try {
            String configJson = getString(context, filename, prefName, "");
            // A non-null result of fromJson is returned directly. The fallback below runs when
            // parsing throws or yields null.
            Object parsed = new Gson().fromJson(configJson, aClass);
            if (parsed != null)
                return parsed;
        } catch (JsonSyntaxException e) {
            TUtil.printMessage("GSon Crash " + prefName);
            TUtil.printException(e);
            remove(context, filename, prefName);
        } catch (Exception e) {
            TUtil.printException(e);
        } catch (Error e) {
            TUtil.printError(e);
        }

        // Fallback for a failed or null parse. For example, an absent key with canBeNullObject
        // true yields aClass.newInstance(); with false it yields null.
        Object object = null;
        if (canBeNullObject && aClass != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. Any failure is
                // logged and leaves object null.
                object = aClass.newInstance();
            } catch (Exception e) {
                TUtil.printException(e);
            } catch (Error e) {
                TUtil.printError(e);
            }
        }
        return object;
    }
}
