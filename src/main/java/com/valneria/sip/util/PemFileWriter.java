/*
 * Writes raw certificate or key bytes into the app's files directory as two files. Each write
 * opens, writes and closes its own stream, and a failure is logged rather than thrown, so the
 * caller cannot tell whether either file exists.
 */
package com.valneria.sip.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a DER certificate or PKCS#8 key into the app's files dir twice: as given under name, which
 * KeystoreManager reads, and PEM-armoured under the same name ending in .pem, which the SIP TLS
 * transport reads.
 */
public class PemFileWriter {

	public static void writeFile(String name, byte[] data, Context context) {
		// The label comes from the name alone: any name starting with "cert" is armoured as a
		// certificate, and every other name as a private key.
		String label = name.startsWith("cert") ? "CERTIFICATE" : "PRIVATE KEY";
		// Base64.DEFAULT wraps lines and ends with a newline, so the END marker starts a line of
		// its own.
		String pem = "-----BEGIN " + label + "-----\n" + Base64.encodeToString(data, Base64.DEFAULT)
				+ "-----END " + label + "-----\n";
		write(new File(context.getFilesDir(), name), data);
		// For example "cert.der" gives "cert.pem", and a name without the .der ending, such as
		// "key", gives "key.pem".
		write(new File(context.getFilesDir(), name.replaceFirst("\\.der$", "") + ".pem"), pem.getBytes());
	}

	private static void write(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("PemFileWriter", "Unable to write " + file, e);
		}
	}
}
