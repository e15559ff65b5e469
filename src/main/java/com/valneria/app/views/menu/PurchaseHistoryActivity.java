/*
 * Lists stored purchase receipts, newest first, using a CursorLoader over
 * TextContentProvider.RECEIPT_URI. onCreate starts loader 1, onCreateLoader builds its query
 * sorted by date descending, and onLoadFinished hands the cursor to loadPurchases. loadPurchases
 * turns each row into a PurchaseRecord and binds a fresh PurchaseAdapter to the list.
 * disconnectSipIfPassInvalid separately ends an active SIP connection when AppController reports
 * the receipt invalid, and posts a notification for each reported outcome.
 */
package com.valneria.app.views.menu;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneria.app.AppController;
import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsStore;
import com.valneria.app.contentproviders.TextContentProvider;
import com.valneria.app.model2.PurchaseRecord;
import com.valneria.app.notifications.NotificationHelper;
import com.valneria.app.utils.AnalyticsTracker;
import com.valneria.app.views.groundreg.GroundRegWelcomeActivity;
import com.valneria.sip.ConnectionListener;
import com.valneria.sip.EventType;
import com.valneria.sip.SipManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryActivity extends Activity implements
		LoaderManager.LoaderCallbacks {

	PurchaseAdapter adapter;
	List<PurchaseRecord> purchases;
	ListView purchaseListView;

	public void disconnectSipIfPassInvalid() {
		AppController api = AppController.getInstance();
		// Both conditions must hold: a valid receipt, or a connection that is already down, leaves
		// the connection untouched.
		if (!api.isReceiptValid() && SipManager.getInstance().isConnected()) {
			SipManager.getInstance().disconnect(new ConnectionListener() {
				@Override
				public void onStatusChanged(String status) {
					// Status strings are matched case-insensitively against EventType names, and
					// any other status posts nothing. onError posts a notification on every call.
					if (status.equalsIgnoreCase(EventType.SIP_CONNECTION_SUCCESS.toString())) {
						NotificationHelper.getInstance().showSipNotification(0, GroundRegWelcomeActivity.class);
					} else if (status.equalsIgnoreCase(EventType.SIP_DISCONNECTED.toString())) {
						NotificationHelper.getInstance().showSipNotification(1, GroundRegWelcomeActivity.class);
					}
				}

				@Override
				public void onError(String errorType) {
					NotificationHelper.getInstance().showSipNotification(2, GroundRegWelcomeActivity.class);
				}
			});
		}
	}

	public void loadPurchases(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null) {
			switch (loader.getId()) {
			case 1:
				// Registering the notification URI lets the loader requery and call onLoadFinished
				// again when receipt data at that URI changes, so the list follows new purchases.
				cursor.setNotificationUri(getContentResolver(),
						TextContentProvider.RECEIPT_URI);
				purchases = new ArrayList<PurchaseRecord>();
				PurchaseRecord receipt;
				// The adapter is set only after the loop. If any row fails to convert, the
				// exception is printed and the list keeps its previous adapter instead of showing
				// a partial list.
				try {
					while (cursor.moveToNext()) {
						receipt = SmsStore.getInstance().receiptFromCursor(
								cursor);
						purchases.add(receipt);
					}
					adapter = new PurchaseAdapter(this, purchases,
							R.layout.list_item_purchase);
					purchaseListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);

		TextView header = (TextView) findViewById(R.id.text_header);
		header.setText(R.string.purchase_history_title);

		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		purchaseListView = (ListView) findViewById(R.id.purchase_list);

		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// Any ID other than 1 yields a null loader; onCreate starts only ID 1.
		CursorLoader cursorLoader = null;
		switch (loaderId) {
		case 1:
			String[] projection = SmsStore.RECEIPT_PROJECTION;
			String time = "date";
			String sortOrder = time + " DESC";
			cursorLoader = new CursorLoader(this,
					TextContentProvider.RECEIPT_URI, projection, null, null,
					sortOrder);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		loadPurchases(loader, (Cursor) cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Not Implemented
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.pauseLifecycleData();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.collectLifecycleData(this);
	}
}
