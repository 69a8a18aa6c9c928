/*
 * Has a single abstract method, so a lambda or a method reference such as list::add fits it.
 */
package com.cybeto.gamewall;

/**
 * The host game's callback: the game wall can be shown (true) or not (false).
 */
public interface OnAvailableChangeListener {

    void onAvailableChange(boolean available);
}
