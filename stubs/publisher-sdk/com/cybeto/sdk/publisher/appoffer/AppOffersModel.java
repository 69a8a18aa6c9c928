// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.publisher.appoffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The offers the ad service serves this device, by id; listeners hear of each change.
 */
public class AppOffersModel {

    public enum AppOffersState {
        NOT_CONNECTED_AND_PENDING_INSTALL, CONNECTED_ONLY
    }

    private Map<String, AppOffer> appOffers = new LinkedHashMap<String, AppOffer>();
    private final List<AppOffersModelListener> listeners = new ArrayList<AppOffersModelListener>();

    /**
     * The offers in the given states, lowest priority number first.
     */
    public List<AppOffer> getCurrentOrderedAppOffers(AppOffersState state) {
        List<AppOffer> offers = new ArrayList<AppOffer>();
        for (AppOffer offer : appOffers.values()) {
            if ((offer.getState() == AppOffer.State.CONNECTED) == (state == AppOffersState.CONNECTED_ONLY)) {
                offers.add(offer);
            }
        }
        Collections.sort(offers, new Comparator<AppOffer>() {
            @Override
            public int compare(AppOffer a, AppOffer b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        return offers;
    }

    public boolean hasAnyAppOffers() {
        return !appOffers.isEmpty();
    }

    public void addAppOffersModelListener(AppOffersModelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAppOffersModelListener(AppOffersModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes what the ad service now serves and tells the listeners what was added, removed and
     * changed; they hear nothing when nothing changed.
     */
    public void setAppOffers(List<AppOffer> served) {
        Map<String, AppOffer> next = new LinkedHashMap<String, AppOffer>();
        for (AppOffer offer : served) {
            next.put(offer.getId(), offer);
        }
        List<AppOffer> added = new ArrayList<AppOffer>();
        List<AppOffer> removed = new ArrayList<AppOffer>();
        List<AppOffer> changed = new ArrayList<AppOffer>();
        for (AppOffer offer : next.values()) {
            AppOffer old = appOffers.get(offer.getId());
            if (old == null) {
                added.add(offer);
            } else if (!describe(old).equals(describe(offer))) {
                changed.add(offer);
            }
        }
        for (AppOffer old : appOffers.values()) {
            if (!next.containsKey(old.getId())) {
                removed.add(old);
            }
        }
        appOffers = next;
        if (added.isEmpty() && removed.isEmpty() && changed.isEmpty()) {
            return;
        }
        AppOffersModelEvent event = new AppOffersModelEvent(added, removed, changed);
        // A listener may remove itself while it is told.
        for (AppOffersModelListener listener : new ArrayList<AppOffersModelListener>(listeners)) {
            listener.onAppOffersChange(event);
        }
    }

    private static String describe(AppOffer offer) {
        return offer.getState() + "|" + offer.getPriority() + "|" + offer.getLocalizedName() + "|"
                + offer.getLocalizedDescription() + "|" + offer.getIconUrl(AppOffer.IconUrlSize.SMALL) + "|"
                + offer.getIconUrl(AppOffer.IconUrlSize.LARGE);
    }
}
