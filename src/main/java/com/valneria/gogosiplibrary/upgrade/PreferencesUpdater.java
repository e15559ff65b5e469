package com.valneria.gogosiplibrary.upgrade;

import com.valneria.gogosiplibrary.contentproviders.PreferencesWrapper;

/**
 * Moves stored settings from an earlier layout to the current one. There has been one layout
 * only, so there is nothing to move yet.
 */
public class PreferencesUpdater {
    /**
     * Reads and writes nothing and returns at once, so calling it leaves the stored settings as
     * they are.
     */
    public static void update(PreferencesWrapper preferences) {
    }
}
