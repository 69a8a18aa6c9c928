/*
 * Decodes icon bytes without scaling them and stamps the bitmap with a density. ScreenDPI maps the
 * qualifier names to the DisplayMetrics density values that AssetsManager passes to loadFromBytes.
 */
package com.cybeto.gamewall.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Decodes icons at their own size and marks them with the density they were made for, so Android
 * scales them when they are drawn.
 */
public class UnscaledBitmapLoader {

    /**
     * Android's screen densities, by their resource qualifier names (ldpi ... xxxhdpi).
     */
    public enum ScreenDPI {
        LDPI(DisplayMetrics.DENSITY_LOW),
        MDPI(DisplayMetrics.DENSITY_MEDIUM),
        HDPI(DisplayMetrics.DENSITY_HIGH),
        XHDPI(DisplayMetrics.DENSITY_XHIGH),
        XXHDPI(DisplayMetrics.DENSITY_XXHIGH),
        XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

        private final int density;

        ScreenDPI(int density) {
            this.density = density;
        }

        /**
         * Trims the name and upper-cases it in the US locale, so " xhdpi " gives XHDPI; an unknown
         * name makes valueOf throw IllegalArgumentException.
         */
        public static ScreenDPI parseDensity(String name) {
            return valueOf(name.trim().toUpperCase(Locale.US));
        }

        public int getDensity() {
            return density;
        }
    }

    public static Bitmap loadFromBytes(byte[] data, int density) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the file's pixel size: an 8-pixel-wide icon decodes 8 wide, as IconsTest checks.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for bytes it can't decode, and that null goes back to the
        // caller unchanged.
        if (bitmap != null) {
            bitmap.setDensity(density);
        }
        return bitmap;
    }
}
