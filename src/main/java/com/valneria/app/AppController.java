/*
 * A lazily created shared instance that gives the app one NetworkManager, SipManager and ApiClient
 * setup. appContext, sdk and networkManager are set only in init, so init must run before any
 * method that uses them. Flight info and provisioning requests are coalesced: callers wait in
 * pending lists, one request runs at a time, and its answer goes to every waiting caller before
 * the list is cleared. The stored receipt feeds orders, payments, analytics and the simulated
 * purchase. Credentials sit in default shared preferences under "priv" and "user", and are renewed
 * after a status 500.
 */
package com.valneria.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.android.volley.Request;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model.AnalyticsData;
import com.valneria.app.model.AppOrder;
import com.valneria.app.model.Customer;
import com.valneria.app.model.PaymentInfo;
import com.valneria.app.model.Product;
import com.valneria.app.model.Shortcode;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.model2.ReceiptValidator;
import com.valneria.app.utils.ApiClient;
import com.valneria.app.utils.ApiResult;
import com.valneria.app.utils.CarrierUtils;
import com.valneria.app.utils.TimeFormatter;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.FlightInfoListener;
import com.valneria.sip.MessageListener;
import com.valneria.sip.NetworkManager;
import com.valneria.sip.ProvisionListener;
import com.valneria.sip.Receipt;
import com.valneria.sip.RegistrationListener;
import com.valneria.sip.SipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <br />
 * Singleton that sets up the network manager, the VoIP SDK and the API client, and gives the
 * application access to them.
 */
public class AppController {
	private static AppController instance;
	private Context appContext;
	private SipManager sdk;
	private NetworkManager networkManager;
	/**
	 * Assigned by FlightInfoUpdateCallback on each flight info answer. Until then it stays null, and
	 * the order, payment and simulated purchase methods then answer null without a request.
	 */
	Receipt receipt;
	/**
	 * Read by isEnabled and isFeedbackEnabled respectively; both start false.
	 */
	boolean connected = false;
	boolean ready = false;
	/**
	 * True while a flight info request is outstanding; addPendingCallback starts a request only
	 * when this is false, and notifyCallbacks resets it.
	 */
	private boolean callbacksPending = false;
	private boolean listenersPending = false;
	private List<FlightInfoListener> pendingCallbacks = new ArrayList<FlightInfoListener>();
	private List<ProvisionListener> pendingListeners = new ArrayList<ProvisionListener>();
	
	/**
	 * <br>
	 * This method gets the instance of AppController
	 * <br><br>
	 * @return	the instance of (singleton) AppController
	 */
	public static AppController getInstance()
	{
		if (instance == null)
			instance = new AppController();
		return instance;
	}

	/**
	 * Only status 500 is acted on. Clearing first makes autoLogin find no "priv" value, so it logs
	 * in again. Any other status is ignored here.
	 */
	void handleResponse(ApiResult apiResult)
	{		
		final int statusCode = apiResult.getStatusCode();
		
		// A server error clears the stored credentials and logs in again
		if(statusCode == 500)
		{
			clearCredentials();
			this.autoLogin(appContext);
		}
	}
	
	/**
	 * Gives the single receipt to every queued listener in insertion order, then drops the flag
	 * and the queue, so the next addPendingCallback issues a fresh request.
	 */
	void notifyCallbacks(Receipt receipt) {
		for(FlightInfoListener cb : pendingCallbacks)
		{
			cb.onFlightInfo(receipt);
		}
		callbacksPending = false;
		pendingCallbacks.clear();
	}
	
	/**
	 * Provisioning counterpart of notifyCallbacks: every queued ProvisionListener gets the same
	 * result, then the next provision call starts a new request.
	 */
	void notifyListeners(Boolean result) {
		for(ProvisionListener listener : pendingListeners)
		{
			listener.onProvisionResult(result);
		}
		listenersPending = false;
		pendingListeners.clear();
	}

	/**
	 * Stores the login outcome under the keys that autoLogin and clearCredentials use; appContext
	 * must already be set by init.
	 */
	void saveCredentials(String privacyToken, String userId)
	{
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("priv", privacyToken).apply();
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("user", userId).apply();
	}
	
	/**
	 * Runs ApiClient.init on every call, but logs in only when no "priv" value is stored.
	 * UserLoadCallback saves the login result.
	 */
	private void autoLogin(Context context)
	{	
		// API Client
		ApiClient.init(context.getApplicationContext(), "YOUR_APP_KEY");
		
		// Auto login
		String priv = PreferenceManager.getDefaultSharedPreferences(context).getString("priv", null);
		if (priv == null) {
			ApiClient.login("auth", "YOUR_USERNAME", "YOUR_PASSWORD", new UserLoadCallback(this));
		}
	}
	
	/**
	 * Passing null to putString removes the key, so a following getString("priv", null) returns
	 * null and autoLogin logs in.
	 */
	private void clearCredentials()
	{
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("priv", null).apply();
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("user", null).apply();
	}
	
	/**
	 * <br>
	 * This method initializes the network manager, the VoIP SDK and the API client.
	 *<br /><br />
	 * @param context used to obtain the application context
	 */
	public void init(Context context)
	{
		// Keeping the application context means this long-lived instance holds no reference to a
		// shorter-lived context passed in.
		this.appContext = context.getApplicationContext();

		// network  setup
		networkManager = NetworkManager.getInstance();
		networkManager.init(context);
		String carrierName = CarrierUtils.getCarrier(context).name();
		networkManager.setCarrier(carrierName);
	
		// VoIP SDK setup
		sdk = SipManager.getInstance();
		// sdk is initialized with networkManager, so the network setup above must come first.
		sdk.init(context, networkManager);
		
		autoLogin(context);
	}
	
	/**
	 * <br>
	 * This method sends a feedback short code request for this device through the API client
	 * and passes the short code to the callback, or "" on an error.
	 * <br><br>
	 * @param cb a callback that receives the short code
	 */
	public void sendFeedback(final Callback<String> cb)
	{
		Shortcode shortCode = new Shortcode();
		shortCode.setGdid(sdk.getGdid());
		ApiClient.fetchShortcode("FEEDBACK", Request.Method.POST, shortCode, new ShortcodeFetchCallback(this, cb));
	}
	
	
	/**
	 * The order is sent only when a receipt is stored; otherwise cb gets null and no request is
	 * made. The caller's customer object is changed too, through setSignup4GogoNews.
	 */
	public void submitOrder(Customer customer, final Callback<TimedResult> cb)
	{
		AppOrder myOrder = new AppOrder();

		myOrder.setCustomer(customer);
		
		myOrder.setGDID(sdk.getGdid());
		myOrder.setTailNum(receipt != null ? receipt.getTailNumber() : null);
		customer.setSignup4GogoNews("No");

		
		// Hardcode product information
		Product myProduct = new Product();

		myProduct.setProductCode("VNSPMA5900");
		myProduct.setProductQuantity("1");		
		myProduct.setProductActivate("true");
		
		myProduct.setProductPrice("40000");
		myProduct.setTax("123");
		myProduct.setDiscount("0");
		myProduct.setLocale("en_US");
		myProduct.setCurrency("VND");
		
		myOrder.setProduct(myProduct);
		
		if(receipt != null)
		{
			ApiClient.submitOrder("PAYMENT", Request.Method.POST, myOrder, new OrderResponseCallback(this, cb));
		}
		else
		{
			cb.onResult(null);
		}
	}
	
	/**
	 * Copies six flight fields from the receipt into the caller's paymentInfo before posting; with
	 * no receipt, paymentInfo is left untouched and cb gets null.
	 */
	public void submitPaymentInfo(PaymentInfo paymentInfo, final Callback<TimedResult> cb)
	{
		if(receipt != null)
		{
			paymentInfo.setTRI(receipt.getTxRouting());
			paymentInfo.setAirline(receipt.getAirlineName());
			paymentInfo.setTailNumber(receipt.getTailNumber());
			paymentInfo.setFlightNumber(receipt.getFlightNumber());
			paymentInfo.setDepartureAirport(receipt.getDepartureIcao());
			paymentInfo.setDestinationAirport(receipt.getDestinationIcao());
			
			ApiClient.submitPayment("PAYMENT", Request.Method.POST, paymentInfo, new PaymentResponseCallback(this, cb));
		}
		else
		{
			cb.onResult(null);
		}
	}
	
	
	/**
	 * Goes through addPendingCallback, so the wrapped caller shares any flight info request
	 * already running.
	 */
	public void runWhenReady(final FlightInfoListener caller)
	{
		addPendingCallback(new FlightDetectCallback(this, caller));
	}
	
	public void setConnectionListener(ConnectionListener listener)
	{
		sdk.setConnectionListener(listener);
	}
	
	public void startGroundRegistration(RegistrationListener listener)
	{
		sdk.register(listener);
	}

	public void setMessageListener(MessageListener listener)
	{
		sdk.setMessageListener(listener);
	}
	
	public void provision(ProvisionListener caller)
	{
		// Add to the pending listeners and start provisioning if it is not running yet
		pendingListeners.add(caller);
		if(!listenersPending)
		{
			listenersPending = true;
			sdk.provision(new ProvisionResultCallback(this));
		}
	}
	
	public void setCarrier(String carrier)
	{
		networkManager.setCarrier(carrier);
	}
	
	/**
	 * Sends the sender and message as a "feedback" analytics event with buildReceiptSummary as the
	 * tail. Without a receipt, the tail is "" and the event is still sent.
	 */
	public void submitAnalytics(String from, String message, final Callback<Boolean> cb)
	{
		AnalyticsData analyticsData;
		String feedbackTail = buildReceiptSummary();
		
		analyticsData = AnalyticsData.getDefaultAnalyticsData(appContext);
		analyticsData.setLabel("feedback");
		analyticsData.setValue(message);
		analyticsData.setEmail(from);
		analyticsData.setTail(feedbackTail);
		
		
		ApiClient.logAnalytics("FEEDBACK", Request.Method.POST, analyticsData, new AnalyticsLogCallback(this, cb));
	}
	
	public boolean isNetworkConnected(NetworkInfo activeNetwork)
	{
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * <br>
	 * This method is used when the application wants to simulate a successful purchase.  In other words,
	 * a successful payment has occurred.
	 * <br><br>
	 * 
	 * @param cb a method to invoke when the call completes
	 */
	public void fakeSuccessPurchase(Callback<TimedResult> cb)
	{
		if(receipt != null)
		{
			// Slots are filled as receiptId = departure code, productCode = destination code,
			// currency = tail number, locale = flight number; validate later compares the first
			// two with the receipt's airport codes.
			PurchaseRecord record = new PurchaseRecord(receipt.getDepartureIcao(), receipt.getDestinationIcao(), System.currentTimeMillis(), 123456789L, receipt.getTailNumber(), receipt.getFlightNumber());
			ReceiptValidator.getInstance().saveRecord(record);
			// This result is fixed and comes from no server.
			TimedResult result = new TimedResult(200, "OK", "Success", 123456789L);
			cb.onResult(result);
		}
		else
		{
			cb.onResult(null);
		}
	}
	
	/**
	 * Example: with no request running, the first call sets callbacksPending and asks
	 * networkManager for flight info. A second call made before the answer is only appended, and
	 * waits for notifyCallbacks.
	 */
	public void addPendingCallback(FlightInfoListener callback)
	{
		pendingCallbacks.add(callback);
		if(!callbacksPending)
		{
			callbacksPending = true;
			networkManager.requestFlightInfo(new FlightInfoUpdateCallback(this));
		}
	}
	
	public void connect(ConnectionListener listener)
	{
		sdk.connect(listener);
	}
	
	public void deleteGroundRegistration(RegistrationListener listener)
	{
		sdk.unregisterDevice(listener);
	}
	
	public boolean isSipConnected() {
		return sdk.isConnected();
	}
	
	public boolean isTMobile(String carrierName) {
		return carrierName.equalsIgnoreCase("T-Mobile");
	}
	
	public void disconnect(ConnectionListener listener)
	{
		sdk.disconnect(listener);
	}
	
	public boolean isRegistered() {
		return sdk.isRegistered();
	}
	
	/**
	 * True for eight listed names compared ignoring case; any other spelling, suffix or padding
	 * fails. carrierName must not be null.
	 */
	public boolean isUsCarrier(String carrierName) {
		
		if ( carrierName.equalsIgnoreCase("AT&T") || 
			 carrierName.equalsIgnoreCase("Verizon") || 
			 carrierName.equalsIgnoreCase("Verizon Wireless") || 
			 carrierName.equalsIgnoreCase("Sprint") || 
			 carrierName.equalsIgnoreCase("Alltel") || 
			 carrierName.equalsIgnoreCase("USCC") || 
			 carrierName.equalsIgnoreCase("Cricket") || 
			 carrierName.equalsIgnoreCase("T-Mobile")) {
			return true;
		}
		return false;
	}
	
	public boolean isMobileDataEnabled() {
		
		return sdk.isMobileDataEnabled();
	}
	
	/**
	 * True for any code starting with 310 or 311, or equal to one of five listed codes. For
	 * example, "31026" passes by prefix, while "45203" fails because only the listed values match.
	 */
	public boolean isUsMccMnc(String carrierMccMnc) {
		
		return (carrierMccMnc.startsWith("310") || carrierMccMnc.startsWith("311") || 
				carrierMccMnc.equalsIgnoreCase("45201") ||
				carrierMccMnc.equalsIgnoreCase("45202") ||
				carrierMccMnc.equalsIgnoreCase("45204") ||
				carrierMccMnc.equalsIgnoreCase("45206") ||
			    carrierMccMnc.equalsIgnoreCase("45208"));
	}
	
	/**
	 * Builds a new CarrierNameMap on each call; names it has no entry for come back unchanged.
	 */
	public String mapCarrierName(String carrierName) {
		
		String displayName = new CarrierNameMap(this).get(carrierName);
		return (displayName == null) ? carrierName : displayName;
	}
	
	public boolean isFeedbackEnabled() {
		
		return ready;
	}
	
	public Receipt getReceipt()
	{
		return receipt;
	}
	
	public boolean isEnabled() {
		return connected;
	}
	

	public void sendRegistrationText()
	{
		sdk.sendRegistrationText();
	}
	
	public void unregisterReceivers()
	{
		sdk.unregisterReceivers();
	}
	
	
	/**
	 * Reads Settings.System below API 17 and Settings.Global from 17 on. A missing setting
	 * defaults to 0, which is read as off.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(17)
	public boolean isAirplaneModeOn()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return Settings.System.getInt(appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
		else
		{
			return Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	public boolean isReceiptValid()
	{
		return ReceiptValidator.getInstance().validate(receipt);
	}
	
	/**
	 * Reads receipt once into a local, so all thirteen "|"-joined fields come from one object.
	 * Flight length is the first two TimeFormatter elements joined by ":". Returns "" when there
	 * is no receipt.
	 */
	public String buildReceiptSummary()
	{
		String summary = "";
		Receipt rcpt = receipt;
		
		if(rcpt != null)
		{
			String[] lengthValues = TimeFormatter.getElapsedHoursAndMinutes(rcpt.getDepartureTime(), rcpt.getExpectedArrival());
			String flightLength = lengthValues[0] + ":" + lengthValues[1];
			
			summary = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", 
						rcpt.getTailNumber(), rcpt.getFlightStatus(), rcpt.getFlightPhase(), rcpt.getHSpeed(), rcpt.getHeading(), rcpt.getDistanceToGo(), rcpt.getExpectedArrival(), 
						rcpt.getDepartureTime(), flightLength, rcpt.getAircraftType(), rcpt.getAltitude(), rcpt.getLatitude(), rcpt.getLongitude());
		}
		
		return summary;
	}

	/**
	 * True when the newest stored record is at most 86,400,000 ms (24 h) old; a record exactly 24
	 * h old still counts, and no record gives false.
	 */
	public boolean hasRecentPurchase()
	{
		PurchaseRecord record = SmsRepository.getInstance().queryLatestReceipt();
		if(record != null && System.currentTimeMillis() - record.getPurchaseTime() <= 24L * 60L * 60L * 1000L)
		{
			return true;
		}
		return false;
	}

	/**
	 * stripSeparators keeps only dialable characters, so "(555) 010-0000" is sent as "5550100000".
	 */
	public void sendMessage(String body, String to)
	{
		sdk.sendTextMessage(body, PhoneNumberUtils.stripSeparators(to));
	}

}
