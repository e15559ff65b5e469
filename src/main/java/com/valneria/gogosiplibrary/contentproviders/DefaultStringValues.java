/*
 * Maps string-typed preference keys to defaults that are all decimal digits. PreferencesWrapper
 * exposes the map publicly, returns these values for unset keys, and parses them in getInt when a
 * stored value is not an integer.
 */
package com.valneria.gogosiplibrary.contentproviders;

import java.util.HashMap;

final class DefaultStringValues extends HashMap<String, String> {
    DefaultStringValues() {
        put("log_level", "6");
        put("timer_min_se", "90");
        put("timer_sess_expires", "1800");
        put("snd_auto_close_time", "1");
        put("echo_cancellation_tail", "200");
        put("echo_mode", "3");
        put("snd_media_quality", "4");
        put("snd_clock_rate", "16000");
        put("snd_ptime", "20");
        put("sip_audio_mode", "0");
        put("micro_source", "1");
        put("thread_count", "0");
        put("headset_action", "0");
        put("audio_implementation", "0");
        put("dscp_val", "26");
        put("dtmf_mode", "0");
    }
}
