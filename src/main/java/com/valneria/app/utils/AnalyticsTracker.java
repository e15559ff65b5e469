/*
 * Sends app events to the analytics library as named actions, each with a map of context data, and
 * passes lifecycle-collection calls through to the library's Config. Each event method builds a
 * fresh map holding a flag set to "1", the gdid from SipManager and any event fields, then makes
 * one Analytics.trackAction call. Both pass purchases go through trackPurchase and differ only in
 * their fixed products string. No state is kept between calls.
 */
package com.valneria.app.utils;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.valneria.sip.SipManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Each lifecycle call goes straight to Config; nothing is stored here.
     */
    public static void pauseLifecycleData() {
        Config.pauseCollectingLifecycleData();
    }

    public static void collectLifecycleData(Activity baseActivity) {
        Config.collectLifecycleData(baseActivity);
    }

    public static void setContext(Context context) {
        Config.setContext(context);
    }

    public static void trackPurchaseFailed(String errorDescription) {
        Map<String, Object> contextData = new HashMap<String, Object>();

        // add context data
        contextData.put("gogotext.purchasefailed", "1");
        // gdid is read from SipManager on every call, so each event carries the value current at
        // that moment.
        contextData.put("gogotext.gdid", SipManager.getInstance().getGdid());
        contextData.put("gogotext.errordescription", errorDescription);

        Analytics.trackAction("gogotext.purchasefailed", contextData);
    }

    public static void trackError(String exception, String statusCode, String statusDescription, String errorDescription) {
        Map<String, Object> contextData = new HashMap<String, Object>();

        // add context data
        contextData.put("gogotext.error", "1");
        // The three parts are joined with "|": ("Timeout", "504", "Gateway Timeout") gives
        // "Timeout|504|Gateway Timeout", and a null part appears as the text null.
        contextData.put("gogotext.errortype", exception + "|" + statusCode + "|" + statusDescription);
        contextData.put("gogotext.errordescription", errorDescription);
        contextData.put("gogotext.gdid", SipManager.getInstance().getGdid());

        Analytics.trackAction("gogotext.error", contextData);

    }

    public static void trackAddToCart() {
        Map<String, Object> contextData = new HashMap<String, Object>();

        // add context data
        contextData.put("gogotext.add", "1");
        contextData.put("gogotext.gdid", SipManager.getInstance().getGdid());


        // The action name here differs from the flag key put in the map, as it does for checkout
        // and purchase.
        Analytics.trackAction("scAdd", contextData);
    }

    public static void trackFullPassPurchase(String itemName) {
        // The products string is fixed, and its last field is 1.99; the free pass variant differs
        // only in 0.00.
        String itemDetails = ";Inflight Text Pass;1;1.99";
        trackPurchase(itemDetails);
    }

    public static void trackFreePassPurchase() {
        String itemDetails = ";Inflight Text Pass;1;0.00";
        trackPurchase(itemDetails);
    }

    public static void trackCheckout() {

        Map<String, Object> contextData = new HashMap<String, Object>();

        // add context data
        contextData.put("gogotext.checkout", "1");
        contextData.put("gogotext.gdid", SipManager.getInstance().getGdid());


        Analytics.trackAction("scCheckout", contextData);
    }

    /**
     * Shared by both pass purchases, which supply only the products string.
     */
    private static void trackPurchase(String itemDetails) {

        Map<String, Object> contextData = new HashMap<String, Object>();

        // add context data
        contextData.put("&&products", itemDetails);
        contextData.put("gogotext.purchase", "1");
        contextData.put("gogotext.gdid", SipManager.getInstance().getGdid());

        Analytics.trackAction("purchase", contextData);
    }
}
