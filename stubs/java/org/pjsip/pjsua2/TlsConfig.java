// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class TlsConfig {
    String certFile, privKeyFile;

    /**
     * Both ignored here; pjsua2 applies them.
     */
    public void setPassword(String password) {}
    public void setMethod(pjsip_ssl_method method) {}

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public void setPrivKeyFile(String privKeyFile) {
        this.privKeyFile = privKeyFile;
    }
}
