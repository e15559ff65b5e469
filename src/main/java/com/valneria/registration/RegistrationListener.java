/*
 * Callback that receives the RegistrationInfo once a ground registration task finishes.
 */
package com.valneria.registration;

public interface RegistrationListener
{
	public void onRegistrationComplete(RegistrationInfo info);
}
