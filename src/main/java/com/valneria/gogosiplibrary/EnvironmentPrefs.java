/*
 * Stores the chosen server environment's name as a string in the private "GR" preferences and
 * reads it back as a ServerEnvironment; after clearing the key, reads fall back to PROD.
 */
package com.valneria.gogosiplibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class EnvironmentPrefs {
    public static void clearEnvironment(Context context) {
        final SharedPreferences.Editor prefsEditor = context.getSharedPreferences("GR", Context.MODE_PRIVATE).edit();
        prefsEditor.remove("Environment");
        prefsEditor.apply();
    }

    public static void setEnvironment(Context context, String environment) {
        final SharedPreferences.Editor prefsEditor = context.getSharedPreferences("GR", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("Environment", environment);
        prefsEditor.apply();
    }

    public static ServerEnvironment getEnvironment(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("GR", Context.MODE_PRIVATE);
        // valueOf needs an exact, case-sensitive constant name, so any other stored string throws
        // IllegalArgumentException.
        return ServerEnvironment.valueOf(prefs.getString("Environment", "PROD"));
    }
}
