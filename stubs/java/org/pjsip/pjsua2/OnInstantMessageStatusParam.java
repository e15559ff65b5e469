// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class OnInstantMessageStatusParam {
    private final pjsip_status_code code;
    private final String toUri;
    private final String msgBody;

    OnInstantMessageStatusParam(pjsip_status_code code, String toUri, String msgBody) {
        this.code = code;
        this.toUri = toUri;
        this.msgBody = msgBody;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getToUri() {
        return toUri;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
