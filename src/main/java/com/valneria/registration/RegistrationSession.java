/*
 * Groups the state of one registration: a RegistrationInfo that lives as long as the session, the
 * package-visible tokens and PSN, two listener slots, and a factory for the TLS context.
 */
package com.valneria.registration;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * One ground registration: the info the tasks fill in, the tokens and PSN the chello reply gives,
 * and the listeners of the chello task and of the certificate task.
 */
public class RegistrationSession
{
	final RegistrationInfo info = new RegistrationInfo();
	String tokenA;
	String tokenB;
	String psn;
	RegistrationListener listener;
	RegistrationListener callback;

	public RegistrationSession(Context context)
	{
	}

	public RegistrationInfo getRegistrationInfo()
	{
		return info;
	}

	/** TLS to the registration host, trusting the platform's certificate authorities. */
	public SSLContext createSslContext(String host) throws NoSuchAlgorithmException, KeyManagementException
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// With all three arguments null, init falls back to the installed providers' default key
		// and trust managers and default randomness.
		sslContext.init(null, null, null);
		return sslContext;
	}
}
