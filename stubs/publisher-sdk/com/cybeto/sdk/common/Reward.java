// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common;

import java.net.URL;

/**
 * A virtual currency reward that a claim yields, with the icon of the app that earned it.
 */
public class Reward {

    public enum IconUrlSize {
        SMALL, LARGE
    }

    private final int virtualCurrencyAmount;
    private final URL iconUrl;

    public Reward(int virtualCurrencyAmount, URL iconUrl) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
        this.iconUrl = iconUrl;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    /** The claim carries one icon, which serves both sizes. */
    public URL getIconUrl(IconUrlSize size) {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "Reward(amount=" + virtualCurrencyAmount + ", icon=" + iconUrl + ")";
    }
}
