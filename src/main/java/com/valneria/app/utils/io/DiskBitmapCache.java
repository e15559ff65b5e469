/*
 * entries maps each key to its file size in access order, and size keeps the sum of those sizes.
 * The journal saves the key order, so a new instance rebuilds both from the folder. put writes the
 * compressed file, updates the sum, evicts from the least recently used end and then rewrites the
 * whole journal. get moves a key to the most recently used end but never writes the journal, so
 * that order is saved only at the next put.
 */
package com.valneria.app.utils.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept on disk, one file a key in the cache folder dirName. A journal there lists the keys,
 * least recently used first; once the files pass maxBytes the oldest are deleted.
 */
public class DiskBitmapCache {

    private static final String TAG = DiskBitmapCache.class.getSimpleName();
    private static final String JOURNAL = "journal";

    private final File directory;
    private final long maxBytes;
    private final Bitmap.CompressFormat format;
    private final int quality;
    /** File sizes by key, in access order. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    /**
     * Sum of the file sizes in entries, checked against maxBytes after every put.
     */
    private long size;

    public DiskBitmapCache(Context context, String dirName, int maxBytes, Bitmap.CompressFormat format, int quality) {
        this.directory = new File(context.getCacheDir(), dirName);
        this.maxBytes = maxBytes;
        this.format = format;
        this.quality = quality;
        // The folder is created before the journal is read, so the first run starts with an empty
        // cache.
        directory.mkdirs();
        readJournal();
    }

    /**
     * The loop has no exit of its own and ends when readLine throws, EOFException meaning the end.
     * Keys whose file no longer exists are skipped. Re-inserting the rest in journal order
     * restores the least recently used order.
     */
    private void readJournal() {
        File journal = new File(directory, JOURNAL);
        if (!journal.exists()) {
            return;
        }
        try {
            LineReader reader = new LineReader(new FileInputStream(journal), StandardCharsets.US_ASCII);
            try {
                while (true) {
                    String key = reader.readLine();
                    File file = new File(directory, key);
                    if (file.isFile()) {
                        entries.put(key, file.length());
                        size += file.length();
                    }
                }
            } catch (EOFException end) {
                // the whole journal is read
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot read the journal", e);
        }
    }

    /**
     * Rewrites the journal from scratch, one key a line, least recently used first.
     */
    private void writeJournal() throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(directory, JOURNAL)), StandardCharsets.US_ASCII);
        try {
            for (String key : entries.keySet()) {
                writer.write(key + "\n");
            }
        } finally {
            writer.close();
        }
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    public Bitmap get(String key) {
        // An unknown key returns null without touching the disk. A file that BitmapFactory cannot
        // decode also gives null.
        if (entries.get(key) == null) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(directory, key).getPath());
    }

    /**
     * The file is written before any bookkeeping. If writing fails, the partial file is deleted
     * and the method returns before entries, size or the journal change.
     */
    public void put(String key, Bitmap bitmap) {
        File file = new File(directory, key);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot store " + key, e);
            file.delete();
            return;
        }
        Long previous = entries.put(key, file.length());
        // Replacing a key adds only the difference: an old 3000-byte file replaced by 5000 bytes
        // raises size by 2000.
        size += file.length() - (previous != null ? previous : 0);
        // The iterator starts at the least recently used key. The key just put is last, so it is
        // deleted only if removing every other file still leaves size above maxBytes.
        Iterator<Map.Entry<String, Long>> eldest = entries.entrySet().iterator();
        while (size > maxBytes && eldest.hasNext()) {
            Map.Entry<String, Long> entry = eldest.next();
            new File(directory, entry.getKey()).delete();
            size -= entry.getValue();
            eldest.remove();
        }
        // A failed journal write is only logged. The in-memory state stays as it is, and the next
        // put that succeeds writes the full key list again.
        try {
            writeJournal();
        } catch (IOException e) {
            Log.w(TAG, "Cannot write the journal", e);
        }
    }
}
