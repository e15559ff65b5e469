package com.valneria.app;

/**
 * Build values. The type matches the "release" literals inlined elsewhere in the code.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
