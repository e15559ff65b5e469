// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class LogConfig {
    private long decor = pj_log_decoration.PJ_LOG_HAS_CR.swigValue()
            | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue() | pj_log_decoration.PJ_LOG_HAS_TIME.swigValue();
    LogWriter writer;

    /**
     * Ignored, unlike pjsua2: every stub message reaches the writer.
     */
    public void setLevel(long level) {}
    public void setConsoleLevel(long consoleLevel) {}

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
