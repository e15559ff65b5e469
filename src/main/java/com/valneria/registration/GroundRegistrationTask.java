/*
 * Runs a ground registration in the background. doInBackground posts a JSON request to the host
 * given as the first parameter and repeats attempts that end in error. On success it fills the
 * shared RegistrationSession with two tokens, a token hash, a phone number and a registration
 * message. The result code is 0 for success, or 1 for a reported failure or for exhausted
 * attempts. That code is stored in the session's RegistrationInfo on the UI thread, then passed to
 * the listener that the constructor placed in the session.
 */
package com.valneria.registration;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GroundRegistrationTask extends AsyncTask<String, Void, Long>
{
	final RegistrationSession session;
	/**
	 * The listener is written into the session itself, so a later task built on the same session
	 * replaces it.
	 */
	public GroundRegistrationTask(RegistrationSession session, RegistrationListener listener)
	{
		this.session = session;
		session.listener = listener;
	}
	@Override
	protected Long doInBackground(String... params)
	{
		// Retries up to 27 times while the request reports an error (2)
		Long rc = 1L;
		int count = 27;
		while(count > 0)
		{
			switch(sendChelloRequest(params[0]))
			{
			case 0:
				rc = 0L;
				count = 0;
				break;
			case 1:
				rc = 1L;
				count = 0;
				break;
			// Attempts run back to back with no pause. If all 27 return 2, rc is still 1 from its
			// start value, so exhausted attempts look the same as a reported failure.
			default:
				count--;
				break;
			}
		}
		return rc;
	}
	/**
	 * Makes one attempt. It returns 0 on SUCCESS and 1 on FAILURE. It returns 2 for any caught
	 * exception and for a missing or unrecognised Status, which the caller treats as retryable.
	 */
	private int sendChelloRequest(String host)
	{
		HttpsURLConnection conn = null;
		InputStream is = null;
		try
		{
			URL url = new URL("https://" + host  + "/service-registration/chello?SubscriberIdentity=" + session.getRegistrationInfo().getSubscriberIdentity());
			conn = (HttpsURLConnection)url.openConnection();
			// The socket factory comes from a context the session builds for this host. It is set
			// before getOutputStream opens the connection, which HttpsURLConnection requires.
			conn.setSSLSocketFactory(session.createSslContext(host).getSocketFactory());
			conn.setDoOutput(true);
			conn.setConnectTimeout(4000);
			// Builds the body as {"CHelloRequest": {..., "CarrierInformation": {...}}}, using
			// fixed "UNKNOWN" values for fields not taken from the registration info.
			JSONObject cModule = new JSONObject();
			JSONObject parmsModule = new JSONObject();
			JSONObject baseModule = new JSONObject();
			cModule.put("carrierName",session.getRegistrationInfo().getCarrierName());
			cModule.put("isoCountryCode",  session.getRegistrationInfo().getIsoCountryCode());   
			cModule.put("mobileCountryCode",session.getRegistrationInfo().getMobileCountryCode());  
			cModule.put("mobileNetworkCode",session.getRegistrationInfo().getMobileNetworkCode());
			cModule.put("phoneType","UNKNOWN");
			parmsModule.put("SubscriberIdentity",session.getRegistrationInfo().getSubscriberIdentity());
			parmsModule.put("IMSI",session.getRegistrationInfo().getImsi());
			parmsModule.put("MSISDN","UNKNOWN");
			parmsModule.put("IMEI", "UNKNOWN"); 
			parmsModule.put("CarrierInformation", cModule); 
			parmsModule.put("MAC_Address", "UNKNOWN"); 
			baseModule.put("CHelloRequest",parmsModule); 
			Log.v("GROUND REG","error creating JSON");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			DataOutputStream out = new DataOutputStream( conn.getOutputStream());
			out.write(baseModule.toString().getBytes());
			out.close();
			Log.v("GroundRegister Carrier",cModule.toString());
			Log.v("GroundRegister Parms",parmsModule.toString());
			Log.v("GroundRegister Req",parmsModule.toString());
			is = conn.getInputStream();
			InputStreamReader inReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inReader);
			String line = bufReader.readLine();
			StringBuilder resultBuilder = new StringBuilder();
			while(line != null)
			{
				resultBuilder.append(line);
				line = bufReader.readLine();
			}
			JSONObject json = new JSONObject(resultBuilder.toString());
			// A missing CHelloResponse throws JSONException, which the catch turns into 2.
			// optString gives an empty string for a missing Status, which matches neither branch
			// and also ends in 2.
			JSONObject content = json.getJSONObject("CHelloResponse");
			String status = content.optString("Status");
			if(status.equalsIgnoreCase("FAILURE"))
			{
				return 1;
			}
			else if(status.equalsIgnoreCase("SUCCESS"))
			{
				// Missing token fields become empty strings. The hash is computed from tokenB
				// after both tokens are stored.
				session.tokenA = content.optString("TK_A");
				session.tokenB = content.optString("TK_B");
				session.info.setTokenHash(hashTokens(session.info.getSubscriberIdentity(), session.tokenB));
				session.psn = content.optString("PSN");
				Log.v("PSN",session.psn);
				if("gogo".contains("vna"))
				{
					if(host.contains("lab"))
					{
						session.getRegistrationInfo().setPhoneNumber(session.psn);
					}
					else
					{
						session.getRegistrationInfo().setPhoneNumber("+84900000000");
					}
				}
				else
				{
					session.getRegistrationInfo().setPhoneNumber(session.psn);
				}
				session.getRegistrationInfo().setRegistrationMessage("Do not modify contents of this message:{" + session.tokenA + "}");
				return 0;
			}
		}
		catch(NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
			return 2;
		}
		catch(KeyManagementException kme)
		{
			kme.printStackTrace();
			return 2;
		}
		catch (JSONException jsone)
		{
			jsone.printStackTrace();
			return 2;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(); 
			return 2;
		}
		finally
		{
			// The stream is closed and the connection is disconnected on every path, including the
			// early returns inside try.
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return 2;
	}
	// ORs the identity bytes with the repeating token bytes and returns the SHA-1 hex digest
	String hashTokens(String identity, String tokB)
	{
		byte identityBytes[]= null;
		byte bytesTokB[]= null;
		byte bytesOred[]= null;
		try
		{
			identityBytes = identity.getBytes("UTF8");
			bytesTokB = tokB.getBytes("UTF8");
			// bytesOred is a separate copy of the identity bytes, so it can be overwritten in
			// place while identityBytes stays the source.
			bytesOred = identity.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException ue)
		{
			ue.printStackTrace();
		}
		// The token repeats across the identity. With a 5-byte identity and a 2-byte token, the
		// token indexes used are 0,1,0,1,0. An empty token leaves the identity's bytes as they are.
		int j = 0;
		for (int i=0;i < identityBytes.length && bytesTokB.length > 0; i++)
		{
			// OR can only set bits. 0x41 | 0x02 gives 0x43, while a token byte whose bits are
			// already set in the identity byte leaves that byte unchanged.
			bytesOred[i] = (byte)(identityBytes[i] | bytesTokB[j++]);
			if (j >= bytesTokB.length)
			{
				j = 0;
			}
		}
		String SHA1 = null;
		try
		{
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			md.reset();
			md.update(bytesOred);
			byte[] digest = md.digest();
			SHA1 = toHexString(digest);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Returns null if SHA-1 is unavailable. Otherwise it returns a 40-character lowercase hex
		// string.
		return SHA1;
	}
	private String toHexString(byte[] bytes)
	{
		Formatter formatter = new Formatter();

		for (byte b : bytes)
		{
			// %02x gives two lowercase hex digits per byte. Formatter treats a negative byte as
			// unsigned, so -1 prints as ff.
			formatter.format("%02x", b);
		}
		String rc = formatter.toString();
		formatter.close();
		return rc;
	}
	/**
	 * Runs on the UI thread after doInBackground finishes, so the listener is called there.
	 */
	protected void onPostExecute(Long result)
	{
		this.applyResult(result);
	}
	/**
	 * Stores the result code in the session's info before handing that same info object to the
	 * listener.
	 */
	protected void applyResult(Long result)
	{
		session.getRegistrationInfo().setResult(result);
		session.listener.onRegistrationComplete(session.getRegistrationInfo());
	}
}
