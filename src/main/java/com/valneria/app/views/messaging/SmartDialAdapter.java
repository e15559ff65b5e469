/*
 * Fills list_item_smart_dial rows with a contact's photo, name, formatted first number and that
 * number's type label. A new row is inflated once and its child views are stored in a ViewHolder
 * tag, so recycled rows reuse them. getCount and getView read the adapter's own contacts list,
 * which setContacts replaces.
 */
package com.valneria.app.views.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;
import com.valneria.app.views.checklist.ContactPhotoLoader;

import java.util.ArrayList;

public class SmartDialAdapter extends ArrayAdapter<ItemList> {

	/**
	 * The list the adapter shows; the superclass storage stays empty because the constructor
	 * passes it no items.
	 */
	private ArrayList<ItemList> contacts;
	private Context context;

	public SmartDialAdapter(Context context, int resource,
			ArrayList<ItemList> contacts) {
		super(context, resource);
		this.context = context;
		this.contacts = contacts;
	}

	public void setContacts(ArrayList<ItemList> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ItemList contact = contacts.get(position);

		// Only a new row looks up its child views; the holder saves that work when a row is
		// reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.list_item_smart_dial,
					null);
			holder = new ViewHolder(this);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.smart_calls_name);

			holder.photoButton = (ImageButton) convertView
					.findViewById(R.id.smart_calls_image);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.smart_number);

			holder.typeView = (TextView) convertView
					.findViewById(R.id.phone_type);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row first gets the default picture, so the previous contact's photo does
			// not stay while the new one loads.
			holder.photoButton.setImageResource(R.drawable.user);
		}
		if (contact != null) {
			// Each bind starts a new photo load into the row's button.
			new ContactPhotoLoader(holder.photoButton, context, false)
					.execute(new ItemList[] { contact });
		}
		holder.nameView.setText(contact.getName());
		// Only the first item's number and type are shown, and a contact with no items throws.
		String phone = ContactsUtils.formatPhoneNumber(contact
				.getItems().get(0).getAddress());
		holder.numberView.setText(phone);
		int phoneType = contact.getItems().get(0).getType();
		// The label comes from the numeric phone type of that same first item.
		String label = ContactsUtils.getInstance().getPhoneTypeLabel(phoneType);
		holder.typeView.setText(label);

		return convertView;
	}

}
