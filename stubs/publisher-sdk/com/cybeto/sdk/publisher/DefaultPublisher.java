// Stands in for the publisher SDK, which no registry serves (see README.md). Its ad service (the
// server that supplies offers, records impressions, checks claims and clears a device's state) is
// not rebuilt: the static part below stands in for it, serving only the offers it is handed.
package com.cybeto.sdk.publisher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DefaultPublisher implements Publisher {

    static final String TAG = DefaultPublisher.class.getSimpleName();

    /* The ad service stand-in: the offers it serves, and the models of the started publishers. */
    private static List<AppOffer> servedAppOffers = new ArrayList<AppOffer>();
    private static final List<AppOffersModel> startedModels = new ArrayList<AppOffersModel>();

    private final AppOffersModel appOffersModel = new AppOffersModel();
    private Context context;
    private String apiKey;
    private String advertisingId;
    private boolean advertisingOptOut;
    private String testVendorId;
    private OnEnableChangeListener onEnableChangeListener;
    private boolean enabled;

    /**
     * Hands the ad service the offers that it serves this device, as a server's answer would
     * arrive; every started publisher's model takes them.
     */
    public static void serveAppOffers(List<? extends AppOffer> appOffers) {
        servedAppOffers = new ArrayList<AppOffer>(appOffers);
        for (AppOffersModel model : new ArrayList<AppOffersModel>(startedModels)) {
            model.setAppOffers(servedAppOffers);
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    public void setAdvertisingOptOut(boolean optOut) {
        this.advertisingOptOut = optOut;
    }

    @Override
    public void setTestVendorId(String vendorId) {
        this.testVendorId = vendorId;
    }

    @Override
    public void setOnEnableChangeListener(OnEnableChangeListener listener) {
        this.onEnableChangeListener = listener;
    }

    @Override
    public void start(TaskFeedback<Boolean> feedback) {
        feedback.onStart();
        if (context == null || !Utils.hasText(apiKey)) {
            feedback.onError(new IllegalStateException("A context and an API key are needed to start"));
            return;
        }
        Logger.debug(TAG, "Started: API key {0}, advertising ID {1}, opt-out {2}, vendor {3}", apiKey,
                advertisingId, advertisingOptOut, testVendorId);
        if (!startedModels.contains(appOffersModel)) {
            startedModels.add(appOffersModel);
        }
        appOffersModel.setAppOffers(servedAppOffers);
        setEnabled(true);
        feedback.onFinish(true);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void resume() {
        Logger.debug(TAG, "Resumed");
    }

    @Override
    public void pause() {
        Logger.debug(TAG, "Paused");
    }

    @Override
    public void stop() {
        Logger.debug(TAG, "Stopped");
        startedModels.remove(appOffersModel);
        setEnabled(false);
    }

    private void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (onEnableChangeListener != null) {
                onEnableChangeListener.onEnableChange(enabled);
            }
        }
    }

    @Override
    public AppOffersModel getAppOffersModel() {
        return appOffersModel;
    }

    /**
     * Opens an installed (connected) offer's app, or any other offer's store page.
     */
    @Override
    public void startAppOffer(AppOffer appOffer, TaskFeedback<Void> feedback) {
        feedback.onStart();
        Intent intent = appOffer.getState() == AppOffer.State.CONNECTED
                ? context.getPackageManager().getLaunchIntentForPackage(appOffer.getId())
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appOffer.getId()));
        try {
            if (intent == null) {
                throw new ActivityNotFoundException("No launch intent for " + appOffer.getId());
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            feedback.onError(e);
            return;
        }
        feedback.onFinish(null);
    }

    /**
     * Reads the rewards from the claim URI: one reward per "amount" query value, each with the
     * app icon of the "icon" query value. No claim URI means nothing to claim.
     */
    @Override
    public void claimReward(Uri claimData, TaskFeedback<RewardCollection> feedback) {
        feedback.onStart();
        RewardCollection rewards = new RewardCollection();
        try {
            if (claimData != null) {
                String icon = claimData.getQueryParameter("icon");
                URL iconUrl = icon == null ? null : new URL(icon);
                for (String amount : claimData.getQueryParameters("amount")) {
                    rewards.add(new Reward(Integer.parseInt(amount), iconUrl));
                }
            }
        } catch (Exception e) {
            feedback.onError(e);
            return;
        }
        feedback.onResults(rewards);
        feedback.onFinish(rewards);
    }

    @Override
    public void clearDeviceState(String apiKey, String advertisingId, TaskFeedback<String> feedback) {
        feedback.onStart();
        if (!Utils.hasText(apiKey) || !Utils.hasText(advertisingId)) {
            feedback.onError(new IllegalArgumentException("An API key and an advertising ID are needed"));
            return;
        }
        Logger.debug(TAG, "Ad service: cleared the state of device {0}", advertisingId);
        serveAppOffers(new ArrayList<AppOffer>());
        feedback.onFinish(advertisingId);
    }

    @Override
    public void onGameWallImpression() {
        impression("game wall");
    }

    @Override
    public void onGameWallCloseImpression() {
        impression("game wall close");
    }

    @Override
    public void onAppOffersImpression(String offers) {
        impression("app offers " + offers);
    }

    @Override
    public void onGameWallButtonImpression() {
        impression("game wall button");
    }

    private void impression(String which) {
        Logger.debug(TAG, "Ad service impression: " + which);
    }
}
