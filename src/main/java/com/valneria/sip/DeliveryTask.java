package com.valneria.sip;

import android.content.Context;

/**
 * Helper class, not to be used directly: Async task that delivers
 * its result to the listener of the parent task.
 * 
 */
class DeliveryTask extends FlightInfoTask {
  final StatusTrayCallbackTask parent;

  DeliveryTask(StatusTrayCallbackTask callbackTask, Context context) {
    super(context);
    this.parent = callbackTask;
  }
  
  /**
   * The listener held by the parent StatusTrayCallbackTask receives this task's result; null is
   * forwarded unchanged.
   */
  public void deliverResult(Receipt receipt) {
      this.parent.callback.onFlightInfo(receipt);
  }
  
  @Override
  public void onPostExecute(Receipt receipt) {
	  deliverResult(receipt);
}
}
