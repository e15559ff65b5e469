package com.valneria.app.utils.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The one charset LineReader reads: a byte '\n' always ends a line in it. */
final class SupportedCharsets {
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;

    private SupportedCharsets() {
    }
}
