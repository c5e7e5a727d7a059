/*
 * Reads and writes app settings in the private SharedPreferences file named AppConfig.CONFIG, with
 * typed helpers for the token, the city name and the city id. Every call opens the same file, so
 * values written through one Context are read back through any other. Missing keys read as "" for
 * strings and 0 for ints, so callers cannot tell "never saved" from an empty or zero value.
 */
package com.norvarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarex.sing.AppConfig;

/**
 * 本地配置：token、城市及其它键值，存于 AppConfig.CONFIG
 */
public class SafePreference {
    private static final String TOKEN = "token";
    private static final String CITY_ID = "cityId";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(AppConfig.CONFIG, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        // apply() writes asynchronously, but values read back in the same process see the change
        // at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String getStr(Context context, String key) {
        // An absent key gives "" rather than null, which is why an empty token means no logged-in
        // user.
        return sp(context).getString(key, "");
    }

    public static int getInteger(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    /** A null token (an answer that carries none) leaves the stored one. */
    public static void saveToken(Context context, String token) {
        if (token != null) {
            save(context, TOKEN, token);
        }
    }

    public static String getToken(Context context) {
        return getStr(context, TOKEN);
    }

    public static void saveCity(Context context, String city) {
        // The city name is stored under AppConfig.CITY, while the city id uses the private CITY_ID
        // key.
        save(context, AppConfig.CITY, city);
    }

    public static String getCity(Context context) {
        return getStr(context, AppConfig.CITY);
    }

    public static void saveCityId(Context context, int cityId) {
        save(context, CITY_ID, cityId);
    }

    public static int getCityId(Context context) {
        // Returns 0 when no city id was ever saved.
        return getInteger(context, CITY_ID);
    }
}
