/*
 * Process-wide entry point for the SIP library, obtained through getInstance. init must run before
 * any other call, because every method uses the stored context, preferences or network manager. It
 * drives ground registration through GroundRegistration, provisioning through ProvisionTask, and
 * the SIP session through a bound SipService. connect registers the airplane-mode receiver,
 * requests flight info and binds the service, and disconnect shuts it down and unbinds. The
 * connection and message listeners are fed by broadcast receivers, each replaced when its listener
 * is set again and removed by unregisterReceivers.
 */
package com.valneria.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.util.Log;

import com.valneria.gogosiplibrary.EnvironmentPrefs;
import com.valneria.gogosiplibrary.service.SipService;
import com.valneria.sip.prefs.PrefsStore;
import com.valneria.sip.util.DeviceUtils;

public class SipManager {

	/**
	 * Created lazily on the first getInstance call, with no synchronization.
	 */
	private static SipManager instance;
	private GroundRegistration groundRegistration;
	Context context;
	PrefsStore preferences;
	NetworkManager networkManager;
	private ServiceConnection serviceConnection;
	/**
	 * Null until the service is bound; disconnect resets it, and sendTextMessage treats null as a
	 * failed send.
	 */
	static SipService sipService;
	boolean bound = false;
	/**
	 * Reset to false by disconnect and by TailNumberCallback when no flight info arrives;
	 * isConnected returns it.
	 */
	boolean networkConnected;
	private SipStatusReceiver sipServiceReceiver;
	private MessageReceiver messageReceiver;
	private AirplaneModeReceiver airplaneModeReceiver;
	ConnectionListener connectionListener = null;
	MessageListener messageListener = null;

	private SipManager() {
	}
	
	private IntentFilter createFilter(String action) {
		IntentFilter f = new IntentFilter(action);
		// High priority lets these receivers get the ordered message broadcasts before
		// lower-priority receivers.
		f.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		return f;
	}

	public static SipManager getInstance() {

		if (instance == null) {
			instance = new SipManager();
		}

		return instance;
	}

	/**
	 * An unregistered device gets NOT_GROUND_REGISTERED and no binding. If the service is not
	 * running it is started explicitly before binding, so it keeps running after an unbind until
	 * it is stopped.
	 */
	private void bindSipService(ConnectionListener connectionListener) {

		if (!isRegistered()) {
			if (connectionListener != null)
				connectionListener.onError(EventType.NOT_GROUND_REGISTERED.toString());
			return;
		}

		// A new connection object is made on each call, and disconnect unbinds the most recent
		// one.
		serviceConnection = new SipServiceConnection(this);

		if (sipService == null) {
			Log.d("SIP ACTIVITY", "Starting connectSipService Service");
			if(!DeviceUtils.isServiceRunning(SipService.class.getCanonicalName(), context)){
				 Log.d("SIP ACTIVITY", "calling intent service");
					Intent start = new Intent(context, SipService.class);
					context.startService(start);
			}
			
		}

		Intent bindIntent = new Intent(context, SipService.class);
		context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

	}

	final void startProvisioning() {
		new ProvisionCompleteTask(this, context).execute();
	}


	public void init(Context context, NetworkManager networkManager) {
		// The application context is stored so the singleton does not hold on to an activity;
		// preferences use the context passed in.
		this.context = context.getApplicationContext();
		preferences = new PrefsStore(context);
		this.networkManager = networkManager;
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.connectionListener = listener;
		// The previous receiver is removed first so events are not delivered twice when a listener
		// is set again; unregister swallows IllegalArgumentException for a receiver that was never
		// registered.
		unregister(sipServiceReceiver);
		sipServiceReceiver = new SipStatusReceiver(this);
		context.registerReceiver(sipServiceReceiver, new IntentFilter("com.valneria.sipServiceChange"));

	}

	public void register(RegistrationListener callback) {
		groundRegistration = new GroundRegistration(context, callback);
		groundRegistration.start();

	}

	public void setMessageListener(MessageListener listener) {
		this.messageListener = listener;

		unregister(messageReceiver);
		messageReceiver = new MessageReceiver(this);
		// One receiver instance handles all three message actions.
		context.registerReceiver(messageReceiver, createFilter("com.valneria.messageSentSuccessful"));
		context.registerReceiver(messageReceiver, createFilter("com.valneria.messageFailure"));
		context.registerReceiver(messageReceiver, createFilter("com.valneria.messageReceived"));

	}

	public void provision(final ProvisionListener listener) {

		final ProvisionTask provisionTask = new ProvisionTask(context);
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Calls provision on this AsyncTask's worker thread and hands the Boolean to the
				// listener in onPostExecute.
				return provisionTask.provision();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (listener != null)
					listener.onProvisionResult(result);

			}
		}.execute();

	}

	public void sendTextMessage(String text, String phoneNumber) {

		Log.d("Messaging", "sendTextMessage() called. \n To PhoneNumber :" + phoneNumber);
		Log.d("Messaging", "sendTextMessage() called. \n Message :" + text);

		int success = 0;
		if (sipService != null) {
			success = sipService.getMessaging().sendMessage(text, phoneNumber);
		}
		// No bound service, or a 0 result from the messaging layer, turns into a messageFailure
		// broadcast limited to this app's package, carrying the number and text.
		if (success == 0) {
			Intent intent = new Intent("com.valneria.messageFailure");
			intent.setPackage(context.getPackageName());
			intent.putExtra("intent_extra_sent_message_to_address", phoneNumber);
			intent.putExtra("intent_extra_sent_message_body", text);
			context.sendOrderedBroadcast(intent, null);
		}
	}

	public void unregisterReceivers() {
		this.messageListener = null;
		this.connectionListener = null;
		unregister(messageReceiver);
		unregister(airplaneModeReceiver);
		unregister(sipServiceReceiver);
	}

	private void unregister(BroadcastReceiver receiver) {
		try{
		context.unregisterReceiver(receiver);
		}catch(IllegalArgumentException e){
			// the receiver was not registered
		}
	}

	public void connect(ConnectionListener connectionListener) {
		// Removing the old receiver first keeps only one airplane-mode receiver registered when
		// connect is called again.
		unregister(airplaneModeReceiver);
		airplaneModeReceiver = new AirplaneModeReceiver(this);
		context.registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		Log.i("FLIGHTINFO", "Checking flight info because CONNECTING TO SIP");
		// The flight-info callback stores the tail number or reports
		// NOT_CONNECTED_TO_GOGO_NETWORK, while binding continues right after.
		networkManager.requestFlightInfo(new TailNumberCallback(this));
		bindSipService(connectionListener);

	}

	public void unregisterDevice(RegistrationListener callback) {
		// A fresh GroundRegistration is built only to clear stored state. Resetting
		// "IsFirstConnection" makes the next provisioning fetch a device id again.
		groundRegistration = new GroundRegistration(context, callback);
		groundRegistration.unregister();
		EnvironmentPrefs.clearEnvironment(context);
		preferences.putBoolean("IsFirstConnection", true);

	}

	public void disconnect(ConnectionListener connectionListener) {
		
		// Without a bound service nothing happens, and the listener gets no callback.
		if (bound) {
			if (sipService != null) {
				if (sipService.isSipRegistered()) {

					sipService.unregisterSip();
					sipService.closeSipProfile();
				}
				sipService.shutdown();
			}
		
			try {
				// unbindService throws IllegalArgumentException for an unknown connection; finally
				// still resets bound and sipService, so a later connect starts fresh.
				context.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} finally {
				bound = false;
				sipService = null;
			}

			// The tail number is cleared, so only a new flight-info result stores one again.
			preferences.putString("tail_number", "");
			if (connectionListener != null)
				connectionListener.onStatusChanged(EventType.SIP_DISCONNECTED.toString());
			networkConnected = false;
			Log.d("SIP ACTIVITY", "********* SIP DISCONNECTED *********");
		}
		
	}

	public boolean isRegistered() {
		return preferences.getBoolean("reg", false);
	}

	public boolean isMobileDataEnabled() {

		return GroundRegistration.isMobileDataEnabled(context);
	}

	public String getGdid() {
		return preferences.getString("gdid", null);
	}

	public void sendRegistrationText() {
		// Requires register to have run and SmsCallback to have stored the SMS request; otherwise
		// groundRegistration or its request is null.
		groundRegistration.sendRegistrationText();

	}

	public boolean isConnected() {
		return networkConnected;
	}




}
