/*
 * A shared instance that saves purchase records to SmsRepository and checks whether the newest one
 * matches the current flight receipt, logging each outcome.
 */
package com.valneria.app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.sip.Receipt;

public class ReceiptValidator {
	
	private Context appContext;
	
	private static ReceiptValidator instance;
	
	private SharedPreferences preferences;
	
	private ReceiptValidator() {
		super();
	}
	
	public static ReceiptValidator getInstance()
	{
		if(instance == null)
		{
			instance = new ReceiptValidator();
		}
		return instance;
	}
	
	/**
	 * Stores the application context and its default preferences; saving and validation do not
	 * read them.
	 */
	public void setContext(Context context)
	{
		this.appContext = context.getApplicationContext();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
	}
	
	public void saveRecord(PurchaseRecord record)
	{
		SmsRepository.getInstance().saveReceipt(record);
	}
	
	/**
	 * True only when both a record and a receipt exist, the record is at most 24 h old, and the
	 * departure and destination codes equal receiptId and productCode, ignoring case. A null code
	 * matches only an empty stored value. Example: a 2 h old record holding "AAAA" and "BBBB" with
	 * a receipt from "aaaa" to "BBBB" gives true; at 25 h old it gives false.
	 */
	public boolean validate(Receipt receipt)
	{
		boolean result = false;
		PurchaseRecord latestRecord = instance.loadRecord();
		if(latestRecord != null && receipt != null)
		{
			if(System.currentTimeMillis() - latestRecord.getPurchaseTime() <= 24 * 60 * 60 * 1000L )
			{
				if((receipt.getDepartureIcao() != null && receipt.getDepartureIcao().equalsIgnoreCase(latestRecord.getReceiptId())) || (receipt.getDepartureIcao() == null && latestRecord.getReceiptId().equalsIgnoreCase("")))
				{
					if((receipt.getDestinationIcao() != null && receipt.getDestinationIcao().equalsIgnoreCase(latestRecord.getProductCode())) || (receipt.getDestinationIcao() == null && latestRecord.getProductCode().equalsIgnoreCase("")))
					{
						result = true;
					}
				}
			}
		}
		
		Log.i("RECEIPT", "Validation Result:" + result);
		return result;
	}
	
	public PurchaseRecord loadRecord()
	{
		return SmsRepository.getInstance().queryLatestReceipt();
	}

}
