// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

/** Media settings; the stand-in carries no media, so it keeps none of them. */
public class MediaConfig {
    public void setChannelCount(long v) {}
    public void setEcTailLen(long v) {}
    public void setEcOptions(long v) {}
    public void setNoVad(boolean v) {}
    public void setQuality(long v) {}
    public void setClockRate(long v) {}
    public void setSndClockRate(long v) {}
    public void setAudioFramePtime(long v) {}
    public void setHasIoqueue(boolean v) {}
    public void setSndAutoCloseTime(long v) {}
}
