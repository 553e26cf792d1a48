/*
 * Wraps the app's default SharedPreferences in one lazily created instance. It offers typed
 * getters and setters for the settings JSON and four counters, plus generic string, int and long
 * reads and writes by key. Every write goes through an editor's apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.meltenia.mycampervan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharingPreferents {

    public static final String NAME_SHARE_PREF_APPLICATION_SETTINGS = "app";
    public static final String NAME_SHARE_PREF_COUNTER_PROMO_CAMPING_THINGS = "promo_v_1_0";
    public static final String NAME_SHARE_PREF_COUNTER_ADS = "ads";
    public static final String NAME_SHARE_PREF_COUNTER_REVIEWS = "reviews";
    public static final String NAME_SHARE_PREF_COUNTER_INFO = "info_v_1_0";

    private SharedPreferences preferences;
    private Context context;

    /**
     * The context given to the first getInstance call is the one kept, and later calls ignore
     * their argument.
     */
    private static SharingPreferents instance;

    private SharingPreferents(Context ctx) {
        this.context = ctx;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static SharingPreferents getInstance(Context ctx) {
        if (instance == null) {
            instance = new SharingPreferents(ctx);
        }
        return instance;
    }

    public int getCounterPromoCampingThings() {
        // Each counter reads 0 until it is first written.
        return preferences.getInt(NAME_SHARE_PREF_COUNTER_PROMO_CAMPING_THINGS, 0);
    }

    public void setCounterPromoCampingThings(int counter) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(NAME_SHARE_PREF_COUNTER_PROMO_CAMPING_THINGS, counter);
        ed.apply();
    }

    public int getCounterAds() {
        return preferences.getInt(NAME_SHARE_PREF_COUNTER_ADS, 0);
    }

    public void setCounterAds(int counter) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(NAME_SHARE_PREF_COUNTER_ADS, counter);
        ed.apply();
    }

    public int getCounterReviews() {
        return preferences.getInt(NAME_SHARE_PREF_COUNTER_REVIEWS, 0);
    }

    public void setCounterReviews(int counter) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(NAME_SHARE_PREF_COUNTER_REVIEWS, counter);
        ed.apply();
    }

    public int getCounterInfo() {
        return preferences.getInt(NAME_SHARE_PREF_COUNTER_INFO, 0);
    }

    public void setCounterInfoDialog(int counter) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(NAME_SHARE_PREF_COUNTER_INFO, counter);
        ed.apply();
    }

    public String getApplicationSettings() {
        // Returns the stored settings JSON, or the empty default when nothing has been saved;
        // SettingsManager replaces unparseable text with defaults.
        return preferences.getString(NAME_SHARE_PREF_APPLICATION_SETTINGS, "");
    }

    public void setApplicationSettings(String configuration) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(NAME_SHARE_PREF_APPLICATION_SETTINGS, configuration);
        ed.apply();
    }

    public void write(String key, String value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(key, value);
        ed.apply();
    }

    public void writeLong(String key, Long value) {
        SharedPreferences.Editor ed = preferences.edit();
        // putLong takes a primitive, so a null Long is unboxed and throws NullPointerException.
        // writeInt behaves the same way.
        ed.putLong(key, value);
        ed.apply();
    }

    public void writeInt(String key, Integer value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    public String read(String key) {
        // A missing key reads as null here. readInt and readLong cannot return null, because
        // SharedPreferences needs a primitive default, so they return MIN_VALUE sentinels instead.
        return preferences.getString(key, null);
    }

    public Integer readInt(String key) {
        // A missing key returns Integer.MIN_VALUE, so a value stored as Integer.MIN_VALUE cannot
        // be told apart from an absent one.
        return preferences.getInt(key, Integer.MIN_VALUE);
    }

    public Long readLong(String key) {
        return preferences.getLong(key, Long.MIN_VALUE);
    }

}
