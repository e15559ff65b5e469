/*
 * Searches the phone's contact numbers as a query changes and lists the matches. search normalizes
 * the query and restarts loader 0, and onCreateLoader turns the query into a LIKE filter on
 * numbers or names. onLoadFinished passes the cursor to populateResults, which builds the results
 * list, tells the ContactSelectionListener whether anything matched and gives the list to the
 * adapter. Row clicks read that same results list by position, and scroll states go to
 * scrollListener when one is set.
 */
package com.valneria.app.views.messaging;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valneria.app.R;
import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;

import java.util.ArrayList;

public class SmartDialFragment extends Fragment implements
		LoaderManager.LoaderCallbacks {

	static final String TAG = SmartDialFragment.class.getSimpleName();

	/**
	 * Taken from the host activity in onCreate unless it was set before then.
	 */
	ContactSelectionListener callback;
	OnScrollStateListener scrollListener;
	private SmartDialAdapter adapter;
	private ListView listView;
	/**
	 * The list the adapter shows; populateResults replaces it and the click handler indexes it, so
	 * both must refer to the same list.
	 */
	ArrayList<ItemList> results = new ArrayList<ItemList>();
	/**
	 * The last query sent to the loader, after trimming; search compares against it to skip
	 * repeats.
	 */
	private String query = "";

	public SmartDialFragment() {
	}
	

	/**
	 * A query with no letters matches anywhere ("555" becomes "%555%"), and any other query
	 * matches at the start ("ann" becomes "ann%"). With no query, the "*" marker clears the
	 * selection, so every phone row comes back.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String selection = "";
		String wildCardQuery = "";
		String[] selectionArgs = null;
		if (bundle != null && bundle.getString("query") != null) {
			if (ContactsUtils.containsNoLetters(bundle.getString("query"))) {
				wildCardQuery = "%" + bundle.getString("query") + "%";
			} else {
				wildCardQuery = bundle.getString("query") + "%";
			}
		} else {
			wildCardQuery = "*";
		}
		Log.d(TAG, "Wildcard query: " + wildCardQuery);
		String toProject[] = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };
		// The column is picked from the query field, which search sets to the same text it puts in
		// the bundle.
		if (ContactsUtils.isNumeric(query)) {
			selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " "+ "LIKE" + " ?";
		} else {
			if (query.contains("\\d.*")) {
				Log.i(TAG, "Contains digit, but is not numberic");
			}
			selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " "+ "LIKE" + " ?";
		}
		if ("*".equalsIgnoreCase(wildCardQuery)) {
			selection = "";

		} else {
			selectionArgs = new String[] { wildCardQuery };
		}
		Log.d(TAG, "Selection : " + selection);

		// Rows come back sorted by phone number.
		CursorLoader loader = new CursorLoader(
				getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, toProject, selection, selectionArgs,
						"lower(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ") ASC");

		return loader;

	}

	public void populateResults(Loader<Cursor> loader, Cursor cursor) {
		results = new ArrayList<ItemList>();
		// A loader may hand over the same cursor again, already read to its end.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Numbers containing # or * are left out of the results.
			if (!number.contains("#") && !number.contains("*")) {
				long contactId = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				String name = cursor
						.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				int phoneType = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

				ItemList contact = new ItemList(name, contactId, number, phoneType);
				results.add(contact);
			}
		}
		Log.d(TAG, "notify results");
		// The listener learns whether anything matched before the adapter gets the new list.
		callback.onResultsFound((results.size() != 0));
		adapter.setContacts(results);
		adapter.notifyDataSetChanged();
	}
	
	
	

	/**
	 * A query with no letters first goes through stripNonDigits. The loader restarts when the
	 * query is empty or differs from the stored one. The comparison uses the untrimmed text, so
	 * "ann " after "ann" reloads.
	 */
	public void search(String query) {

		Log.d(TAG, "Query:" + query);

		if (ContactsUtils.containsNoLetters(query)) {
			Log.d(TAG, "Is Number");
			query = ContactsUtils.stripNonDigits(query);
		}

		if ("".equals(query) || !query.equals(this.query)) {
			Log.d(TAG, "Query:" + query);

			this.query = query.trim();

			Log.d(TAG, "Query:" + this.query);

			if (TextUtils.isEmpty(this.query)) {
				Log.d(TAG, "query is null");

			}
			Bundle args = new Bundle();
			// An empty query leaves the bundle without "query", which onCreateLoader treats as a
			// request for every row.
			if (!"".equalsIgnoreCase(this.query)) {
				args.putString("query", this.query);
			}
			if (this.getLoaderManager() == null) {
				this.getLoaderManager().initLoader(0, args, this);
			} else {
				// restartLoader drops the previous load for id 0 and starts a new one with the new
				// arguments.
				this.getLoaderManager().restartLoader(0, args, this);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The initial empty query starts an unfiltered load of every contact number.
		search(query);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps results, query and the adapter across configuration changes.
		setRetainInstance(true);
		adapter = new SmartDialAdapter(getActivity(),
				R.id.smart_dial_list_view, results);
		if (callback == null) {
			// Throws ClassCastException if the host activity does not implement
			// ContactSelectionListener.
			callback = (ContactSelectionListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_smart_dial, container, false);
		listView = (ListView) root.findViewById(R.id.smart_dial_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onClick");
				ItemList contact = results.get(position);
				callback.onContactSelected(contact);

			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long press unhandled.
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll states are dropped when no listener is set.
				if (scrollListener != null) {
					scrollListener.onScrollStateChange(scrollState);
				}
			}
		});
		return root;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		
		populateResults(loader, (Cursor) data);
		
	}

	/**
	 * Nothing is cleared here, so the last results stay on screen.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
}
