/*
 * Sends text messages through the service's SIP account and turns message events into broadcasts.
 * sendMessage needs both an account and a registered service. Outcomes arrive later through
 * SipAccount, which calls onMessageStatus and onMessageReceived. Both reduce the SIP URI to its
 * number and broadcast only within this package.
 */
package com.valneria.gogosiplibrary.sipconfig;

import android.content.Intent;
import android.util.Log;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.service.SipService;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.SendInstantMessageParam;

/**
 * Holds the service's SIP account and carries its texts: sendMessage sends a SIP MESSAGE, and
 * each outcome and each incoming text is handed to the app as an ordered broadcast.
 */
public class SipManager {
    private final SipService service;
    /**
     * Cleared by SipService.closeSipProfile; while null, sendMessage sends nothing.
     */
    private SipAccount account;

    public SipManager(SipService service) {
        this.service = service;
    }

    public void setAccount(SipAccount account) {
        this.account = account;
    }

    public SipAccount getAccount() {
        return account;
    }

    /**
     * Returns 0 when nothing was sent (no registered account, or the stack refused it); the
     * caller then reports the failure itself.
     */
    public int sendMessage(String text, String toNumber) {
        // An account that exists but is not registered also gives 0.
        if (account == null || !service.isSipRegistered())
            return 0;
        BuddyConfig config = new BuddyConfig();
        // The recipient URI uses the account's SBC host, so toNumber is expected to be the bare
        // user part.
        config.setUri("sip:" + toNumber + "@" + EnvironmentPrefs.getEnvironment(service).getSbcHost());
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContent(text);
        try {
            // A new Buddy is made for every message. A return of 1 only means the stack accepted
            // the send; delivery is reported later through onMessageStatus.
            Buddy buddy = new Buddy();
            buddy.create(account, config);
            buddy.sendInstantMessage(prm);
        } catch (Exception e) {
            Log.e("Messaging", "MESSAGE not sent", e);
            return 0;
        }
        return 1;
    }

    void onMessageStatus(String toUri, String body, boolean sent) {
        broadcast(sent ? "com.valneria.messageSentSuccessful" : "com.valneria.messageFailure",
                "intent_extra_sent_message_to_address", toUri, "intent_extra_sent_message_body", body);
    }

    void onMessageReceived(String fromUri, String body) {
        broadcast("com.valneria.messageReceived",
                "messageReceivedInfoFromAddress", fromUri, "messageReceivedInfoMsgBody", body);
    }

    private void broadcast(String action, String addressKey, String uri, String bodyKey, String body) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's receivers. The ordered broadcast reaches them
        // one at a time, by priority.
        intent.setPackage(service.getPackageName());
        intent.putExtra(addressKey, number(uri));
        intent.putExtra(bodyKey, body);
        service.sendOrderedBroadcast(intent, null);
    }

    /** The user part of a SIP URI: "<sip:15551234567@host>" gives "15551234567". */
    private static String number(String uri) {
        // A URI without "sip:" makes indexOf return -1, so start is 3 and fails start < 4:
        // "tel:123" comes back whole. A URI with no '@' after "sip:" also comes back whole.
        int start = uri.indexOf("sip:") + 4;
        int end = uri.indexOf('@', start);
        return start < 4 || end < 0 ? uri : uri.substring(start, end);
    }
}
