/*
 * Runs one pjsua2 Endpoint for the SIP service. startEndpoint creates, configures and starts the
 * library with transports and codecs; registerAccount then creates and registers a SipAccount on
 * it; disconnectAccount tears that account down; and stopEndpoint destroys the library. The
 * endpointStarted flag gates registration and teardown, and destroyLibrary clears it together with
 * the endpoint reference on each failure after libCreate. Media settings come from the service's
 * PreferencesProviderWrapper. The user-agent strings and transport ids are static, so all
 * instances share them.
 */
package com.valneria.gogosiplibrary.sipconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.valneria.gogosiplibrary.contentproviders.PreferencesProviderWrapper;
import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.util.AlarmScheduler;

import org.evlero.g729.G729Codec;

import java.util.ArrayList;
import java.util.Locale;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_ssl_method;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class SipConfig {
    /**
     * Null until startEndpoint runs; destroyLibrary deletes the native object and sets this back
     * to null.
     */
    private Endpoint endpoint;
    private boolean created = false;
    /**
     * Becomes true only after codecs are configured, at the very end of startEndpoint;
     * registerAccount and stopEndpoint check it.
     */
    private boolean endpointStarted = false;
    /**
     * Set from outside through setConnected, and cleared by disconnectAccount and destroyLibrary.
     */
    private boolean connected = false;

    /**
     * Static ids returned by transportCreate in startEndpoint and handed out by getTransportId.
     */
    private static int tcpTransportId;
    private static int udpTransportId = -1;
    public static int tlsTransportId = -1;
    /**
     * Filled by buildUserAgent when an instance is constructed; the full form goes into the
     * endpoint's UaConfig.
     */
    private static String userAgent = "";
    private static String shortUserAgent = "";

    /**
     * Static; each configureCodecs run clears it before listing the enabled codecs.
     */
    private static ArrayList enabledCodecs = new ArrayList();
    public PreferencesProviderWrapper preferences;
    public SipService sipService;

    private SipAccount account;
    private String accountUser;

    private LogWriter logWriter;
    private SipManager sipManager;

    public SipConfig(SipManager sipManager, SipService service) {
        this.sipManager = sipManager;
        sipService = service;
        preferences = service.getPreferences();
        buildUserAgent();
    }

    /**
     * Only TLS gets extra settings: certificate and key files in the app's files directory. Every
     * other type uses a default TransportConfig. Exceptions from transportCreate propagate to
     * startEndpoint, which destroys the library.
     */
    private int createTransport(pjsip_transport_type_e type) {
        TransportConfig transportConfig = new TransportConfig();
        if (type.equals(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS)) {
            TlsConfig tls = transportConfig.getTlsConfig();
            tls.setPassword("password");
            tls.setCertFile(sipService.getFilesDir().toString() + "/cert.pem");
            tls.setPrivKeyFile(sipService.getFilesDir().toString() + "/privatekey.pem");
            tls.setMethod(pjsip_ssl_method.PJSIP_SSLV23_METHOD);
            transportConfig.setTlsConfig(tls);
        }
        return endpoint.transportCreate(type, transportConfig);
    }

    public static String getShortUserAgent() {
        return shortUserAgent;
    }

    /**
     * Gives every enumerated codec priority 0 except G729/8000/1, which gets 254 and is the only
     * entry listed. For example, an enumeration of PCMU/8000/1 and G729/8000/1 leaves PCMU at 0
     * and saves a one-entry list. If enumeration throws partway through, later codecs keep their
     * earlier priority, and the partial list is still saved.
     */
    private void configureCodecs() {
        G729Codec.init();
        enabledCodecs.clear();

        try {
            CodecInfoVector infos = endpoint.codecEnum();
            for (int i = 0; i < infos.size(); i++) {
                String codecId = infos.get(i).getCodecId();
                if (codecId.equals("G729/8000/1")) {
                    endpoint.codecSetPriority(codecId, (short) 254);
                    enabledCodecs.add(infos.get(i));
                    Log.d("SipConfig", "codec added: " + codecId);
                } else
                    endpoint.codecSetPriority(codecId, (short) 0);
            }

        } catch (Exception e) {
            Log.e("SipConfig", "Failed to get CodecVector");
            e.printStackTrace();
        }
        preferences.saveCodecList(enabledCodecs);
    }

    /**
     * Continues after a libDestroy failure, so the Java wrapper is still deleted, the flags are
     * reset and the alarm scheduler is stopped.
     */
    private void destroyLibrary() {
        Log.d("SipConfig", "Clean PJSUA");
        G729Codec.deinit();
        Runtime.getRuntime().gc();
        try {
            endpoint.libDestroy();
        } catch (Exception e) {
            Log.e("SipConfig", "Error destroying library");
            e.printStackTrace();
        }
        endpoint.delete();
        endpoint = null;
        endpointStarted = false;
        connected = false;
        AlarmScheduler.getInstance().stop();
    }

    /**
     * Builds both user-agent strings from the package version, device build fields, locale and
     * Wi-Fi MAC address. For example, versionName 1.2 and versionCode 5 give GGTT:And:1.2.5. If
     * the package lookup throws, the prefix stays and build stays 0, which gives GGTT:And:.0.
     */
    private void buildUserAgent() {
        String packageVersion = "";
        int build = 0;
        try {
            Context context = sipService.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            packageVersion = "GGTT:And:";
            packageVersion += manager.getPackageInfo(context.getPackageName(), 0).versionName;
            build = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        packageVersion = packageVersion + "." + build;

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        WifiManager wifiManager = (WifiManager) sipService.getSystemService(Context.WIFI_SERVICE);
        String mac = wifiManager.getConnectionInfo().getMacAddress();

        Configuration config = sipService.getResources().getConfiguration();
        String region = config.locale.getCountry();
        String language = config.locale.getLanguage();
        String fullManufacturer = manufacturer + ":" + model;
        String versionStr = "Android" + version;
        // The full form is version(manufacturer:model:AndroidRELEASE:COUNTRY_language:mac), with
        // every space removed afterwards.
        userAgent = packageVersion + "(" + fullManufacturer + ":" + versionStr + ":" +
                region + "_" + language + ":" + mac + ")";
        userAgent = userAgent.replace(" ", "");

        // The short form is version(vRELEASE), with spaces removed.
        shortUserAgent = packageVersion + "(v" + version + ")";
        shortUserAgent = shortUserAgent.replace(" ", "");
        Log.v("SipConfig", userAgent);
    }

    private static String getUserAgent() {
        return userAgent;
    }

    /**
     * Does nothing until startEndpoint has succeeded. create(..., true) makes this the default
     * account, and the SipManager receives it only when create does not throw.
     */
    public void registerAccount(String accountUsername) {

        if (!endpointStarted) {
            Log.d("SipConfig", "sip service not created yet");
            return;
        }
        // Stored before account creation, so it keeps the new name even when creation fails.
        accountUser = accountUsername;
        account = new SipAccount(sipManager, sipService);

        AccountConfig accountConfig = account.configure(sipService, accountUsername);
        Log.v("SipConfig", "Account config");
        try {
            account.create(accountConfig, true);
            // The SipManager gets the account before registration is attempted, so it holds the
            // account even if setRegistration throws.
            sipManager.setAccount(account);
        } catch (Exception e) {
            Log.e("SipConfig", "Could not create Acc with accConfig");
            e.printStackTrace();
            return;
        }
        try {
            account.setRegistration(true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v("SipConfig", "SipConnect started");
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns true at once if already started. The order is fixed: libCreate, then libInit with
     * the EpConfig, then transports, then libStart, then codecs. Any failure returns false with
     * endpointStarted still false; one after libCreate destroys the library first.
     */
    public boolean startEndpoint(SipService service) {
        if (endpointStarted)
            return true;

        Log.d("SipConfig", "creating Sip Service");

        endpoint = new Endpoint();
        if (endpoint == null)
            return false;

        Log.d("SipConfig", "endpoint not null");

        try {
            endpoint.libCreate();
        } catch (Exception e) {
            Log.e("SipConfig", "Could not Create endpoint Lib");
            e.printStackTrace();
            return false;
        }
        Log.v("SipConfig", "Endpoint Created");

        // Started right after libCreate; on every later failure path, destroyLibrary stops it
        // again.
        AlarmScheduler.getInstance().start(sipService);

        Log.v("SipConfig", "Scheduled Timer");

        EpConfig endpointConfig = new EpConfig();

        MediaConfig medConfig = endpointConfig.getMedConfig();
        LogConfig logConfig = endpointConfig.getLogConfig();
        UaConfig uaConfig = endpointConfig.getUaConfig();

        uaConfig.setUserAgent(getUserAgent());
        // Allows at most 4 simultaneous calls.
        uaConfig.setMaxCalls(4L);
        uaConfig.setThreadCnt(0L);
        logConfig.setLevel(3L);
        logConfig.setConsoleLevel(3L);
        // Held in a field so the Java writer stays reachable for as long as the native logger may
        // call it.
        logWriter = new SipLogWriter(this);

        logConfig.setWriter(logWriter);
        // The bitwise AND keeps only the CR and NEWLINE flags that were already set and drops
        // every other decoration.
        logConfig.setDecor(logConfig.getDecor() & (pj_log_decoration.PJ_LOG_HAS_CR.swigValue()
                | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        medConfig.setChannelCount(1L);
        medConfig.setEcTailLen(preferences.getEchoTailLength());

        // When the stored clock rate is above 16000 and the echo mode is 3, the mode becomes 1.
        // For example, 32000 with 3 gives 1, while 16000 with 3 stays 3.
        int ecOptions = preferences.getInt("echo_mode");
        if (preferences.getClockRate() > 16000L && ecOptions == 3)
            ecOptions = 1;
        medConfig.setEcOptions(ecOptions);

        medConfig.setNoVad(!preferences.getBoolean("enable_vad"));
        medConfig.setQuality(preferences.getMediaQuality());
        // Both rates are fixed at 16000; the snd_clock_rate preference only affects the echo
        // option above.
        medConfig.setClockRate(16000L);
        medConfig.setSndClockRate(16000L);
        medConfig.setAudioFramePtime(preferences.getInt("snd_ptime"));
        medConfig.setHasIoqueue(false);
        medConfig.setSndAutoCloseTime(30);
        endpointConfig.setMedConfig(medConfig);

        try {
            endpoint.libInit(endpointConfig);
        } catch (Exception e) {
            Log.e("SipConfig", "Could not init endpointConfig");
            e.printStackTrace();
            destroyLibrary();
            return false;
        }
        // Created in the order UDP, TCP, then TLS. A failure on any one destroys the library, but
        // ids already assigned keep their new values.
        try {
            udpTransportId = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP);
            tcpTransportId = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP);
            tlsTransportId = createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS);
        } catch (Exception e) {
            Log.e("SipConfig", "Error Could not create Transport");
            e.printStackTrace();
            destroyLibrary();
            return false;
        }
        try {
            endpoint.libStart();
        } catch (Exception e) {
            Log.e("SipConfig", "Error Could not start Endpoint libStart ");
            e.printStackTrace();
            destroyLibrary();
            return false;
        }

        // Runs only after libStart succeeds; a codec failure is handled inside configureCodecs and
        // does not stop the start.
        configureCodecs();
        endpointStarted = true;
        Log.d("SipConfig", "SipService started");
        return true;
    }

    /**
     * The match is case-sensitive: UDP and TCP map to their ids, and any other string, such as
     * "tls" or "udp", returns the TLS id. A null argument throws.
     */
    public int getTransportId(String tType) {
        if (tType.equals("UDP"))
            return udpTransportId;
        else if (tType.equals("TCP"))
            return tcpTransportId;
        else
            return tlsTransportId;
    }

    /**
     * Blocks the calling thread for 6 seconds between hanging up calls and unregistering. If that
     * sleep is interrupted, setRegistration is skipped, but the account is still deleted. A delete
     * failure returns false without sending the broadcast. Otherwise the unavailable broadcast is
     * sent and true is returned, even when there was no valid account.
     */
    public boolean disconnectAccount() {
        connected = false;
        Log.d("SipConfig", "Disconnecting account ");
        if (account != null && account.isValid()) {
            Log.d("SipConfig", "Account Valid");
            AlarmScheduler.getInstance().cancelTimer(2);
            AlarmScheduler.getInstance().cancelTimer(1);
            try {
                account.getInfo().setRegStatus(pjsip_status_code.PJSIP_SC_SERVER_TIMEOUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("SipConfig", "try endpoint end all calls");

            try {
                // Uses the static Endpoint instance, not the endpoint field.
                Endpoint.instance().hangupAllCalls();
            } catch (Exception e) {
                Log.e("SipConfig", "Error hanging up all Calls");
                e.printStackTrace();
            }
            try {
                Thread.sleep(6000);
                account.setRegistration(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("SipConfig", "Could not unregister");
                e.printStackTrace();
            }
            try {
                account.delete();
            } catch (Exception e) {
                Log.e("SipConfig", "Delete Account failed");
                e.printStackTrace();
                return false;
            }
            Log.d("SipConfig", "account deleted successfully");
        }
        Intent broadcast = new Intent();
        broadcast.setAction("com.valneria.sipServiceChange");
        broadcast.putExtra("sipServiceStateInfo", "SipServiceUnavailable");
        sipService.sendBroadcast(broadcast);
        connected = false;
        return true;
    }

    /**
     * Always returns true; it does nothing when the endpoint was never started or has already been
     * destroyed.
     */
    public boolean stopEndpoint() {
        if (endpointStarted)
            destroyLibrary();
        return true;
    }
}
