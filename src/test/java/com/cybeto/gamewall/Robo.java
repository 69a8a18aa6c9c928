/*
 * Helpers for wall tests: driving the main looper while background work runs, finding views by id
 * name, making icon files, loading icons and building offers. until is the common wait. load and
 * RewardTest's launch rely on it to let main-looper callbacks run before they assert.
 */
package com.cybeto.gamewall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.AssetsManagerSetBitmapTask;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Helpers for tests that run the wall as a host game does. */
public final class Robo {

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms for up to 10 seconds of wall-clock time. The condition is checked
        // before any idling, so one that already holds returns at once.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs only the main-looper tasks due now. Background threads keep working during the
            // sleep between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many times the publisher (and its ad service stand-in) logged this message. */
    public static long logged(String message) {
        // Counts entries under the "DefaultPublisher" tag, which is the stub's TAG. The match is
        // exact, so a message with arguments must be given fully formatted, e.g. "Resumed".
        return ShadowLog.getLogsForTag("DefaultPublisher").stream().filter(item -> item.msg.equals(message)).count();
    }

    /** The view of that id name under root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String idName) {
        // The id is resolved by name at run time. The unchecked cast means a view of the wrong
        // type fails with a ClassCastException at the caller's assignment.
        return (T) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    /** The first view of that class over the activity content, or null. */
    static <T extends View> T shown(Activity activity, Class<T> type) {
        // Only direct children of the content frame are checked, not nested views.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** A square PNG icon of that size, as a file: URL. */
    static URL icon(File folder, String name, int size) throws Exception {
        File file = new File(folder, name);
        // A new TYPE_INT_RGB image is all black; an existing file of that name is overwritten.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toURL();
    }

    /**
     * Loads an icon through AssetsManager and waits for it. Icon loads run one after another, so
     * the loads started before it have been handed over too.
     */
    static Bitmap load(Context context, URL url) throws Exception {
        // Atomics carry the result across threads. done is a separate flag so that a null bitmap
        // still ends the wait.
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(url, context) {
            @Override
            public void bitmapLoadedPost(Bitmap bitmap) {
                loaded.set(bitmap);
                done.set(true);
            }
        };
        task.setSourceImageDPI(UnscaledBitmapLoader.ScreenDPI.MDPI);
        AssetsManager.getInstance().runIconTask(task);
        // until idles the main looper, so a callback delivered on it can run.
        until(done::get);
        return loaded.get();
    }

    /**
     * A fixed offer for model tests. For id "a" the name is "Name a" and the description "About
     * a". AppOffersModel compares these fields, so two offers with one id differ only by state,
     * priority or icon.
     */
    static AppOffer offer(final String id, final AppOffer.State state, final int priority, final URL icon) {
        return new AppOffer() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getLocalizedName() {
                return "Name " + id;
            }

            @Override
            public String getLocalizedDescription() {
                return "About " + id;
            }

            @Override
            public URL getIconUrl(IconUrlSize size) {
                // The same URL for both sizes.
                return icon;
            }

            @Override
            public int getPriority() {
                return priority;
            }

            @Override
            public State getState() {
                return state;
            }
        };
    }
}
