/*
 * onPostExecute hands the status-tray result to handleResult. handleResult either starts a
 * DeliveryTask with this task and the owner's context, or reports null to the listener at once.
 */
package com.valneria.sip;

import android.content.Context;

/**
 * Helper class, not to be used directly: forwards the task result
 * to the listener.
 */
class StatusTrayCallbackTask extends StatusTrayTask {
  /**
   * Receives the result of the status-tray task and decides whether a DeliveryTask must run
   * before the listener is told.
   */
  final NetworkManager owner;
  final FlightInfoListener callback;

  StatusTrayCallbackTask(NetworkManager manager, Context context, FlightInfoListener listener) {
    super(context);
    this.owner = manager;
    this.callback = listener;
  }
  
  @Override
  protected void onPostExecute(Receipt receipt) {
	  handleResult(receipt);
  }

  protected void handleResult(Receipt receipt) {
	  
	  // A non-null receipt reaches the listener only after DeliveryTask finishes. A null receipt
	  // is passed straight through as onFlightInfo(null).
	  if (receipt != null) {
		  // The DeliveryTask takes owner's context, not the context given to this task's
		  // constructor.
		  new DeliveryTask(this, owner.context).execute(receipt);
	  } else {
		  callback.onFlightInfo(null);
	  }
  }
  
  
}
