/*
 * Decides on a background thread whether the text service can be provisioned. provision first
 * resolves the aircraft's SIP address and tail number through the status-tray and flight-info
 * lookups. It then asks the provisioning server whether "Text" is available, and on the first
 * successful run it also fetches a device id from the roaming and talk-and-text services. The
 * "IsFirstConnection" preference records whether that fetch is still due. URLs come from the
 * server environment read in the constructor, and each request carries the User-Agent built by
 * DeviceInfo.
 */
package com.valneria.sip;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.ServerEnvironment;
import com.valneria.sip.prefs.PrefsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class ProvisionTask extends AsyncTask<Void, Void, Boolean> {
	private String sipAddress;
	private String tailNumber;
	private String provisionUrl;
	private String roamingUrl;
	private String talkAndTextUrl;
	private PrefsStore preferences;
	private Context context;

	/**
	 * The environment URLs are read once here, so a later environment change only affects new
	 * tasks.
	 */
	public ProvisionTask(final Context context) {
		sipAddress = null;
		tailNumber = null;

		final ServerEnvironment serverEnv = EnvironmentPrefs.getEnvironment(context);

		preferences = new PrefsStore(context);

		provisionUrl = serverEnv.getBaUrlTemplate();
		roamingUrl = serverEnv.getRoamingUrl();
		talkAndTextUrl = serverEnv.getTalkAndTextUrl();
		
		
		
		this.context = context;
		// Builds the User-Agent now, so the header values set in the request methods are not null.
		DeviceInfo.initUserAgent(context);

	}

	protected Boolean provision(Void... params) {
		// Short-circuits: if the server cannot be resolved, availability is never queried and the
		// result is false.
		boolean result = resolveServer() && isServiceAvailable();
		if (!"gogo".equalsIgnoreCase("VNA")) {
			if (!"release".equalsIgnoreCase("demo")) {

				if (result) {
					// Defaults to true, so a fresh install, or one reset by
					// SipManager.unregisterDevice, runs fetchDeviceId.
					boolean isInitialConnection = preferences.getBoolean("IsFirstConnection", true);

					if (!isInitialConnection) {
						// this is not the first time using the application
						result = true;
					} 
					else {
						// first time using this application, fetch the device id
						result = fetchDeviceId();
					
					}
				
					// Stores the negation of the result. A failed device-id fetch leaves the flag
					// true so the next provision retries, and a success or a later run stores
					// false.
					preferences.putBoolean("IsFirstConnection", !result);
				}

			}
		}
		
		return result;

	}

	protected boolean resolveServer() {
		boolean result = true;
		if ("gogo".contains("vna")) {
			TailLookupTask tailLookup = new TailLookupTask(context);
			Receipt credentials = tailLookup.lookupTail();
			if (credentials != null) {
				tailNumber = credentials.getTailNumber();
			} else {
				result = false;
			}
		} else {
			// The status-tray credentials feed the flight-info request; if either step returns
			// null, sipAddress stays null and the method returns false.
			StatusTrayTask statusTray = new StatusTrayTask(context);
			Receipt credentials = statusTray.fetchStatusTray();
			if (credentials != null) {
				FlightInfoTask flightInfo = new FlightInfoTask(context);
				Receipt reply = flightInfo.fetchFlightInfo(credentials);
				// An unknown tail (404) gives no reply and leaves sipAddress null.
				if (reply != null) {
					sipAddress = reply.getSipAddress();
					tailNumber = reply.getTailNumber();
				}
			}

			// The outcome depends only on sipAddress, even when a tail number was obtained.
			if (sipAddress == null) {
				result = false;
			}
		}

		return result;
	}

	protected boolean isServiceAvailable() {
		boolean result = false;
		InputStream is = null;
		HttpURLConnection conn = null;
		// call general provisioner to get available features
		try {
			// Uses the receipt held by the shared SipManager's network manager, not the reply
			// resolved above; with no receipt no request is made and the result is false.
			SipManager mgr = SipManager.getInstance();
			Receipt credentials = mgr.networkManager.getReceipt();
			if (credentials != null) {
				if ("gogo".contains("vna")) {
					URL url = new URL(String.format(provisionUrl, credentials.getTailNumber()));
					conn = (HttpURLConnection) url.openConnection();
				}
				else {
					// The SIP address is prefixed with "CAPROD" before filling the template, e.g.
					// template "host/%s" and address "X" give "host/CAPRODX".
					URL url = new URL(String.format(provisionUrl, "CAPROD" + credentials.getSipAddress()));
					conn = (HttpURLConnection) url.openConnection();
				}
				
				
				conn.addRequestProperty("Accept", "application/json");
				conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded;" + "charset=UTF-8");
				// Adding User-Agent to HTTP(S) connection
				conn.addRequestProperty("User-Agent", DeviceInfo.getUserAgent());


				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line;
				StringBuilder theStringBuilder = new StringBuilder();
				for (line = reader.readLine(); line != null; line = reader.readLine()) {
					theStringBuilder.append(line);
				}
				Log.d("Provision", theStringBuilder.toString());
				// Expects a top-level "serviceAvailability" object whose boolean "Text" becomes
				// the result; a missing key throws JSONException, which leaves the result false.
				JSONObject json = new JSONObject(theStringBuilder.toString()).getJSONObject("serviceAvailability");
				Log.d("Provision", "Provision JSON: " + json.toString());
				result = json.getBoolean("Text");
			}
		} catch (IOException ioe) {
			Log.d("Provision", "Provision error 2");
			ioe.printStackTrace();
		} catch (JSONException e) {
			Log.d("Provision", "Provision error 3");
			e.printStackTrace();
		} finally {
			// Closing the stream and disconnecting run in finally, on both the success and the
			// error paths.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
					
				}
			}
			
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Chains two requests. The roaming response yields a session id, and that id plus the saved
	 * gdid fill the talk-and-text URL template. The result is true only if the second response
	 * contains "deviceId", and the id itself is not kept.
	 */
	protected boolean fetchDeviceId() {
		boolean result = true;
		InputStream is = null;
		HttpURLConnection deviceIdConnection = null;
		HttpURLConnection roamingConnection = null;
		// call roaming service to get the session id
		try {
			roamingConnection = (HttpURLConnection) new URL(roamingUrl).openConnection();
			roamingConnection.setRequestProperty("Accept", "application/json");
			roamingConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;" + "charset=UTF-8");
			roamingConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
			is = roamingConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder theStringBuilder = new StringBuilder();
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				theStringBuilder.append(line);
			}
	
			is.close();
			// The session id is the text between "gbpsessionid=" and the next "</AbortLoginUR".
			// For example, "x gbpsessionid=ab12</AbortLoginURL>" gives "ab12". If the marker is
			// absent, the id is an empty string and the second request still runs.
			String[] splits = theStringBuilder.toString().split("gbpsessionid=");
			String gbsessionIdHalf = "";
			if(splits.length > 1) {
				gbsessionIdHalf = splits[1];
			}
			String gbpsessionId = gbsessionIdHalf.split("</AbortLoginUR")[0];
			// Null when no ground registration is stored; String.format then writes "null" into
			// the URL.
			String gdid = preferences.getString("gdid", null);

			// call the device service to get the device id
			deviceIdConnection = (HttpURLConnection) new URL(String.format(talkAndTextUrl, gbpsessionId, gdid)).openConnection();
			is = deviceIdConnection.getInputStream();
			BufferedReader reader2 = new BufferedReader(new InputStreamReader(is));
			theStringBuilder = new StringBuilder();
			for (line = reader2.readLine(); line != null; line = reader2.readLine()) {
				theStringBuilder.append(line);
			}
			is.close();
			JSONObject json = new JSONObject(theStringBuilder.toString());

			// optString returns the null fallback when the key is absent, which turns the result
			// false.
			String deviceId = json.optString("deviceId", null);
			if(deviceId == null) {
				result = false;
			}
				
			
		} catch (IOException ioe) {
			Log.d("Provision", "Provision error 2");
			ioe.printStackTrace();
			result = false;
		} catch (JSONException e) {
			Log.d("Provision", "Provision error 3");
			e.printStackTrace();
			result = false;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
					
				}
			}
			
			if (deviceIdConnection != null) {
				deviceIdConnection.disconnect();
			}
			
			if (roamingConnection != null) {
				roamingConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * SipManager.provision calls provision directly from its own AsyncTask, so this entry point is
	 * only used when the task itself is executed.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		return provision(params);
	}

}
