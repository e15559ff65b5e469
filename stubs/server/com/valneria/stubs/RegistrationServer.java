/*
 * Stand-in for the ground registration server (a sign-in service, so a plain stand-in) at the
 * registration hosts of ServerEnvironment, on the StandInServer harness. chello issues tokens and a
 * PSN to a subscriber whose IMSI belongs to the carrier it names; rendezvous checks the tokens it
 * issued and gives the subscriber an MSISDN; csr checks the request's signature and subject and
 * returns a certificate for the request's own public key, signed by the stand-in's own key.
 */
package com.valneria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegistrationServer {

    private static final String PREFIX = "/service-registration/";
    private static final SecureRandom random = new SecureRandom();
    /** By SubscriberIdentity: the tokens, PSN and IMSI given at chello, the MSISDN after rendezvous. */
    private static final Map<String, JSONObject> subscribers = new ConcurrentHashMap<>();
    private static KeyPair issuerKeys;

    private RegistrationServer() {
    }

    public static synchronized void start() throws IOException {
        for (String host : new String[]{"sip-reg.carrier.example", "sip-reg-lab.carrier.example"}) {
            StandInServer.route(host, PREFIX, RegistrationServer::handle);
        }
    }

    public static void handle(HttpExchange exchange) throws IOException {
        String step = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JSONObject answer = new JSONObject();
        String wrapper = null;
        try {
            JSONObject body = new JSONObject(StandInServer.body(exchange));
            switch (step) {
                case "chello":
                    wrapper = "CHelloResponse";
                    chello(body.getJSONObject("CHelloRequest"), answer);
                    break;
                case "rendezvous":
                    wrapper = "RendezvousResponse";
                    rendezvous(body.getJSONObject("RendezvousRequest"), answer);
                    break;
                case "csr":
                    wrapper = "CSRResponse";
                    csr(body.getJSONObject("CSRRequest"), answer);
                    break;
                default:
                    StandInServer.reply(exchange, 404, "text/plain", "no such step " + step);
                    return;
            }
            if (!answer.has("Status")) {
                answer.put("Status", "FAILURE");
            }
            StandInServer.reply(exchange, 200, "application/json", new JSONObject().put(wrapper, answer).toString());
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static void chello(JSONObject request, JSONObject answer) throws Exception {
        String id = request.optString("SubscriberIdentity");
        String imsi = request.optString("IMSI");
        JSONObject carrier = request.getJSONObject("CarrierInformation");
        String network = carrier.optString("mobileCountryCode") + carrier.optString("mobileNetworkCode");
        if (id.isEmpty() || network.isEmpty() || !imsi.startsWith(network)) {
            return;
        }
        JSONObject subscriber = new JSONObject().put("TK_A", token()).put("TK_B", token()).put("IMSI", imsi)
                .put("PSN", String.valueOf(30000 + random.nextInt(70000)));
        subscribers.put(id, subscriber);
        answer.put("Status", "SUCCESS").put("TK_A", subscriber.get("TK_A")).put("TK_B", subscriber.get("TK_B"))
                .put("PSN", subscriber.get("PSN"));
    }

    private static void rendezvous(JSONObject request, JSONObject answer) throws Exception {
        JSONObject subscriber = subscribers.get(request.optString("SubscriberIdentity"));
        if (subscriber == null || !subscriber.getString("TK_A").equals(request.optString("TK_A"))
                || !subscriber.getString("TK_B").equals(request.optString("TK_B"))
                || !subscriber.getString("IMSI").equals(request.optString("IMSI"))) {
            return;
        }
        String imsi = subscriber.getString("IMSI");
        subscriber.put("MSISDN", "+1555" + imsi.substring(Math.max(0, imsi.length() - 7)));
        answer.put("Status", "SUCCESS").put("MSISDN", subscriber.get("MSISDN"));
    }

    private static void csr(JSONObject request, JSONObject answer) throws Exception {
        String id = request.optString("SubscriberIdentity");
        JSONObject subscriber = subscribers.get(id);
        if (subscriber == null || !subscriber.has("MSISDN")) {
            return;
        }
        CertificationRequest csr = CertificationRequest.getInstance(Base64.getDecoder().decode(request.getString("CSR")));
        CertificationRequestInfo info = csr.getCertificationRequestInfo();
        Signature check = Signature.getInstance(csr.getSignatureAlgorithm().getAlgorithm().getId());
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(info.getSubjectPublicKeyInfo().getEncoded())));
        check.update(info.getEncoded());
        if (!check.verify(csr.getSignature().getOctets())
                || !BCStyle.INSTANCE.toString(info.getSubject()).equals("UID=" + id)) {
            return;
        }
        answer.put("Status", "SUCCESS").put("SignedCert", Base64.getEncoder().encodeToString(sign(info)));
    }

    /** A certificate for the request's subject and public key, issued by the stand-in. */
    private static byte[] sign(CertificationRequestInfo info) throws IOException, GeneralSecurityException {
        if (issuerKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            issuerKeys = generator.generateKeyPair();
        }
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V1TBSCertificateGenerator tbs = new V1TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, random)));
        tbs.setSignature(algorithm);
        tbs.setIssuer(new X500Name("CN=Registration stand-in"));
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365 * 86400000L)));
        tbs.setSubject(info.getSubject());
        tbs.setSubjectPublicKeyInfo(info.getSubjectPublicKeyInfo());
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(issuerKeys.getPrivate());
        signer.update(certificate.getEncoded());
        return new DERSequence(new ASN1Encodable[]{certificate, algorithm, new DERBitString(signer.sign())}).getEncoded();
    }

    private static String token() {
        return new BigInteger(64, random).toString(16).toUpperCase();
    }
}
