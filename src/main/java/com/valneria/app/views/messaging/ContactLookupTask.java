/*
 * A raw AsyncTask whose doInBackground casts its parameters to String[] and returns
 * ContactsUtils.findContactByNumber for the first one. No onPostExecute is defined here, so the
 * result is reached only through AsyncTask's get or an override.
 */
package com.valneria.app.views.messaging;

import android.os.AsyncTask;

import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;

/**
 * Looks up the contact for the number given as the first parameter. The result is null when no
 * contact matches.
 */
public class ContactLookupTask extends AsyncTask {

	private String number;
	private ItemList contact;

	public ContactLookupTask() {
	}

	protected ItemList lookUpContact(String... numbers) {
		number = numbers[0];
		contact = ContactsUtils.getInstance().findContactByNumber(number);
		
		return contact;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return lookUpContact((String[])params);
	}


}
