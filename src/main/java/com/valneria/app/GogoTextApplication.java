/*
 * Sets up process-wide singletons once at application start. The analytics context is set before
 * the controller is initialized and given the carrier name. Then the notification,
 * receipt-validation and contacts helpers each receive the application context.
 */
package com.valneria.app;

import android.app.Application;

import com.valneria.app.model2.ReceiptValidator;
import com.valneria.app.notifications.NotificationHelper;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.utils.CarrierUtils;
import com.valneria.app.utils.ContactsUtils;

public class GogoTextApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTracker.setContext(this);
        AppController appController = AppController.getInstance();
        appController.init(this);
        appController.setCarrier(CarrierUtils.getCarrier(this).name());

        NotificationHelper.getInstance().init(this);
        ReceiptValidator.getInstance().setContext(this);
        ContactsUtils.getInstance().init(this);
    }
}
