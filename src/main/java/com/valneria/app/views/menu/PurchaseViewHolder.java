/*
 * Holds the six row widgets that PurchaseAdapter looks up once per inflated row, plus the adapter
 * that created it.
 */
package com.valneria.app.views.menu;

import android.widget.ImageView;
import android.widget.TextView;

class PurchaseViewHolder {
    TextView dateView;
    TextView serviceIdView;
    TextView flightView;
    TextView originView;
    TextView destinationView;
    ImageView deleteIcon;
    final PurchaseAdapter adapter;

    PurchaseViewHolder(PurchaseAdapter adapter) {
        this.adapter = adapter;
    }
}
