package com.valneria.app.views.messaging;

import android.os.AsyncTask;

import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;

/**
 * Looks up the contact for the number given as the first parameter. The result is null when no
 * contact matches.
 */
public class ConversationLoadTask extends AsyncTask {

	private String threadId;
	private ItemList conversation;

	public ConversationLoadTask() {
	}

	protected ItemList loadConversation(String... address) {
		threadId = address[0];
		conversation = ContactsUtils.getInstance().findContactByNumber(threadId);
		
		return conversation;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadConversation((String[])params);
	}


}
