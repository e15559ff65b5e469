/*
 * Backs the purchase history list. Each row shows one PurchaseRecord's purchase date, expiry,
 * locale, receipt id and product code, and its delete icon opens a confirmation dialog. On OK the
 * record is deleted from SmsRepository and from the list shared with the activity, the list is
 * redrawn, and the activity is asked to check the pass. Row widgets are looked up once per
 * inflated view and cached in a PurchaseViewHolder stored in the view's tag.
 */
package com.valneria.app.views.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.PurchaseRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class PurchaseAdapter extends ArrayAdapter<PurchaseRecord> {
    /**
     * The caller's list reference is stored as given, so removals made by this adapter show up in
     * that same list; a null list yields zero rows.
     */
    List<PurchaseRecord> items;
    final PurchaseHistoryActivity activity;

    public PurchaseAdapter(PurchaseHistoryActivity activity, List<PurchaseRecord> transactions, int resource) {
        super(activity, R.layout.list_item_purchase);
        this.activity = activity;
        this.items = transactions;
    }

    @Override
    public int getCount() {
        // Overridden so the row count comes from items rather than the ArrayAdapter's own storage,
        // which the two-argument super constructor leaves empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PurchaseRecord record = items.get(position);
        PurchaseViewHolder viewHolder;
        // Only a newly inflated row pays for inflation and findViewById; a recycled row reuses the
        // holder cached in its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_item_purchase, null);
            viewHolder = new PurchaseViewHolder(this);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.purchase_date);
            viewHolder.serviceIdView = (TextView) convertView.findViewById(R.id.purchase_service_id);
            viewHolder.flightView = (TextView) convertView.findViewById(R.id.purchase_flight);
            viewHolder.originView = (TextView) convertView.findViewById(R.id.purchase_origin);
            viewHolder.destinationView = (TextView) convertView.findViewById(R.id.purchase_destination);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PurchaseViewHolder) convertView.getTag();
        }

        // The pattern gives an abbreviated month, a two-digit day and a four-digit year in the
        // default locale and time zone, with getPurchaseTime read as epoch milliseconds.
        SimpleDateFormat sdfr = new SimpleDateFormat("MMM dd, yyyy");
        viewHolder.dateView.setText(sdfr.format(new Date(record.getPurchaseTime())));

        viewHolder.serviceIdView.setText(String.format(activity.getResources().getString(R.string.purchase_history_service_id), record.getExpiry()));
        viewHolder.flightView.setText(String.format(activity.getResources().getString(R.string.purchase_history_flight), record.getLocale()));
        viewHolder.originView.setText(record.getReceiptId());
        viewHolder.destinationView.setText(record.getProductCode());

        // The listener is set on every bind, replacing the one left from the row's previous
        // record, so a recycled row always deletes the record it currently shows.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(activity);
                confirmDialogBuilder.setTitle("Delete Text Pass");
                // With setCancelable(false), back and outside taps do nothing, so only the two
                // buttons close the dialog.
                confirmDialogBuilder.setMessage("Are you sure you'd like to delete this purchase?")
                        .setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                confirmDialogBuilder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: the record is deleted from the repository first and then
                        // from the list. notifyDataSetChanged follows so that getCount sees the
                        // smaller size, and the activity check runs last, after the record is gone
                        // from both places.
                        SmsRepository.getInstance().deleteReceipt(record);
                                items.remove(record);
                                notifyDataSetChanged();
                                activity.disconnectSipIfPassInvalid();
                    }
                });
                AlertDialog dialog = confirmDialogBuilder.create();
                dialog.show();
            }
        });

        return convertView;
    }
}
