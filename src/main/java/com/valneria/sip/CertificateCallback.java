/*
 * Handles the result of the certificate request that GroundRegistration.fetchCertificate starts. A
 * nonzero result code is reported as a failure through the registration's listener. A zero code
 * writes the private key and the decoded signed certificate as DER files in app storage and loads
 * them into a keystore file. It then saves the session's subscriber identity, MSISDN and token
 * hash, plus the "reg" flag that SipManager.isRegistered reads.
 */
package com.valneria.sip;

import android.util.Base64;
import android.util.Log;

import com.valneria.registration.RegistrationInfo;
import com.valneria.registration.RegistrationListener;
import com.valneria.sip.util.KeystoreManager;
import com.valneria.sip.util.PemFileWriter;

import java.security.PrivateKey;

class CertificateCallback implements RegistrationListener {

	final GroundRegistration registration;

	CertificateCallback(GroundRegistration registration) {
		this.registration = registration;
	}

	@Override
	public void onRegistrationComplete(RegistrationInfo aResult) {
		long error = aResult.getResult();
		// Any nonzero code counts as failure; nothing is written and "reg" keeps its previous
		// value.
		if (0L != error) {

			registration.callback.onRegistrationFailed(EventType.FAILED_TO_GET_CERTIFICATE.toString());

			Log.e("GROUND REGISTRATION", "Failed to get cert");
		}
		else {
			Log.d("GROUND REGISTRATION", "Got certificate");
			PrivateKey privateKey = aResult.getKeyPair().getPrivate();
			String b64Cert = aResult.getSignedCert();

			byte[] derKey = privateKey.getEncoded();

			// The signed certificate arrives Base64-encoded, and decoding it gives the DER bytes
			// written to the file.
			byte[] derCert = Base64.decode(b64Cert, Base64.DEFAULT);

			PemFileWriter.writeFile("cert.der", derCert, registration.context);
			PemFileWriter.writeFile("privatekey.der", derKey, registration.context);

			KeystoreManager keystoreManager = new KeystoreManager(registration.context.getFilesDir().toString() + "/gogoKeyStore", "abcde");
			keystoreManager.createKeystore();
			// The keystore import reads the two files just written by path, so both writes must
			// happen first.
			keystoreManager.storePrivateKey(registration.context.getFilesDir().toString() + "/privatekey.der", registration.context.getFilesDir().toString() + "/cert.der", "gogo", "password");

			registration.preferences.putString("gdid", registration.session.getRegistrationInfo().getSubscriberIdentity());
			registration.preferences.putString("msisdn", registration.session.getRegistrationInfo().getMsisdn());
			registration.preferences.putString("password", registration.session.getRegistrationInfo().getTokenHash());
			// "reg" is set after the identity fields, so isRegistered only turns true once those
			// credentials are stored.
			registration.preferences.putBoolean("reg", true);
			Log.d("GROUND REGISTRATION", "********* Ground Registered SUCCESSFULLY *********");
			registration.callback.onSuccess(EventType.GROUND_REG_SUCCESS.toString());
		}
	}

}
