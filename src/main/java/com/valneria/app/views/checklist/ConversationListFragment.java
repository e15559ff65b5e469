/*
 * Shows message conversations from the content provider's conversation URI, newest first, through
 * loader id 3. The loader starts in onCreate when READ_CONTACTS is already granted, otherwise
 * after the permission result, and it is restarted by reloadConversations and after a delete. Each
 * delivered cursor is turned into Conversation objects that replace the list and the adapter
 * together. Tapping a row marks it read and opens messaging; a long press records the row for the
 * context-menu delete. The instance is retained across configuration changes, so the list and
 * adapter outlive the views, and onCreateView attaches the kept adapter again.
 */
package com.valneria.app.views.checklist;

import android.Manifest;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valneria.app.R;
import com.valneria.app.contentproviders.SmsRepository;
import com.valneria.app.contentproviders.SmsStore;
import com.valneria.app.contentproviders.TextContentProvider;
import com.valneria.app.model2.Conversation;
import com.valneria.app.views.messaging.MainMessagingActivity;

import java.util.ArrayList;

/**
 * Fragment containing a list of message conversations.
 */
public class ConversationListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Replaced on each successful load; before the first load it is null, and onCreateView then
     * sets a null adapter.
     */
    private ConversationListAdapter adapter;

    /**
     * Backs the adapter; item clicks and deletes index it by list position, so it must match what
     * the ListView shows. Null until the first load.
     */
    ArrayList<Conversation> conversations;
    private ListView messagesList;
    /**
     * Written by a long press and read by the delete menu item.
     */
    int selectedPosition;


    public ConversationListFragment() {   }

    public void reloadConversations() {
         // restartLoader drops the current loader's data and runs a fresh query, unlike
         // initLoader, which reuses an existing loader.
         getLoaderManager().restartLoader(3, null, this);
    }

    /**
     * Only loader 3 is handled, and a null cursor leaves the current list. If reading a row
     * throws, neither the list nor the adapter is replaced.
     */
    public void populateConversations(Loader<Cursor> mLoader, Cursor data){
        if (data != null) {
            switch (mLoader.getId()) {
                case 3: {
                    // With the notification URI set, a change reported on the conversation URI
                    // makes the CursorLoader query again and deliver a new cursor.
                    data.setNotificationUri(getActivity().getContentResolver(), TextContentProvider.CONVERSATION_URI);
                    ArrayList<Conversation> loaded = new ArrayList<Conversation>();
                    try {
                        // initLoader hands over the same cursor again, already read to its end.
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            // Rows are converted in cursor order, which is date descending from
                            // the loader's sort.
                            Conversation conversation = SmsStore.getInstance().conversationFromCursor(data);
                            loaded.add(conversation);
                        }
                        // Example: a cursor with three rows gives a three-item list, and only then
                        // are the list and adapter replaced, so both always hold the same data.
                        conversations = loaded;
                        adapter = new ConversationListAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1, conversations);
                        messagesList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        int itemId = item.getItemId();
        if (itemId == R.id.delete_conversation){
            // Uses the position of the last long press, whose menu this selection came from; the
            // conversation is looked up again by id before deletion.
            Conversation selected = conversations.get(selectedPosition);

            Conversation conversationToDelete = SmsRepository.getInstance().findConversationById(selected.getId());
            SmsRepository.getInstance().deleteConversation(conversationToDelete);

            // The new rows arrive later through onLoadFinished; the notify here acts on the
            // current adapter.
            getLoaderManager().restartLoader(3, null, this);
            adapter.notifyDataSetChanged();
            return true;
        } else if (itemId == R.id.cancel_delete_conversation) {
            // Cancel consumes the event without doing anything.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its list, adapter and selected position, across configuration
        // changes.
        setRetainInstance(true);

        // The repository is initialised before any loader or click handler uses it.
        SmsRepository.getInstance().init(getActivity());
        // Check if we have read permission
        int hasReadPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            }
            // Request code 2 is matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    2);
        } else {
            // Permission already granted: loading starts at once.
            getLoaderManager().initLoader(3, null, this);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_message_list, menu);
        menu.setHeaderTitle(getString(R.string.context_options));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 3 returns null.
        Loader <Cursor> mLoader = null;
        switch(id) {
            case 3:
                    final String[] projection = SmsStore.CONVERSATION_PROJECTION;
                    // Queries with SmsStore's conversation projection, no selection, sorted by
                    // date descending.
                    mLoader = new CursorLoader(getActivity(), TextContentProvider.CONVERSATION_URI,
                            projection, null, null,
                            "date DESC");
                    break;
        }
        return mLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_conversation_list, container, false);
        messagesList = (ListView) rootView.findViewById(R.id.messages_list);
        // Set up ListView, assign adapter and set some listeners.
        if (messagesList != null) {
            messagesList.setAdapter(adapter);
            messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String label = conversations.get(position).getRecipients();
                    Conversation conversation =  conversations.get(position);
                    // Marked read both in the repository and on the in-memory object, so the row
                    // reflects it before any reload.
                    SmsRepository.getInstance().markConversationAsRead(conversation);
                    conversation.setRead(true);
                    final Intent viewMessageLogItemIntent = new Intent(getActivity(), MainMessagingActivity.class);
                    // The messaging activity receives the thread id and the recipients string
                    // under these keys.
                    viewMessageLogItemIntent.putExtra("incoming_message_thread_id", conversation.getId());
                    viewMessageLogItemIntent.putExtra("incoming_message_from_address", label);

                    startActivityForResult(viewMessageLogItemIntent, 1);
                    // Loader 3 already exists here, so initLoader keeps it and delivers its last
                    // cursor again instead of querying.
                    getLoaderManager().initLoader(3, null, ConversationListFragment.this);
                }


            });
            messagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPosition = position;
                    // Returning false lets the long press go on to open the context menu
                    // registered on the list.
                    return false;
                }
            });
            registerForContextMenu(messagesList);
        }

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader mLoader, Object data) {
        populateConversations(mLoader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLoaderManager().initLoader(3, null, this);

                } else {
                    getLoaderManager().initLoader(3, null, this);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
