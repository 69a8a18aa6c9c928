/*
 * A single shared instance that turns an icon URL into a Bitmap for an AssetsManagerSetBitmapTask.
 * runIconTask checks the disk cache first and, on a hit, hands the decoded bitmap back before it
 * returns. On a miss it downloads in an AsyncTask, writes the bytes to the cache file and hands
 * the bitmap back in onPostExecute. Each cache file sits under gamewall-icons in the app cache
 * dir, named by the hex SHA-1 of the URL text, so one URL always maps to one file.
 */
package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cybeto.sdk.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads offer and reward icons, keeping their bytes in the app's icon cache (a folder of the cache
 * dir, one file per URL).
 */
public class AssetsManager {

    private static final String TAG = AssetsManager.class.getName();
    private static AssetsManager instance;

    /**
     * Synchronized so that callers on different threads end up sharing one instance.
     */
    public static synchronized AssetsManager getInstance() {
        if (instance == null) {
            instance = new AssetsManager();
        }
        return instance;
    }

    /**
     * Hands the task its icon from the cache at once, or else loads it off the main thread, caches
     * it and hands it over on the main thread (null when the URL is null or can't be read).
     */
    public void runIconTask(final AssetsManagerSetBitmapTask task) {
        final Context context = task.getContext();
        final URL url = task.getUrl();
        // Read at once, so setSourceImageDPI must have been called on the task; if it was not,
        // this line throws a NullPointerException.
        final int density = task.getSourceImageDPI().getDensity();
        byte[] cached = getCachedBitmap(context, url);
        if (cached != null) {
            // On a hit the callback runs on the caller's thread, before runIconTask returns.
            task.bitmapLoadedPost(makeBitmap(cached, context, density));
            return;
        }
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // A null URL is never cached, so the load ends here and the task receives null.
                if (url == null) {
                    return null;
                }
                try {
                    byte[] data = read(url);
                    File file = cacheFile(context, url);
                    // Creates gamewall-icons on first use; if the write still fails, the
                    // IOException branch logs the error and returns null, so nothing is handed
                    // over as an icon.
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), data);
                    return data;
                } catch (IOException e) {
                    Logger.debug(TAG, e, "Cannot load icon {0}", url);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] data) {
                // Runs on the main thread; null data gives a null bitmap.
                task.bitmapLoadedPost(makeBitmap(data, context, density));
            }
        }.execute();
    }

    /**
     * The cached bytes of the icon at url, or null when it is not cached.
     */
    public byte[] getCachedBitmap(Context context, URL url) {
        File file = url == null ? null : cacheFile(context, url);
        try {
            // Any read error counts as a miss, so an unreadable cache file leads to a fresh
            // download that overwrites it.
            return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap makeBitmap(byte[] data, Context context, int density) {
        // A decode failure in loadFromBytes also yields null.
        return data == null ? null : UnscaledBitmapLoader.loadFromBytes(data, density);
    }

    private static byte[] read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            in.close();
        }
    }

    private static File cacheFile(Context context, URL url) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-1").digest(url.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, key) reads the digest as positive, so toString(16) gives plain hex;
            // leading zero digits are dropped, so a name can be shorter than 40 characters.
            return new File(new File(context.getCacheDir(), "gamewall-icons"), new BigInteger(1, key).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
