// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class CodecInfo {
    private final String codecId;

    CodecInfo(String codecId) {
        this.codecId = codecId;
    }

    public String getCodecId() {
        return codecId;
    }

    @Override
    public String toString() {
        return codecId;
    }
}
