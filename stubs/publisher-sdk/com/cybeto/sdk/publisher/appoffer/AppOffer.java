// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.publisher.appoffer;

import java.net.URL;

/**
 * An app that the ad service offers. A CONNECTED offer is installed and linked to the publisher.
 */
public interface AppOffer {

    enum IconUrlSize {
        SMALL, LARGE
    }

    enum State {
        CONNECTED, NOT_CONNECTED, NOT_CONNECTED_PENDING_INSTALL
    }

    String getId();

    String getLocalizedName();

    String getLocalizedDescription();

    URL getIconUrl(IconUrlSize size);

    int getPriority();

    State getState();
}
