/*
 * Receives scroll-state changes that SmartDialFragment forwards from its contact list.
 */
package com.valneria.app.views.messaging;

public interface OnScrollStateListener {
	void onScrollStateChange(int scrollState);
}
