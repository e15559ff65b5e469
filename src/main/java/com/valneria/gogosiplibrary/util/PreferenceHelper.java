/*
 * Static helpers that build a new PreferencesWrapper from the context for each single read or
 * write, so nothing is cached between calls. buildCodecName also builds the keys of codec
 * settings.
 */
package com.valneria.gogosiplibrary.util;

import android.content.Context;
import android.net.Uri;

import com.valneria.gogosiplibrary.contentproviders.PreferencesWrapper;

/**
 * Settings access by key over PreferencesWrapper, so an unset key reads as its default.
 */
public class PreferenceHelper {
    /** Signals that the settings were reset. */
    public static final Uri RAZ_URI = Uri.parse("content://com.valneria.gogosiplibrary.prefs/raz");

    public static void setString(Context context, String key, String value) {
        new PreferencesWrapper(context).putString(key, value);
    }

    /** A key with no default and no stored value reads as false. */
    public static boolean getBoolean(Context context, String key) {
        return Boolean.TRUE.equals(new PreferencesWrapper(context).getBoolean(key));
    }

    public static String getString(Context context, String key) {
        return new PreferencesWrapper(context).getString(key);
    }

    public static int getInteger(Context context, String key) {
        return new PreferencesWrapper(context).getInt(key);
    }

    /** The key of a codec setting, e.g. "codec_g729_8000_1_wb" for ("wb", "G729/8000/1"). */
    public static String buildCodecName(String namespace, String key) {
        // Either part null gives null, not a key.
        if (namespace == null || key == null)
            return null;
        // The key is lower-cased and then only slashes are replaced, so any other character, such
        // as a space, is kept as it is.
        return "codec_" + key.toLowerCase().replace('/', '_') + "_" + namespace;
    }
}
