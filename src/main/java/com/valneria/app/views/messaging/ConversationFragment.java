/*
 * Shows one SMS thread as a list of messages and handles the long-press menu on its rows. The
 * thread comes either from the host intent in onCreateView or from loadConversation. Both ask
 * SmsRepository for the conversation and its messages, passing the "messagecount" preference
 * (default "50"), and hand the list to a MessageListAdapter. onAttach must run first because it
 * sets preferences and the MainMessagingActivity reference, and loadConversation also needs the
 * listView built in onCreateView. The messages field is the list the adapter shows, so menu
 * actions index it by selectedPosition and then push it back into the adapter.
 */
package com.valneria.app.views.messaging;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.model2.Conversation;
import com.valneria.app.model2.CallInfo;
import com.valneria.app.model2.ItemList;

import java.util.ArrayList;

public class ConversationFragment extends Fragment {
	private static final String TAG = ConversationFragment.class.getSimpleName();

	/**
	 * The thread being shown, or null when none was found; loadConversation and onResume refresh
	 * in place only when it is non-null.
	 */
	Conversation conversation;
	/**
	 * Emptied in onCreateView before one ContactLoaderTask per recipient is started with this
	 * fragment.
	 */
	ArrayList<ItemList> contacts = new ArrayList<ItemList>();
	ArrayList<CallInfo> messages = new ArrayList<CallInfo>();
	MessageListAdapter adapter;
	ListView listView;
	/**
	 * Starts empty, so the first loadConversation call with a real id takes the full-setup branch.
	 */
	String threadId = "";
	/**
	 * Index into messages of the row the context menu acts on; it must be valid before
	 * onCreateContextMenu and onContextItemSelected read it.
	 */
	int selectedPosition;
	/**
	 * Rows left below the scroll target in loadConversation: with 10 messages and 0 here,
	 * setSelection(9) shows the last message.
	 */
	int bottomOffset = 0;
	MainMessagingActivity activity;
	private SharedPreferences preferences;

	public ConversationFragment() {
	}

	/**
	 * When the id is the same and a conversation is loaded, it re-queries and reuses the existing
	 * adapter. In any other case it replaces threadId and builds a new adapter, passing the first
	 * recipient when the thread exists.
	 */
	public void loadConversation(String newThreadId) {
		Log.d(TAG, "threadID : " + threadId + " newThreadId " + newThreadId);
		if (newThreadId.equals(threadId) && conversation != null) {
			conversation = SmsRepository.getInstance().findConversationById(
					threadId);
			if (conversation != null) {
				messages = SmsRepository.getInstance().queryConversationMessages(
						conversation, preferences.getString("messagecount", "50"));
				adapter.setMessages(messages);
				adapter.notifyDataSetChanged();
				SmsRepository.getInstance().markConversationAsRead(conversation);
			}
		} else {
			threadId = newThreadId;
			conversation = SmsRepository.getInstance().findConversationById(threadId);
			if (conversation != null) {
				Log.d(TAG, "Has Conversation for threadId : " + threadId);
				messages = SmsRepository.getInstance().queryConversationMessages(
						conversation, preferences.getString("messagecount", "50"));
				// Only the first comma-separated recipient reaches the adapter, so "a,b" gives
				// "a".
				String recipients[] = conversation.getRecipients().split(",");
				if (getActivity() == null) {
					Log.e(TAG, "getActivity() is null");
				}
				adapter = new MessageListAdapter(activity,
						R.id.smart_dial_list_view, messages, recipients[0]);
				listView.setAdapter(adapter);
				listView.setSelection(messages.size() - bottomOffset - 1);
				SmsRepository.getInstance().markConversationAsRead(conversation);
			} else {
				Log.i(TAG, "No Conversation for threadId : " + threadId);
				// An unknown thread still gets a fresh, empty adapter, so the previous thread's
				// rows disappear.
				messages = new ArrayList<CallInfo>();
				adapter = new MessageListAdapter(activity,
						R.id.smart_dial_list_view, messages);
				listView.setAdapter(adapter);
				Log.d(TAG, "Created empty list");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host is a MainMessagingActivity; loadConversation
		// and the menu actions use this reference.
		this.activity = (MainMessagingActivity) activity;
		// Set here so that onCreateView and loadConversation can read "messagecount" from it
		// later.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.delete_message:
			// The row goes both from the local list and from the repository.
			CallInfo message = messages.remove(selectedPosition);
			SmsRepository.getInstance().deleteMessage(message);
			if (messages.isEmpty()) {
				// the last message was removed, so close the screen with RESULT_OK
				Intent i = getActivity().getIntent();
				activity.setResult(Activity.RESULT_OK, i);
				activity.finish();
			} else {
				adapter.setMessages(messages);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.resend_message:
			// The chosen message is dropped from the list, then its text is sent again to its own
			// recipient.
			CallInfo resentMessage = messages.remove(selectedPosition);
			// Unlike delete, no repository call is made here; only the local list loses the row
			// before sendSms.
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
			activity.sendSms(resentMessage.getToDigits(), resentMessage.getBody());
			break;
		case R.id.copy_message:
			ClipboardManager clipboard =
			        (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData clip =
			      ClipData.newPlainText("message", messages.get(selectedPosition).getBody());
			clipboard.setPrimaryClip(clip);
			break;
		}

		// Every item id, matched or not, is reported as handled.
		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance and its fields survive configuration changes, so onCreateView can run again
		// on the same lists.
		setRetainInstance(true);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.getActivity().getMenuInflater();
		// Failed messages get the menu that includes the resend option.
		if (messages.get(selectedPosition).getType() == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
			inflater.inflate(R.menu.context_menu_individual_message_resend, menu);
		} else {
			inflater.inflate(R.menu.context_menu_individual_message, menu);
		}
		menu.setHeaderTitle(getString(R.string.context_options));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_conversation, container, false);

		// The thread id comes from the host intent; without that extra, conversation stays null
		// and messages keeps its current list.
		threadId = getActivity().getIntent().getStringExtra(
				"incoming_message_thread_id");
		conversation = threadId == null ? null : SmsRepository.getInstance()
				.findConversationById(threadId);

		if (conversation != null) {
			messages = SmsRepository.getInstance().queryConversationMessages(
					conversation, preferences.getString("messagecount", "50"));
		}
		// Built on whatever messages holds, which is an empty list for a new fragment that has no
		// thread.
		adapter = new MessageListAdapter(getActivity(),
				R.id.messages_conversation_list, messages);
		// A recreated view looks every recipient up again, so earlier results go.
		contacts.clear();
		if (conversation != null) {
			String[] recipients = conversation.getRecipients().split(",");
			// One lookup task runs per comma-separated recipient, so "a,b" starts two.
			for (String recipient : recipients) {
				// look up the contact of each recipient and hand it to the adapter
				new ContactLoaderTask(this).execute(new String[] { recipient });
			}

		}

		listView = (ListView) root.findViewById(R.id.messages_conversation_list);
		listView.setAdapter(adapter);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		listView.setOnItemLongClickListener(new ConversationLongClickListener(this));

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the thread and its messages on each resume, but only once a conversation and an
		// adapter exist; the adapter is kept and given the new list.
		if (conversation != null && adapter != null) {
			conversation = SmsRepository.getInstance().findConversationById(
					threadId);
			messages = SmsRepository.getInstance().queryConversationMessages(
					conversation, preferences.getString("messagecount", "50"));
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}
}
