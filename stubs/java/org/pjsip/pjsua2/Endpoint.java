// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One library instance. Codecs are the built-in ones plus any a codec library registers; TLS
 * transports need their certificate and key files; accounts that are created can be handed an
 * incoming message with receiveInstantMessage, as the stack does when a MESSAGE arrives.
 */
public class Endpoint {
    private static Endpoint instance;
    static final List<String> codecs = new ArrayList<>(List.of("PCMU/8000/1", "PCMA/8000/1"));
    final List<Account> accounts = new ArrayList<>();
    private LogWriter writer;
    private int transports;

    public Endpoint() {
        // A second Endpoint replaces the first here; pjsua2 rejects it with an error.
        instance = this;
    }

    public static Endpoint instance() {
        // Returns null when none exists; pjsua2 raises an error instead.
        return instance;
    }

    /** Called by a codec library that registers itself with the stack. */
    public static void codecRegister(String codecId) {
        if (!codecs.contains(codecId))
            codecs.add(codecId);
    }

    void log(String msg) {
        if (writer != null)
            writer.write(new LogEntry(msg));
    }

    /**
     * Does nothing; pjsua2 creates the library here.
     */
    public void libCreate() {
    }

    public void libInit(EpConfig config) {
        writer = config.getLogConfig().writer;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig config) {
        TlsConfig tls = config.getTlsConfig();
        if (type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS
                && !(new File(tls.certFile).isFile() && new File(tls.privKeyFile).isFile()))
            throw new RuntimeException("TLS certificate or key file not found");
        log("transport " + type + " created");
        return transports++;
    }

    public void libStart() {
        log("library started");
    }

    public void libDestroy() {
        accounts.clear();
        log("library destroyed");
    }

    public void delete() {
        if (instance == this)
            instance = null;
    }

    public CodecInfoVector codecEnum() {
        CodecInfoVector infos = new CodecInfoVector();
        for (String id : codecs)
            infos.add(new CodecInfo(id));
        return infos;
    }

    public void codecSetPriority(String codecId, short priority) {
    }

    public void hangupAllCalls() {
    }

    /** Hands an incoming MESSAGE to one registered account, as the stack does outside a dialog. */
    public void receiveInstantMessage(String fromUri, String body) {
        for (Account account : new ArrayList<>(accounts))
            if (account.registered) {
                account.onInstantMessage(new OnInstantMessageParam(fromUri, body));
                return;
            }
    }
}
