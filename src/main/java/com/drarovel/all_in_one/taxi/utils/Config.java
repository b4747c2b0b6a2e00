package com.drarovel.all_in_one.taxi.utils;

import android.content.Context;

import com.drarovel.all_in_one.R;

public class Config {

    public static final float MapDefaultZoom = 16f;

    /**
     * The maps key held in the app's resources, returned as it is.
     */
    public static String getEncodedApiKey(Context context) {
        return context.getString(R.string.google_api_key);
    }
}
