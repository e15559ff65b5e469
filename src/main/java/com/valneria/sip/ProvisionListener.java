/*
 * Receives the Boolean result of SipManager.provision, called on the main thread once the
 * background work ends.
 */
package com.valneria.sip;

public interface ProvisionListener {
	
	public void onProvisionResult(Boolean result);

}
