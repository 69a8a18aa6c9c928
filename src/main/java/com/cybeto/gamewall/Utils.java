/*
 * Holds only a log tag built from the class name, with no methods.
 */
package com.cybeto.gamewall;

public class Utils {
    private final static String TAG = Utils.class.getName();
}
