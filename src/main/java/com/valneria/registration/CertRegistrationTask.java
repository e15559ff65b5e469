/*
 * Registers a subscriber with a service over HTTPS in two steps, then hands the outcome back to a
 * listener. A rendezvous request sends carrier and subscriber details. When it succeeds, a fresh
 * RSA key pair is generated and a hand-encoded DER certificate request is built and signed. That
 * request is then posted to a second endpoint. Both request methods share one result code scheme:
 * 0 success, 1 server FAILURE, 2 retryable. They store what the server returns in the session's
 * registration info, which finishRegistration later passes to the callback held on that same
 * session.
 */
package com.valneria.registration;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background step returns 0L only when a signed certificate was stored, and 1L for every other
 * outcome; onPostExecute then reports that value.
 */
public class CertRegistrationTask extends AsyncTask<String, Void, Long> {
    /**
     * Shared with the caller: the request methods read tokens and subscriber data from it and
     * write the MSISDN, signed certificate, key pair and result into its registration info.
     */
    final RegistrationSession session;

    /**
     * The callback is stored on the session rather than on the task, because finishRegistration
     * reaches it only through the session.
     */
    public CertRegistrationTask(RegistrationSession registrationSession, RegistrationListener callback) {
        this.session = registrationSession;
        registrationSession.callback = callback;
    }

    /**
     * Returns 0 when the response Status is SUCCESS, after saving the returned MSISDN; 1 when it
     * is FAILURE; and 2 for any other status or a caught error. The stream and connection are
     * closed before every return.
     */
    private int rendezvous(String host) {
        HttpsURLConnection httpsConn = null;
        InputStream in = null;
        try {
            httpsConn = (HttpsURLConnection) new URL("https://" + host + "/service-registration/rendezvous?SubscriberIdentity=" + this.session.getRegistrationInfo().getSubscriberIdentity()).openConnection();
            // The socket factory comes from the session for this host, so TLS settings for both
            // endpoints are decided there.
            httpsConn.setSSLSocketFactory(this.session.createSslContext(host).getSocketFactory());
            httpsConn.setConnectTimeout(4000);
            // Asking for output turns this HttpURLConnection request into a POST with the JSON
            // body written below.
            httpsConn.setDoOutput(true);
            httpsConn.setRequestProperty("Accept", "application/json");
            httpsConn.setRequestProperty("Content-type", "application/json");
            JSONObject json = new JSONObject();
            JSONObject rendezvousReq = new JSONObject();
            JSONObject jsReq = new JSONObject();
            json.put("carrierName", this.session.getRegistrationInfo().getCarrierName());
            json.put("isoCountryCode", this.session.getRegistrationInfo().getIsoCountryCode());
            json.put("mobileCountryCode", this.session.getRegistrationInfo().getMobileCountryCode());
            json.put("mobileNetworkCode", this.session.getRegistrationInfo().getMobileNetworkCode());
            json.put("phoneType", "UNKNOWN");
            rendezvousReq.put("SubscriberIdentity", this.session.getRegistrationInfo().getSubscriberIdentity());
            rendezvousReq.put("TK_A", this.session.tokenA);
            rendezvousReq.put("TK_B", this.session.tokenB);
            rendezvousReq.put("IMSI", this.session.getRegistrationInfo().getImsi());
            rendezvousReq.put("MSISDN", "UNKNOWN");
            rendezvousReq.put("IMEI", "UNKNOWN");
            rendezvousReq.put("CarrierInformation", json);
            // SequenceNumber is always 1 here, even when the rendezvous is repeated on retry.
            rendezvousReq.put("SequenceNumber", 1);
            rendezvousReq.put("ICCID", "UNKNOWN");
            jsReq.put("RendezvousRequest", rendezvousReq);
            DataOutputStream wr = new DataOutputStream(httpsConn.getOutputStream());
            // getBytes uses the platform default charset for the JSON text.
            wr.write(jsReq.toString().getBytes());
            wr.close();
            in = httpsConn.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            // Lines are appended without separators; that is harmless for JSON, since newlines are
            // only whitespace there.
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                total.append(line);
            }
            Log.i("RESPONSE", total.toString());
            // A missing RendezvousResponse object throws JSONException, which is caught below and
            // yields 2.
            JSONObject response = new JSONObject(total.toString()).getJSONObject("RendezvousResponse");
            // optString gives an empty string for a missing Status, which matches neither branch
            // and so yields 2.
            String status = response.optString("Status");
            Log.i("TEST", "Chello Status: " + status);
            // FAILURE is treated as final: registerInBackground stops at once with 1L and does not
            // retry.
            if (status.equalsIgnoreCase("FAILURE")) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                return 1;
            } else if (status.equalsIgnoreCase("SUCCESS")) {
                // Saved only on SUCCESS; an absent MSISDN field stores an empty string.
                this.session.getRegistrationInfo().setMsisdn(response.optString("MSISDN"));
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                return 0;
            } else {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                // Any unrecognised status yields 2, which the caller retries after a pause.
                return 2;
            }
        } catch (JSONException e) {
            Log.v("GROUND REG", "JSON parse error");
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (Throwable th) {
            // Any other throwable is rethrown unchanged after the stream and connection are
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            throw th;
        }
    }

    /**
     * Posts the Base64 CSR and returns the same 0/1/2 codes as rendezvous. keys is only stored
     * when the server answers SUCCESS.
     */
    private int requestCertificate(String host, String csr, KeyPair keys) {
        String errorMsg = null;
        HttpsURLConnection httpsConn = null;
        InputStream in = null;
        try {
            httpsConn = (HttpsURLConnection) new URL("https://" + host + "/service-registration/csr?SubscriberIdentity=" + this.session.getRegistrationInfo().getSubscriberIdentity()).openConnection();
            httpsConn.setSSLSocketFactory(this.session.createSslContext(host).getSocketFactory());
            httpsConn.setConnectTimeout(4000);
            httpsConn.setDoOutput(true);
            httpsConn.setRequestProperty("Accept", "application/json");
            httpsConn.setRequestProperty("Content-type", "application/json");
            JSONObject jsCSR = new JSONObject();
            JSONObject jsReq = new JSONObject();
            jsCSR.put("SubscriberIdentity", this.session.getRegistrationInfo().getSubscriberIdentity());
            jsCSR.put("IMSI", this.session.getRegistrationInfo().getImsi());
            jsCSR.put("MSISDN", "UNKNOWN");
            jsCSR.put("IMEI", "UNKNOWN");
            // csr is the Base64 text of the DER bytes from buildCsr, with no line breaks.
            jsCSR.put("CSR", csr);
            jsReq.put("CSRRequest", jsCSR);
            DataOutputStream wr = new DataOutputStream(httpsConn.getOutputStream());
            wr.write(jsReq.toString().getBytes());
            wr.close();
            in = httpsConn.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                total.append(line);
            }
            Log.i("RESPONSE", total.toString());
            JSONObject json = new JSONObject(total.toString()).getJSONObject("CSRResponse");
            String status = json.optString("Status");
            Log.i("TEST", "Registered Status: " + status);
            if (status.equalsIgnoreCase("FAILURE")) {
                Log.v("GROUND REG", "CERT fail: " + errorMsg);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                return 1;
            } else if (status.equalsIgnoreCase("SUCCESS")) {
                // The certificate and the key pair are stored together so that the stored private
                // key always matches the signed certificate.
                this.session.getRegistrationInfo().setSignedCert(json.optString("SignedCert"));
                this.session.getRegistrationInfo().setKeyPair(keys);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                return 0;
            } else {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (httpsConn != null) {
                    httpsConn.disconnect();
                }
                return 2;
            }
        } catch (JSONException e) {
            Log.v("GROUND REG", "JSON parse error");
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            return 2;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
            throw th;
        }
    }

    /**
     * Runs the two-step flow with up to 27 tries. After each successful rendezvous it generates a
     * new key pair and CSR, then tries the certificate endpoint with that one CSR.
     */
    protected Long registerInBackground(String... params) {
        for (int rcount = 27; rcount > 0; rcount--) {
            rendezvousResult:
            switch (rendezvous(params[0])) {
                case 1:
                    return 1L;
                case 2:
                    // Waits 3 seconds before the next rendezvous try; only code 2 retries.
                    SystemClock.sleep(3000);
                    break;
                // Reached on code 0, a successful rendezvous.
                default:
                    KeyPairGenerator keyGen = null;
                    try {
                        // Needs the "BC" provider; if it or SHA1PRNG is missing, registration ends
                        // with 1L.
                        keyGen = KeyPairGenerator.getInstance("RSA", "BC");
                        // buildCsr depends on this 2048-bit size, because it copies exactly 256
                        // signature bytes.
                        keyGen.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        return 1L;
                    } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        return 1L;
                    }
                    KeyPair keys = keyGen.generateKeyPair();
                    byte[] der = buildCsr(keys.getPrivate(), keys.getPublic(), this.session.getRegistrationInfo().getSubscriberIdentity());
                    if (der == null) {
                        return 1L;
                    }
                    // NO_WRAP keeps the Base64 on one line for the JSON string.
                    String csr = toBase64(der);
                    Log.i("TEST", "Generated a Key");
                    // the same counter limits the certificate attempts
                    for (rcount = 27; rcount > 0; rcount--) {
                        // Each retry resends the same CSR and key pair; a new pair is made only
                        // after a fresh rendezvous.
                        switch (requestCertificate(params[0], csr, keys)) {
                            case 0:
                                return 0L;
                            case 1:
                                // a rejected request goes back to the rendezvous step
                                break rendezvousResult;
                            case 2:
                                SystemClock.sleep(3000);
                                break;
                            default:
                                break;
                        }
                    }
                    // Reached only when the inner loop runs out. rcount is then 0, the outer
                    // decrement makes it -1, and the method returns 1L.
                    break;
            }
        }
        return 1L;
    }

    /**
     * Single-line Base64 without padding removal.
     */
    public String toBase64(byte[] barr) {
        return Base64.encodeToString(barr, Base64.NO_WRAP);
    }

    /**
     * Called on the UI thread by onPostExecute; stores the result before notifying, so the
     * callback sees it in the info object.
     */
    protected void finishRegistration(Long result) {
        this.session.getRegistrationInfo().setResult(result);
        this.session.callback.onRegistrationComplete(this.session.getRegistrationInfo());
    }

    /**
     * Builds a DER-encoded certificate request whose subject holds the given identity,
     * signed with SHA1withRSA. Returns null if the identity is too long or signing fails.
     */
    public byte[] buildCsr(PrivateKey privKey, PublicKey pubKey, String subscriberIdentity) {
        // Work buffer for the unsigned request body; only the first infoLen bytes are used.
        byte[] csr = new byte[1500];
        // 100 bytes is exactly the largest numbytes, reached with an 80-character identity (10 +
        // 10 + 80).
        byte[] csrInfo = new byte[100];
        // Contents of the subject's attribute OID; they are copied verbatim after the 06 tag and
        // length.
        byte[] vals = {9, -110, 38, -119, -109, -14, 44, 100, 1, 1};
        // The 80 limit keeps every inner length under 128, so the single-byte DER lengths written
        // below stay valid.
        if (subscriberIdentity.length() > 80) {
            return null;
        }
        // Subject layout: SEQUENCE, SET, SEQUENCE, OID (tag 6) and UTF8String (tag 12), each with
        // a one-byte length filled in once numbytes is known.
        csrInfo[0] = 48;
        csrInfo[2] = 49;
        csrInfo[4] = 48;
        csrInfo[6] = 6;
        csrInfo[7] = (byte) vals.length;
        System.arraycopy(vals, 0, csrInfo, 8, vals.length);
        csrInfo[vals.length + 8] = 12;
        csrInfo[vals.length + 8 + 1] = (byte) subscriberIdentity.length();
        System.arraycopy(subscriberIdentity.getBytes(), 0, csrInfo, vals.length + 8 + 1 + 1, subscriberIdentity.getBytes().length);
        // The 20 fixed bytes are 8 header bytes, the 10 OID bytes and the 2-byte string header. A
        // 15-character identity gives 35, so the lengths written below are 33, 31 and 29.
        int numbytes = (vals.length + 10) + subscriberIdentity.length();
        csrInfo[1] = (byte) (numbytes - 2);
        csrInfo[3] = (byte) (numbytes - 4);
        csrInfo[5] = (byte) (numbytes - 6);
        // The encoded public key is copied as-is as the SubjectPublicKeyInfo.
        byte[] pub = pubKey.getEncoded();
        int pubLen = pubKey.getEncoded().length;
        // Empty context-specific [0] attributes field.
        byte[] attr = {-96, 0};
        // The body length adds 3 bytes for the version INTEGER (02 01 00) and 2 for the
        // attributes. For example, numbytes 35 with a 294-byte key gives 334.
        int maxPayload = numbytes + 3 + pubLen + 2;
        int ndx = 1;
        csr[0] = 48;
        // DER length: short form below 127, 0x81 plus one byte below 256, otherwise 0x82 plus two
        // bytes. 334 becomes 82 01 4E, so ndx is 4.
        if (maxPayload < 127) {
            csr[ndx++] = (byte) maxPayload;
        } else if (maxPayload < 256) {
            csr[ndx++] = -127;
            csr[ndx++] = (byte) maxPayload;
        } else {
            csr[ndx++] = -126;
            csr[ndx++] = (byte) (maxPayload / 256);
            csr[ndx++] = (byte) (maxPayload % 256);
        }
        // Version INTEGER 0.
        csr[ndx++] = 2;
        csr[ndx++] = 1;
        csr[ndx++] = 0;
        int subjectStart = ndx;
        System.arraycopy(csrInfo, 0, csr, subjectStart, numbytes);
        int keyStart = subjectStart + numbytes;
        System.arraycopy(pub, 0, csr, keyStart, pubLen);
        int attrStart = keyStart + pubLen;
        System.arraycopy(attr, 0, csr, attrStart, 2);
        // infoLen covers the body's header and contents. In the example, 4 + 3 + 35 + 294 + 2 =
        // 338 bytes, and these are the bytes that are signed.
        int infoLen = attrStart + 2;
        // sha1WithRSAEncryption algorithm identifier
        byte[] certOID = new byte[15];
        certOID[0] = 48;
        certOID[1] = 13;
        certOID[2] = 6;
        certOID[3] = 9;
        certOID[4] = 42;
        certOID[5] = -122;
        certOID[6] = 72;
        certOID[7] = -122;
        certOID[8] = -9;
        certOID[9] = 13;
        certOID[10] = 1;
        certOID[11] = 1;
        certOID[12] = 5;
        certOID[13] = 5;
        certOID[14] = 0;
        // BIT STRING: tag 3, the 257-byte length in long form (82 01 01), one unused-bits byte of
        // 0, then the 256 signature bytes, 261 bytes in all.
        byte[] sig = new byte[261];
        for (int i = 0; i < 256; i++) {
            sig[i] = 0;
        }
        sig[0] = 3;
        int sigHeaderLen;
        if (257 < 127) {
            sig[1] = (byte) 257;
            sigHeaderLen = 2;
        } else {
            sig[1] = -126;
            sig[2] = (byte) (257 / 256);
            sig[3] = (byte) (257 % 256);
            sigHeaderLen = 4;
        }
        // With the 4-byte header, the signature starts at index 5 and sigLen is 261.
        int sigValueStart = sigHeaderLen + 1;
        sig[sigHeaderLen] = 0;
        int sigLen = sigValueStart + 256;
        int contentLen;
        int fullLen;
        try {
            Signature sign = Signature.getInstance("SHA1withRSA", "BC");
            sign.initSign(privKey);
            byte[] info = new byte[infoLen];
            // Only the encoded body is signed, not the work buffer's unused tail.
            System.arraycopy(csr, 0, info, 0, infoLen);
            sign.update(info);
            // Exactly 256 bytes are copied, so the key must produce a 2048-bit signature or this
            // copy throws, is caught and yields null.
            System.arraycopy(sign.sign(), 0, sig, sigValueStart, 256);
            contentLen = infoLen + certOID.length + sigLen;
            // The example gives contentLen 338 + 15 + 261 = 614 and fullLen 618, using the same
            // length-form thresholds as below.
            fullLen = contentLen < 127 ? contentLen + 2 : contentLen < 256 ? contentLen + 3 : contentLen + 4;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GROUND REG", "Problem with digital signature");
            return null;
        }
        byte[] fullcert = new byte[fullLen];
        int fullNdx = 1;
        fullcert[0] = 48;
        if (contentLen < 127) {
            fullcert[fullNdx++] = (byte) contentLen;
        } else if (contentLen < 256) {
            fullcert[fullNdx++] = -127;
            fullcert[fullNdx++] = (byte) contentLen;
        } else {
            // 614 is written as 82 02 66.
            fullcert[fullNdx++] = -126;
            fullcert[fullNdx++] = (byte) (contentLen / 256);
            fullcert[fullNdx++] = (byte) (contentLen % 256);
        }
        // Result order: outer header, signed body, algorithm identifier, signature BIT STRING.
        System.arraycopy(csr, 0, fullcert, fullNdx, infoLen);
        int algStart = fullNdx + infoLen;
        System.arraycopy(certOID, 0, fullcert, algStart, certOID.length);
        int sigStart = algStart + certOID.length;
        System.arraycopy(sig, 0, fullcert, sigStart, sigLen);
        return fullcert;
    }

    /**
     * Runs on AsyncTask's worker thread, so the network calls and sleeps stay off the UI thread.
     */
    @Override
    protected Long doInBackground(String... params) {
        return registerInBackground(params);
    }

    /**
     * Runs on the UI thread with the 0L or 1L from the background step.
     */
    @Override
    protected void onPostExecute(Long result) {
        finishRegistration(result);
    }
}
