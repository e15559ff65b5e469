/*
 * Loads one contact's photo off the UI thread and sets it on an ImageView, checking caches before
 * the contacts provider. Lookups use the key "ContactPhoto_<id><useDisplayPhoto>" and go through
 * three tiers in order: an instance map holding up to 10 bitmaps, a static map of soft references
 * that receives bitmaps evicted from that map, and a static disk cache built by the first
 * instance. On a miss, loadContactPhoto reads the full display photo or the thumbnail blob,
 * decodes it, and stores it in memory and on disk.
 */
package com.valneria.app.views.checklist;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;

import com.valneria.app.model2.ItemList;
import com.valneria.app.utils.ContactsUtils;
import com.valneria.app.utils.io.DiskBitmapCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact image loader class. It has an in-memory and in-disk cache.
 */
public class ContactPhotoLoader extends AsyncTask {

    private final static String TAG = ContactPhotoLoader.class.getSimpleName();

    private ImageView imageView;
    private Context context;
    /**
     * Stays -1 until loadContactPhoto reads it from the item, and -1 skips both the cache lookup
     * and the provider query.
     */
    private long contactId = -1;
    private boolean useDisplayPhoto = false;
    private ItemList contact;

    /**
     * The map is access-ordered (third argument true), so reads move an entry to the newest end.
     * When a put brings the size to 11, removeEldestEntry drops the least recently used entry and
     * moves its bitmap into softCache.
     */
    private final HashMap<String, Bitmap> memoryCache =
            new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    final boolean mustRemove = size() > 10;
                    if (mustRemove) {
                        softCache.put(eldest.getKey(),
                                new SoftReference<Bitmap>(eldest.getValue()));
                    }
                    return mustRemove;
                }
            };

    /**
     * Static, so every loader shares it. The garbage collector may clear bitmaps here, and
     * getCachedBitmap checks for that.
     */
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

    /**
     * Shared by all loaders and created by the first constructor call, and it saves JPEG at
     * quality 100.
     */
    private static DiskBitmapCache diskCache = null;

    public ContactPhotoLoader(ImageView imageView, Context context, Boolean useDisplayPhoto) {
        this.imageView = imageView;
        this.context = context;
        this.useDisplayPhoto = useDisplayPhoto;
        if (diskCache == null) {
            Log.d(TAG, "diskCache is null");
            diskCache = new DiskBitmapCache(context, "GogoPhotoCache", 2000000,
                    Bitmap.CompressFormat.JPEG, 100);
        }
    }

    private Bitmap readDiskCache(String userIdentifier) {
        Bitmap rv = null;
        // The disk key is the last "/" segment, lowercased, up to its first dot, so
        // "ContactPhoto_42false" becomes "contactphoto_42false". A string of only slashes splits
        // to an empty array, which the length check skips.
        String parts[] = userIdentifier.split("/");
        String photoName;
        if (parts.length != 0) {
            synchronized (diskCache) {
                String array[] = parts[parts.length - 1].toLowerCase(Locale.US).split("\\.");
                photoName = array[0];
                if (diskCache.contains(photoName)) {
                    Bitmap bitmap = diskCache.get(photoName);
                    if (bitmap != null) {
                        rv = bitmap;
                    }
                }
            }
        }
        return rv;
    }

    private void cachePhoto(String userIdentifier, Bitmap bitmap) {
        putMemoryCache(userIdentifier, bitmap);
        putDiskCache(userIdentifier, bitmap);
    }

    private Bitmap getCachedBitmap(String userIdentifier) {
        Bitmap rv = null;

        // First go for memory cache
        synchronized (memoryCache) {
            rv = memoryCache.get(userIdentifier);
            if (rv != null) {
                // Re-inserting places the entry at the most recently used end, so it is the last
                // to be evicted.
                memoryCache.remove(userIdentifier);
                memoryCache.put(userIdentifier, rv);
                return rv;
            }
        }

        // Second check for soft cache
        SoftReference<Bitmap> softReference = softCache.get(userIdentifier);

        if (softReference != null) {
            rv = softReference.get();
            if (rv != null) {
                return rv;
            }

            // Soft reference has been Garbage Collected
            softCache.remove(userIdentifier);
        }

        // Then check for disk cache
        rv = readDiskCache(userIdentifier);
        if (rv != null) {
            putMemoryCache(userIdentifier, rv);
        }
        return rv;
    }

    private void putMemoryCache(String userIdentifier, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memoryCache) {
                // A put can trigger removeEldestEntry, which writes to softCache while this lock
                // is held. Null bitmaps never reach this line.
                memoryCache.put(userIdentifier, bitmap);
            }
        }
    }

    private void putDiskCache(String userIdentifier, Bitmap bitmap) {
        String array[] = userIdentifier.split("/");
        String photoName;
        if (array.length != 0 && bitmap != null) {
            synchronized (diskCache) {
                String[] tmpArray = array[array.length - 1].toLowerCase(Locale.US).split("\\.");
                photoName = tmpArray[0];
                if (!diskCache.contains(photoName)) {
                    diskCache.put(photoName, bitmap);
                }
            }
        }
    }

    protected Bitmap loadContactPhoto(ItemList... params) {
        Bitmap rv = null;
        InputStream inStream = null;

        // Only params[0] is used. For contact id 42 without the display photo, the key is
        // "ContactPhoto_42false", so full-size photos and thumbnails are cached separately.
        contact = params[0];
        contactId = contact.getContactId();

        if (contactId != -1) {
            rv = getCachedBitmap("ContactPhoto_" + contactId + useDisplayPhoto);
        }

        // The provider is queried only for ids of 0 or more, and only after every cache tier has
        // missed.
        if (rv == null && contactId > -1) {

            Uri contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            if (useDisplayPhoto) {
                try {
                    // A missing display photo raises FileNotFoundException, an IOException. It is
                    // swallowed, so inStream stays null and null is returned.
                    AssetFileDescriptor fd =
                            context.getContentResolver().openAssetFileDescriptor(
                                    Uri.withAppendedPath(contactUri, "display_photo"), "r");
                    inStream = fd.createInputStream();
                } catch (IOException e) {
                }

            } else {
                Uri photoUri =
                        Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                // Reads the PHOTO blob column of the contact's photo sub-path. A row with a null
                // blob leaves inStream null.
                Cursor cursor =
                        context.getContentResolver().query(
                                photoUri,
                                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null) {
                            cursor.close();
                            inStream = new ByteArrayInputStream(data);
                        }
                    }
                }
                finally {
                    cursor.close();
                }
            }
            if (inStream != null) {
                // decodeStream returns null for data it cannot decode. cachePhoto then stores
                // nothing, because both put methods ignore null.
                rv = BitmapFactory.decodeStream(inStream);
                try {
                    inStream.close();
                } catch (IOException e) {
                }
                // Stored under the same "ContactPhoto_<id><useDisplayPhoto>" key that is checked
                // above, so the next load of this contact and size hits the cache.
                cachePhoto("ContactPhoto_" + contactId + useDisplayPhoto, rv);
            }
        }

        return rv;
    }

    /**
     * Runs on the UI thread through onPostExecute. A null bitmap leaves the view unchanged, and a
     * thumbnail is replaced by the result of ContactsUtils.createCircleBitmap before it is set.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!useDisplayPhoto) {
                bitmap = ContactsUtils.createCircleBitmap(bitmap);
            }

            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array itself to be an ItemList[], as when execute is passed one. An
        // Object[] holding ItemList items would throw ClassCastException.
        return loadContactPhoto((ItemList[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap)result);
    }
}
