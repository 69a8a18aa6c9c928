// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.publisher.appoffer;

import java.util.List;

/**
 * What one change of the offers model did, told by offer id.
 */
public class AppOffersModelEvent {

    private final List<AppOffer> added;
    private final List<AppOffer> removed;
    private final List<AppOffer> changed;

    public AppOffersModelEvent(List<AppOffer> added, List<AppOffer> removed, List<AppOffer> changed) {
        this.added = added;
        this.removed = removed;
        this.changed = changed;
    }

    public List<AppOffer> getAddedAppOffers() {
        return added;
    }

    public List<AppOffer> getRemovedAppOffers() {
        return removed;
    }

    public List<AppOffer> getChangedAppOffers() {
        return changed;
    }
}
