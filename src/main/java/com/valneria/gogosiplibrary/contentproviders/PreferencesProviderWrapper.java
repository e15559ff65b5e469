/*
 * Gives the SIP layer typed access to preferences through PreferenceHelper, using the same key
 * names as the default tables, and turns a few of them into media settings with fallback values.
 * Every read goes to PreferenceHelper on each call, so nothing is cached here.
 * notifyPreferencesChanged signals a change by sending an empty update for a content URI through
 * the context's ContentResolver.
 */
package com.valneria.gogosiplibrary.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valneria.gogosiplibrary.util.PreferenceHelper;

import java.util.List;

public class PreferencesProviderWrapper {
    private Context context;
    private ContentResolver resolver;

    public PreferencesProviderWrapper(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * Sends no values and no selection; the update only serves as a change signal on
     * PreferenceHelper.RAZ_URI.
     */
    public void notifyPreferencesChanged() {
        Uri uri = PreferenceHelper.RAZ_URI;
        resolver.update(uri, new ContentValues(), null, null);
    }

    public void putString(String name, String value) {
        PreferenceHelper.setString(context, name, value);
    }

    /**
     * Joins each element's string form with "|" and stores the result under codecs_list; a null
     * list leaves the stored value unchanged.
     */
    public void saveCodecList(List enabledCodecs) {
        if (enabledCodecs != null) {
            String codecs = TextUtils.join("|", enabledCodecs);
            putString("codecs_list", codecs);
        }
    }

    public boolean getBoolean(String name) {
        return PreferenceHelper.getBoolean(context, name);
    }

    /**
     * Parses the stored text as an int and widens it to long. For example, "8000" gives 8000,
     * while text that does not parse is logged and 16000 is kept.
     */
    public long getClockRate() {
        String sndClockRate = getString("snd_clock_rate");
        long finalClockRate = 16000L;

        try {
            finalClockRate = Integer.parseInt(sndClockRate);
        } catch (NumberFormatException e) {
            Log.e("PreferencesProviderWrapper", "Clock rate " + sndClockRate +
                    " not well formated");
        }
        return finalClockRate;
    }

    public String getString(String name) {
        return PreferenceHelper.getString(context, name);
    }

    public int getInt(String name) {
        return PreferenceHelper.getInteger(context, name);
    }

    public boolean isEchoCancellationEnabled() {
        return getBoolean("echo_cancellation");
    }

    /**
     * Returns 0 when echo cancellation is off, whatever tail length is stored, so callers can pass
     * the result straight to the media config.
     */
    public long getEchoTailLength() {
        if (!isEchoCancellationEnabled())
            return 0L;
        else
            return getInt("echo_cancellation_tail");
    }

    /**
     * Accepts only 0 to 10 inclusive. For example, "7" gives 7, while "11", "-1" or unparseable
     * text all give 4; only the unparseable case is logged.
     */
    public long getMediaQuality() {
        long finalAudioQuality = 4L;
        String audioQuality = getString("snd_media_quality");
        try {
            int val = Integer.parseInt(audioQuality);
            if (val <= 10 && val >= 0)
                finalAudioQuality = val;
        } catch (NumberFormatException e) {
            Log.e("PreferencesProviderWrapper", "Audio quality " + audioQuality +
                    " not well formated");
        }
        return finalAudioQuality;
    }
}
