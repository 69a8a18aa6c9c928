// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Deletes the app's preferences, databases, files and cache.
     */
    public static void clearApplicationData(Context context) {
        String[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            context.deleteSharedPreferences(name.replaceFirst("\\.xml$", ""));
        }
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        deleteContents(context.getFilesDir());
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Starts the given activity in a new, cleared task.
     */
    public static void restartApp(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
