/*
 * Receives an order request's outcome: the parsed PaymentResponseVna on success, an ApiResult on
 * failure.
 */
package com.valneria.app.utils;

import com.valneria.app.model.PaymentResponseVna;

/**
 * onError also fires if onOrderPlaced throws, since that call sits inside the parse try block.
 */
public interface OrderCallback {
    public void onError(ApiResult error);
    public void onOrderPlaced(PaymentResponseVna response);
}
