package com.valneria.app.views.messaging;

import android.content.Context;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneria.app.R;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.TimeFormatter;
import com.valneria.app.views.checklist.ContactPhotoLoader;

import java.util.ArrayList;

/**
 * Renders messages with a layout chosen by each message's type. getCount and getView
 * read the adapter's own list, not ArrayAdapter's storage.
 */
public class MessageListAdapter extends ArrayAdapter<CallInfo> {

	private ArrayList<CallInfo> messages;
	private Context context;
	private String recipients;
	
	private ArrayList<ItemList> contacts;

	public MessageListAdapter(Context context, int resource,
			ArrayList<CallInfo> messages) {
		super(context, resource);
		Log.d("MessageListAdapter", "Created");
		this.context = context;
		this.messages = messages;
	}
	
	public MessageListAdapter(Context context, int resource, ArrayList<CallInfo> messages, String recipients) {
		super(context, resource);
		Log.d("MessageListAdapter", "Created 3");
		this.messages = messages;
		this.context = context;
		this.recipients = recipients;
	}

	/**
	 * Replaces the list reference. It must not be null, because its size is logged.
	 */
	public void setMessages(ArrayList<CallInfo> messages) {
		Log.d("MessageListAdapter", "setList #of Messages:"
				+ messages.size());
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void setContacts(ArrayList<ItemList> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused; every call inflates a new row.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		/*
		 * Get view
		 */
		CallInfo message = messages.get(position);
		int type = message.getType();
		// An inbox message uses the incoming layout with the first contact's photo. Every other type
		// uses the outgoing layout with the profile photo.
		if (type == TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
			view = inflater.inflate(R.layout.list_item_messages_from_other,
					null);

			ImageView contactImage = (ImageView) view
					.findViewById(R.id.contact_image);

			if (contactImage == null) {
				Log.e("MessageListAdapter", "contact Image is Null");
			}
			if (contacts != null && !contacts.isEmpty()) {
				new ContactPhotoLoader(contactImage, context, false)
						.execute(new ItemList[] { contacts.get(0) });
				Log.d("conversationListAdapter","contact ID: "+contacts.get(0).getContactId());
			}

		} else {
			view = inflater.inflate(R.layout.list_item_messages_from_you,
					null);

			ImageView contactImage = (ImageView) view
					.findViewById(R.id.contact_image);
			new ProfilePhotoTask(contactImage, context).execute(new Void[0]);

		}

		
		/*
		 * Fill view parts
		 */
		
		// Update with date
		TextView  timeView = (TextView) view
				.findViewById(R.id.messages_message_time);
		timeView.setVisibility(View.VISIBLE);
		timeView.setText(TimeFormatter.formatRelativeTime(message.getTime()));
		
		// update with failure icon
		ImageView failedIndicator = (ImageView) view
				.findViewById(R.id.messages_failed_message_indicator);
		// A failed message shows the failure indicator in place of the time. A sent one hides the
		// indicator. Other types keep the layout's defaults.
		if (type == TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
			failedIndicator.setVisibility(View.GONE);
		}
		if (type == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
			failedIndicator.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.GONE);
		}
		// Update with message body
		TextView body = (TextView) view.findViewById(R.id.messages_message);
		body.setText(message.getBody());

		return view;
	}

	

}
