/*
 * Stores the rider's location, country code and app config as strings in the private preferences
 * file PREFS, and reads the config back as a ModelAppConfig through the shared Gson.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarovel.all_in_one.taxi.models.ModelAppConfig;

/**
 * The rider's session, kept in SharedPreferences.
 */
public class SessionManager {

    /**
     * Tests open this same file by name to write APP_CONFIG directly.
     */
    public static final String PREFS = "drarovel_session";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String COUNTRY_CODE = "country_code";
    /** The app config as JSON; with none kept, multiple rides are off. */
    public static final String APP_CONFIG = "app_config";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLocation(String latitude, String longitude) {
        preferences.edit().putString(LATITUDE, latitude).putString(LONGITUDE, longitude).apply();
    }

    public void setCountrCode(String countryCode) {
        preferences.edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    public ModelAppConfig getAppConfig() {
        // Reads {} when nothing is kept, so Gson builds the config from its field defaults.
        return SingletonGson.getInstance().fromJson(preferences.getString(APP_CONFIG, "{}"), ModelAppConfig.class);
    }
}
