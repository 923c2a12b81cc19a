/*
 * Reads a string from the app's default shared preferences, returning null when the key is absent.
 */
package cn.obbetor.market.promotion.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认配置读取
 */
public class PreferencesUtils {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
