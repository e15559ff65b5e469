// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class AccountInfo {
    /**
     * Keeps nothing, unlike pjsua2.
     */
    public void setRegStatus(pjsip_status_code regStatus) {}
}
