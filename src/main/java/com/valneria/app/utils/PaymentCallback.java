/*
 * Receives a payment request's outcome: the parsed PaymentResponse on success, an ApiResult on
 * failure.
 */
package com.valneria.app.utils;

import com.valneria.app.model.PaymentResponse;

/**
 * onError also fires if onPaymentProcessed throws, since that call sits inside the parse try block.
 */
public interface PaymentCallback {
    public void onError(ApiResult error);
    public void onPaymentProcessed(PaymentResponse response);
}
