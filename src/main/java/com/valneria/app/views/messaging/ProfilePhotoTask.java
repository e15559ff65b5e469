/*
 * Reads the profile photo blob from the Contacts provider in doInBackground and decodes it there.
 * onPostExecute then crops it to a circle with ContactsUtils.createCircleBitmap and sets it on the
 * view.
 */
package com.valneria.app.views.messaging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.valneria.app.utils.ContactsUtils;

import java.io.ByteArrayInputStream;

/**
 * Loads the device owner's profile photo in the background and shows it as a circle in the given
 * view.
 */
public class ProfilePhotoTask extends AsyncTask {
	private static final String TAG = ProfilePhotoTask.class.getSimpleName();

	private long contactId = -1;
	private ImageView imageView;
	private Context context;

	public ProfilePhotoTask(ImageView view, Context context) {
		imageView = view;
		this.context = context;
	}

	protected Bitmap loadPhoto(Void... unused) {
		Bitmap contactImage = null;
		ByteArrayInputStream photoDataStream = null;
		// Queries the profile's photo directory, not any particular contact's, so contactId plays
		// no part.
		Uri uri = ContactsContract.Profile.CONTENT_URI;
		// The profile URI with Photo.CONTENT_DIRECTORY appended names the profile's photo rows.
		// Only the PHOTO column is requested, so column 0 is the blob.
		Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		String[] projection = { ContactsContract.CommonDataKinds.Photo.PHOTO };

		// Without READ_CONTACTS no query runs, and the view keeps its current image.
		if (ContextCompat.checkSelfPermission(context,
				android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = context.getContentResolver().query(photoUri, projection,
					null, null, null);
			try {
				// Only the first row is read. An empty result or a null blob leaves
				// photoDataStream null, and the method returns null.
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						cursor.close();
						photoDataStream = new ByteArrayInputStream(data);
					}
				}
			} finally {
				cursor.close();
			}
		}
		// Decoding runs inside doInBackground, off the main thread.
		if (photoDataStream != null) {
			// decodeStream returns null for bytes it cannot decode, and that null is passed on to
			// showPhoto.
			contactImage = BitmapFactory.decodeStream(photoDataStream);
		}
		return contactImage;
	}

	protected void showPhoto(Bitmap contactImage) {
		// A null bitmap leaves the view unchanged. That happens with no photo, no permission or
		// data that cannot be decoded.
		if (contactImage != null) {
			// The circle replaces the square bitmap before it reaches the view.
			contactImage = ContactsUtils.createCircleBitmap(contactImage);
			imageView.setImageBitmap(contactImage);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadPhoto((Void[]) params);
	}

	/**
	 * onPostExecute runs on the main thread, so the view is only changed there.
	 */
	@Override
	protected void onPostExecute(Object result) {
		showPhoto((Bitmap) result);
	}

}
