/*
 * Callbacks for a picked contact and for whether a contact search found anything.
 */
package com.valneria.app.views.messaging;

import com.valneria.app.model2.ItemList;

public interface ContactSelectionListener {
	void onContactSelected(ItemList contact);

	void onResultsFound(Boolean hasResults);
}
