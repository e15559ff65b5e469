/*
 * Turns an order outcome into a TimedResult for the caller. A response code of 200 saves a
 * purchase record built from the controller's current receipt and the current time, then reports
 * success with the service id. Any other code reports that code and the response message. A
 * transport error goes through the controller's response handling first and then reports the
 * status code, body and message.
 */
package com.valneria.app;

import com.valneria.app.model.PaymentResponseVna;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.model2.ReceiptValidator;
import com.valneria.app.utils.ApiResult;
import com.valneria.app.utils.OrderCallback;

class OrderResponseCallback implements OrderCallback {
    final Callback<TimedResult> callback;
    final AppController controller;

    OrderResponseCallback(AppController controller, Callback<TimedResult> callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onOrderPlaced(PaymentResponseVna response) {
        // The code string must parse as an integer, or parseInt throws NumberFormatException. On
        // the 200 path, controller.receipt must be set, since the record reads its route, tail and
        // flight fields.
        if (Integer.parseInt(response.getCode()) == 200) {
            Long serviceId = response.getPurchaseResponse().getServiceId();
            ReceiptValidator.getInstance().saveRecord(new PurchaseRecord(controller.receipt.getDepartureIcao(),
                    controller.receipt.getDestinationIcao(), System.currentTimeMillis(), serviceId, controller.receipt.getTailNumber(),
                    controller.receipt.getFlightNumber()));
            TimedResult result = new TimedResult(200, "OK", "SUCCESS", serviceId);
            callback.onResult(result);
        } else
            callback.onResult(new TimedResult(Integer.parseInt(response.getCode()), response.getMessage(), null, null));
    }

    @Override
    public void onError(ApiResult result) {
        controller.handleResponse(result);
        TimedResult timedResult = new TimedResult(result.getStatusCode(), result.getBody(), result.getMessage(), null);
        callback.onResult(timedResult);
    }
}
