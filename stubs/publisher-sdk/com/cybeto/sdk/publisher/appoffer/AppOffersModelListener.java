// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.publisher.appoffer;

public interface AppOffersModelListener {

    void onAppOffersChange(AppOffersModelEvent event);
}
