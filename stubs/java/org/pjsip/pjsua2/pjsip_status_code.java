// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_OK, PJSIP_SC_SERVICE_UNAVAILABLE, PJSIP_SC_SERVER_TIMEOUT
}
