package com.valneria.gogosiplibrary.contentproviders;

import java.util.HashMap;

/**
 * Stored as Float objects, as getFloatValue reads them.
 */
final class DefaultFloatValues extends HashMap<String, Float> {
    DefaultFloatValues() {
        put("snd_mic_level", 1.0F);
        put("snd_speaker_level", 1.0F);
        put("snd_bt_mic_level", 1.0F);
        put("snd_bt_speaker_level", 1.0F);
        put("snd_stream_level", 8.0F);
    }
}
