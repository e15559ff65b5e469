/*
 * Gives the build's carrier and its API client id and URLs, all read as resource strings, and
 * passes environment reads and writes through to EnvironmentPrefs. getInstance builds a new object
 * on every call, and that object keeps only the context's Resources.
 */
package com.valneria.app.utils;

import android.content.Context;
import android.content.res.Resources;

import com.valneria.app.R;
import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.ServerEnvironment;

/**
 * The carrier this build is made for and its REST settings, all read from resources.
 */
public class CarrierUtils {

    public enum Carrier { gogo, vna }

    private final Resources resources;

    private CarrierUtils(Context context) {
        resources = context.getResources();
    }

    public static CarrierUtils getInstance(Context context) {
        return new CarrierUtils(context);
    }

    public static Carrier getCarrier(Context context) {
        // valueOf needs the carrier resource string to match a constant exactly, "gogo" or "vna".
        // Any other value throws IllegalArgumentException.
        return Carrier.valueOf(context.getString(R.string.carrier));
    }

    public static ServerEnvironment getEnvironment(Context context) {
        return EnvironmentPrefs.getEnvironment(context);
    }

    public static void setEnvironment(Context context, String environment) {
        // getEnvironment reads back what this stores, since both go through EnvironmentPrefs.
        EnvironmentPrefs.setEnvironment(context, environment);
    }

    public String getClientId() {
        return resources.getString(R.string.api_client_id);
    }

    public String getBaseUrl() {
        return resources.getString(R.string.api_base_url);
    }

    public String getShortcodeUrl() {
        return resources.getString(R.string.api_shortcode_url);
    }

    public String getPaymentUrl() {
        return resources.getString(R.string.api_payment_url);
    }

    public String getOrderUrl() {
        return resources.getString(R.string.api_order_url);
    }
}
