// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.publisher;

import android.content.Context;
import android.net.Uri;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

/**
 * The publisher side of the offers SDK: started with a key and an advertising ID, it serves the
 * offers model, opens offers, claims rewards and reports impressions.
 */
public interface Publisher {

    void setContext(Context context);

    void setApiKey(String apiKey);

    void setAdvertisingId(String advertisingId);

    void setAdvertisingOptOut(boolean optOut);

    void setTestVendorId(String vendorId);

    void setOnEnableChangeListener(OnEnableChangeListener listener);

    void start(TaskFeedback<Boolean> feedback);

    boolean isEnabled();

    void resume();

    void pause();

    void stop();

    AppOffersModel getAppOffersModel();

    void startAppOffer(AppOffer appOffer, TaskFeedback<Void> feedback);

    void claimReward(Uri claimData, TaskFeedback<RewardCollection> feedback);

    void clearDeviceState(String apiKey, String advertisingId, TaskFeedback<String> feedback);

    void onGameWallImpression();

    void onGameWallCloseImpression();

    void onAppOffersImpression(String offers);

    void onGameWallButtonImpression();
}
