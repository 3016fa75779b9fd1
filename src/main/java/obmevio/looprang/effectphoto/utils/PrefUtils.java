/*
 * Wraps a single private preferences file named "loopvideo", with typed getters that take a
 * default returned for missing keys. Each put goes through apply(), so later gets in the same
 * process see the value at once, while the disk write happens in the background and reports no
 * failure.
 */
package obmevio.looprang.effectphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the editing settings that the screens and fragments share, in one preferences file.
 */
public class PrefUtils {

    private SharedPreferences preferences;

    public PrefUtils(Context context) {
        preferences = context.getSharedPreferences("loopvideo", Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException instead of
     * returning defValue.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
