/*
 * Describes one icon load. A caller subclasses it with bitmapLoadedPost, sets the source density
 * and, if wanted, params, then passes it to AssetsManager.runIconTask. runIconTask reads the url,
 * context and density through the package-private getters. The callback may arrive before
 * runIconTask returns, on a cache hit, or later on the main thread.
 */
package com.cybeto.gamewall.assets;

import android.content.Context;
import android.graphics.Bitmap;

import java.net.URL;

/**
 * An icon load for AssetsManager.runIconTask. The params carry what the view was bound to when the
 * load began, so a recycled view can drop a late bitmap.
 */
public abstract class AssetsManagerSetBitmapTask {

    private final URL url;
    private final Context context;
    /**
     * AssetsManager never reads this; only the subclass compares it, inside bitmapLoadedPost.
     */
    private Object params;
    private UnscaledBitmapLoader.ScreenDPI sourceImageDPI;

    public AssetsManagerSetBitmapTask(URL url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * Runs on the main thread with the loaded bitmap, or null when the icon can't be had.
     */
    public abstract void bitmapLoadedPost(Bitmap bitmap);

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    /**
     * Must be set before runIconTask, which reads the density straight away.
     */
    public void setSourceImageDPI(UnscaledBitmapLoader.ScreenDPI sourceImageDPI) {
        this.sourceImageDPI = sourceImageDPI;
    }

    URL getUrl() {
        return url;
    }

    Context getContext() {
        return context;
    }

    UnscaledBitmapLoader.ScreenDPI getSourceImageDPI() {
        return sourceImageDPI;
    }
}
