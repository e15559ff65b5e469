/*
 * Reads and writes the app's default SharedPreferences, falling back to three static default
 * tables keyed by preference name. Reads return the stored value when present, otherwise the table
 * default, or null for a key in no table. Writes either apply one at a time or, between beginEdit
 * and commitEdit, collect in a shared editor that is applied once. saveDefaults writes every table
 * entry through the same put methods and then hands this wrapper to PreferencesUpdater.
 */
package com.valneria.gogosiplibrary.contentproviders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valneria.gogosiplibrary.upgrade.PreferencesUpdater;
import com.valneria.gogosiplibrary.util.PreferenceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PreferencesWrapper {
    /**
     * Non-null only between beginEdit and commitEdit; while it is set, every put goes into it
     * instead of being applied at once.
     */
    private SharedPreferences.Editor editor;
    public static final HashMap<String, String> defaultStrings = new DefaultStringValues();
    private SharedPreferences prefs;
    private static final HashMap<String, Boolean> defaultBooleans = new DefaultBooleanValues();
    private static final HashMap<String, Float> defaultFloats = new DefaultFloatValues();

    public PreferencesWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Checks strings, then booleans, then floats, and returns the class of the first table
     * containing the key, or null when no table has it.
     */
    public static Class getDefaultType(String key) {
        if (defaultStrings.containsKey(key))
            return String.class;
        if (defaultBooleans.containsKey(key))
            return Boolean.class;
        if (defaultFloats.containsKey(key))
            return Float.class;
        return null;
    }

    /**
     * With no prefs, returns the table default, which is null for an unknown key. Otherwise the
     * stored value wins, and the default is used only when nothing is stored.
     */
    private static String getStringValue(SharedPreferences prefs, String key) {
        if (prefs == null)
            return defaultStrings.get(key);
        if (defaultStrings.containsKey(key))
            return prefs.getString(key, defaultStrings.get(key));
        else
            return prefs.getString(key, null);
    }

    private static Boolean getBooleanValue(SharedPreferences prefs, String key) {
        if (prefs == null)
            return defaultBooleans.get(key);
        else {
            if (defaultBooleans.containsKey(key))
                return prefs.getBoolean(key, defaultBooleans.get(key));
            // For keys without a default, contains is checked first so that an absent key returns
            // null instead of false.
            if (prefs.contains(key))
                return prefs.getBoolean(key, false);
            else
                return null;
        }
    }

    private static Float getFloatValue(SharedPreferences prefs, String key) {
        if (prefs == null)
            return defaultFloats.get(key);
        if (defaultFloats.containsKey(key))
            return prefs.getFloat(key, defaultFloats.get(key));
        // As for booleans, an absent key without a default yields null rather than 0.0.
        if (prefs.contains(key))
            return prefs.getFloat(key, 0.0F);
        else
            return null;
    }

    @SuppressLint("CommitPrefEdits")
    public void beginEdit() {
        // A second call replaces any open editor, and edits collected in it are lost unless
        // commitEdit was called first.
        editor = prefs.edit();
    }

    public void putFloat(String key, float value) {
        if (editor == null) {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putFloat(key, value);
            edt.apply();
        } else {
            editor.putFloat(key, value);
        }
    }

    public void putString(String key, String value) {

        if (editor == null) {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putString(key, value);
            edt.apply();
        } else {
            editor.putString(key, value);
        }
    }

    public void putMappedString(String namespace, String key, String value) {
        // When buildCodecName returns null, nothing is written.
        String cKey = PreferenceHelper.buildCodecName(namespace, key);
        if (cKey != null)
            putString(cKey, value);
    }

    public void putBoolean(String key, boolean value) {

        if (editor == null) {
            SharedPreferences.Editor edt = prefs.edit();
            edt.putBoolean(key, value);
            edt.apply();
        } else {
            editor.putBoolean(key, value);
        }
    }

    public String getString(String key) {
        return getStringValue(prefs, key);

    }

    /**
     * Applies asynchronously and clears the editor, so later puts apply one at a time again; it
     * does nothing if no edit is open.
     */
    public void commitEdit() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public Boolean getBoolean(String key) {
        return getBooleanValue(prefs, key);
    }

    /**
     * Overwrites stored values with every default, including ones the user changed. Each put sits
     * in its loop's update clause, so it runs once per key after the body fetches that key. Call
     * beginEdit first to batch the writes into one apply.
     */
    public void saveDefaults() {
        Set defaultSet = defaultStrings.keySet();
        Object obj;
        for (Iterator iterator = defaultSet.iterator(); iterator.hasNext(); putString((String) obj, defaultStrings.get(obj)))
            obj = iterator.next();
        defaultSet = defaultBooleans.keySet();
        Object obj1;
        for (Iterator iterator1 = defaultSet.iterator(); iterator1.hasNext(); putBoolean((String) obj1, defaultBooleans.get(obj1).booleanValue()))
            obj1 = iterator1.next();

        defaultSet = defaultFloats.keySet();
        Object obj2;
        for (Iterator iterator2 = defaultSet.iterator(); iterator2.hasNext(); putFloat((String) obj2, defaultFloats.get(obj2).floatValue()))
            obj2 = iterator2.next();
        // Runs after all defaults are queued; it gets this wrapper, so its writes use the same
        // open editor, if any.
        PreferencesUpdater.update(this);
    }

    public Float getFloat(String key) {
        return getFloatValue(prefs, key);
    }

    /**
     * Falls back to the default string when the stored text does not parse. For example, a stored
     * "abc" under snd_ptime yields 20, while an unknown key with nothing stored yields null,
     * because parsing null also throws NumberFormatException and there is no default.
     */
    public Integer getInt(String key) {
        Integer val = null;
        try {
            val = Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            Log.d("PreferencesWrapper", "Invalid " + key + " format : expect a int");
            String defaultValue = defaultStrings.get(key);
            if (defaultValue != null)
                val = Integer.parseInt(defaultValue);
        }
        return val;
    }

}
