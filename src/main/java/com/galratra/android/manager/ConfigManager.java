/*
 * Singleton wrapper around one private SharedPreferences file that stores integer settings by key.
 * init must be called with the Application before any getter or setter, because every access opens
 * the file through that context.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {

    private Application appContext;

    private static ConfigManager instance;

    private ConfigManager() {

    }

    public void init(Application appContext) {
        this.appContext = appContext;
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    public int getInt(String key) {

        // A missing key reads as 0, so a stored 0 cannot be told apart from an absent key; use
        // getIntWithDefault when that difference matters.
        SharedPreferences sp = appContext.getSharedPreferences("common_config_file", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);

    }

    public int getIntWithDefault(String key, int value) {

        SharedPreferences sp = appContext.getSharedPreferences("common_config_file", Context.MODE_PRIVATE);
        return sp.getInt(key, value);

    }

    public void putInt(String key, int value) {

        SharedPreferences sp = appContext.getSharedPreferences("common_config_file", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(key, value);

        // apply writes to disk in the background, but later getInt calls see the new value at
        // once.
        editor.apply();
    }

}
