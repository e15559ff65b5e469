// Stand-in for the native G.729 codec library (org.evlero.g729), which no registry serves: init
// registers the codec with the pjsua2 stand-in, as the native library does with the stack.

package org.evlero.g729;

import org.pjsip.pjsua2.Endpoint;

class g729CodecJNI {
    static long pjmediaG729Init() {
        Endpoint.codecRegister("G729/8000/1");
        return 0;
    }

    static long pjmediaCodecG729Deinit() {
        return 0;
    }
}
