/*
 * Turns a processed payment into a TimedResult for the caller. Unlike the order path, every
 * processed response counts as success, with no status check. The saved record takes its route,
 * tail and flight number from the controller's current receipt and its time from the clock. Errors
 * pass to the controller's response handling before the failure result is sent.
 */
package com.valneria.app;

import com.valneria.app.model.PaymentResponse;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.model2.ReceiptValidator;
import com.valneria.app.utils.ApiResult;
import com.valneria.app.utils.PaymentCallback;

class PaymentResponseCallback implements PaymentCallback {
    final Callback<TimedResult> callback;
    final AppController controller;

    PaymentResponseCallback(AppController controller, Callback<TimedResult> callback) {
        this.callback = callback;
        this.controller = controller;
    }

    @Override
    public void onPaymentProcessed(PaymentResponse response) {
        // Requires the product items, the product item and controller.receipt to be present.
        // Otherwise a dereference fails before anything is saved.
        Long serviceId = response.getProductitems().getProductItem().getGogoServiceId();
        ReceiptValidator.getInstance().saveRecord(new PurchaseRecord(controller.receipt.getDepartureIcao(),
                controller.receipt.getDestinationIcao(), System.currentTimeMillis(), serviceId, controller.receipt.getTailNumber(),
                controller.receipt.getFlightNumber()));
        TimedResult result = new TimedResult(200, "OK", "SUCCESS", serviceId);
        callback.onResult(result);
    }

    @Override
    public void onError(ApiResult result) {
        controller.handleResponse(result);
        TimedResult timedResult = new TimedResult(result.getStatusCode(), result.getBody(), result.getMessage(), null);
        callback.onResult(timedResult);
    }
}
