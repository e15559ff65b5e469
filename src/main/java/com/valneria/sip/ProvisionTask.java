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
	private String loginUrl;
	private String certificateUrl;
	private PrefsStore preferences;
	private Context context;

	public ProvisionTask(final Context context) {
		sipAddress = null;
		tailNumber = null;

		final ServerEnvironment serverEnv = EnvironmentPrefs.getEnvironment(context);

		preferences = new PrefsStore(context);

		provisionUrl = serverEnv.getBaUrlTemplate();
		loginUrl = serverEnv.getRoamingUrl();
		certificateUrl = serverEnv.getTalkAndTextUrl();
		
		
		
		this.context = context;
		DeviceInfo.initUserAgent(context);

	}

	protected Boolean provision(Void... params) {
		Boolean result = resolveServer() && isServiceAvailable();
		if (!"gogo".equalsIgnoreCase("VNA")) {
			if (!"release".equalsIgnoreCase("demo")) {

				if (result) {
					boolean isInitialConnection = preferences.getBoolean("IsFirstConnection", true);

					if (!isInitialConnection) {
						// this is not the first time using the application
						result = true;
					} 
					else {
						// first time using this application, fetch the device id
						result = fetchDeviceId();
					
					}
				
					preferences.putBoolean("IsFirstConnection", !result.booleanValue());
				}

			}
		}
		
		return result;

	}

	protected boolean resolveServer() {
		boolean result = true;
		if ("gogo".contains("vna")) {
			TailLookupTask provisioner = new TailLookupTask(context);
			Receipt credentials = provisioner.lookupTail();
			if (credentials != null) {
				tailNumber = credentials.getTailNumber();
			} else {
				result = false;
			}
		} else {
			StatusTrayTask errorCallback = new StatusTrayTask(context);
			Receipt credentials = errorCallback.fetchStatusTray();
			if (credentials != null) {
				FlightInfoTask provisioner = new FlightInfoTask(context);
				Receipt reply = provisioner.fetchFlightInfo(credentials);
				// An unknown tail (404) gives no reply and leaves sipAddress null.
				if (reply != null) {
					sipAddress = reply.getSipAddress();
					tailNumber = reply.getTailNumber();
				}
			}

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
			SipManager mgr = SipManager.getInstance();
			Receipt credentials = mgr.networkManager.getReceipt();
			if (credentials != null) {
				if ("gogo".contains("vna")) {
					URL url = new URL(String.format(provisionUrl, credentials.getTailNumber()));
					conn = (HttpURLConnection) url.openConnection();
				}
				else {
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

	protected boolean fetchDeviceId() {
		boolean result = true;
		InputStream is = null;
		HttpURLConnection mobile5Connection = null;
		HttpURLConnection gdidConnection = null;
		// call roaming service to get the session id
		try {
			gdidConnection = (HttpURLConnection) new URL(loginUrl).openConnection();
			gdidConnection.setRequestProperty("Accept", "application/json");
			gdidConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;" + "charset=UTF-8");
			gdidConnection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
			is = gdidConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder theStringBuilder = new StringBuilder();
			for (line = reader.readLine(); line != null; line = reader.readLine()) {
				theStringBuilder.append(line);
			}
	
			is.close();
			String[] splits = theStringBuilder.toString().split("gbpsessionid=");
			String gbsessionIdHalf = "";
			if(splits.length > 1) {
				gbsessionIdHalf = splits[1];
			}
			String gbpsessionId = gbsessionIdHalf.split("</AbortLoginUR")[0];
			String gdid = preferences.getString("gdid", null);

			// call the device service to get the device id
			mobile5Connection = (HttpURLConnection) new URL(String.format(certificateUrl, gbpsessionId, gdid)).openConnection();
			is = mobile5Connection.getInputStream();
			BufferedReader reader2 = new BufferedReader(new InputStreamReader(is));
			theStringBuilder = new StringBuilder();
			for (line = reader2.readLine(); line != null; line = reader2.readLine()) {
				theStringBuilder.append(line);
			}
			is.close();
			JSONObject json = new JSONObject(theStringBuilder.toString());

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
			
			if (mobile5Connection != null) {
				mobile5Connection.disconnect();
			}
			
			if (gdidConnection != null) {
				gdidConnection.disconnect();
			}
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return provision(params);
	}

}
