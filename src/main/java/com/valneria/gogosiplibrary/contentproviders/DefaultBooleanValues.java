/*
 * Holds the built-in default for each boolean preference key, filled once by the constructor.
 * PreferencesWrapper keeps one static instance to answer reads of keys that were never stored, to
 * report a key's type in getDefaultType and to write every entry in saveDefaults. getDefaultType
 * checks the string table first, so a key that also appeared there would be reported as String.
 */
package com.valneria.gogosiplibrary.contentproviders;

import java.util.HashMap;

final class DefaultBooleanValues extends HashMap<String, Boolean> {
    DefaultBooleanValues() {
        put("enable_qos", false);
        put("use_compact_form", false);
        put("force_no_update", true);
        put("disable_tcp_switch", true);
        put("disable_rport", false);
        put("echo_cancellation", true);
        put("enable_vad", false);
        put("enable_ns", false);
        put("use_soft_volume", false);
        put("use_routing_api", true);
        put("use_mode_api", false);
        put("has_io_queue", false);
        put("set_audio_generate_tone", false);
        put("use_sgs_call_hack", false);
        put("use_webrtc_hack", false);
        put("do_focus_audio", true);
        put("setup_audio_before_init", true);
        put("keep_awake_incall", false);
        put("invert_proximity_sensor", false);
        put("integrate_with_native_calllogs", true);
        put("integrate_with_native_dialer", true);
        put("integrate_tel_privileged", false);
        put("use_alternate_unlocker", false);
    }
}
