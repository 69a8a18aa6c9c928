/*
 * Drives a rewarded game wall through a Publisher. It looks up the device advertising ID off the
 * main thread, then configures and starts the publisher with that ID. After that it reacts to
 * every enable change of the publisher by claiming rewards, sending a deferred button impression
 * and reporting availability to a listener. Claimed rewards with a positive amount go to the
 * RewardInterface and, when mShowReward is set, also become NotifyReward messages on a
 * RewardQueue. A claim URI from the launching intent is kept once per URI string through shared
 * preferences and is handed to the next successful tryClaim. The activity, API key and vendor ID
 * are static, so a later instance overwrites them for every instance.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.RewardCollection;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public abstract class GameWallLogic {

    /**
     * Tag passed to every Logger call in this class.
     */
    static final String TAG = GameWallLogic.class.getSimpleName();

    /**
     * Both static icon sizes start at SMALL; this class never assigns them, and the helpers at the
     * bottom compute sizes from resources instead.
     */
    public static AppOffer.IconUrlSize mIconUrlSize = AppOffer.IconUrlSize.SMALL;
    public static Reward.IconUrlSize mRewardIconSize = Reward.IconUrlSize.SMALL;

    /**
     * Gates only the extra Log.i trace lines inside tryClaim; Logger.debug calls are not affected.
     */
    private boolean LOG_ENABLED = true;

    /**
     * Static and shared by all instances: set by the constructor, the vendor ID may later be
     * replaced by setTestVendorId, and both are read only when startPublisher runs.
     */
    private static String BEE7_API_KEY;
    private static String BEE7_VENDOR_ID;

    protected RewardQueue mRewardQueue;
    /**
     * Static so that the static icon-size helpers can resolve resource identifiers; it holds
     * whichever activity was passed to the most recent constructor.
     */
    protected static Activity mActivity;
    protected final RewardInterface mRewardInterface;
    /**
     * Claim URI captured by checkForClaimData; it is passed to claimReward and reset to null once
     * a claim has been started.
     */
    private Uri mClaimData;
    protected Publisher mPublisher;
    /**
     * When false, showReward queues no notification but still reports the reward as one to give.
     */
    protected boolean mShowReward;

    /**
     * Set when a button impression arrives before the publisher is enabled; the enable listener
     * clears it and sends the impression.
     */
    private boolean mPendingGWBtnImpression = false;

    private OnAvailableChangeListener availableChangeListener;

    /**
     * Receives each claimed reward whose virtual currency amount is positive.
     */
    public static interface RewardInterface {

        void giveReward(Reward reward);

    }

    /**
     * Only stores collaborators and registers the enable listener; nothing reaches the network
     * until startRetrieveAdvertisingIdAndPublisher is called.
     */
    public GameWallLogic(Activity activity,
            OnAvailableChangeListener changeListener,
            RewardInterface rewardInterface, String bee7ApiKey, String bee7VendorId,
            boolean showReward) {
        mActivity = activity;
        mRewardInterface = rewardInterface;
        mRewardQueue = new RewardQueue();
        mPublisher = new DefaultPublisher();
        BEE7_API_KEY = bee7ApiKey;
        BEE7_VENDOR_ID = bee7VendorId;
        mShowReward = showReward;
        availableChangeListener = changeListener;

        // On every enable change: tryClaim (which returns at once if disabled), then the pending
        // impression flag is cleared either way but the impression is sent only when enabled, then
        // availability is reported.
        mPublisher.setOnEnableChangeListener(new OnEnableChangeListener() {
            @Override
            public void onEnableChange(boolean enabled) {
                tryClaim();

                if (mPendingGWBtnImpression) {
                    mPendingGWBtnImpression = false;
                    if (enabled) {
                        mPublisher.onGameWallButtonImpression();
                    }
                }

                if (availableChangeListener != null) {
                    // Available means enabled and holding at least one app offer, so an enabled
                    // publisher with an empty offer model still reports false.
                    availableChangeListener.onAvailableChange(enabled
                            && mPublisher.getAppOffersModel().hasAnyAppOffers());
                }
            }
        });
    }

    /**
     * Takes effect only if called before startPublisher, because the value is copied into the
     * publisher there.
     */
    public void setTestVendorId(String id) {
        BEE7_VENDOR_ID = id;
    }

    /*
     * Checks for advertising id and if found invokes startPublisher that controls the logic of the
     * library
     */
    void startRetrieveAdvertisingIdAndPublisher() {
        // getAdvertisingIdInfo blocks, so it runs in doInBackground; the progress bar is shown on
        // the UI thread before the lookup and is hidden later by either the failure branch or the
        // publisher start callbacks.
        AsyncTask<Void, Void, Info> retriever = new AsyncTask<Void, Void, Info>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressBar();
            }

            @Override
            protected Info doInBackground(Void... params) {
                return retrieveAdvertisingId();
            }

            @Override
            protected void onPostExecute(Info advertisingInfo) {
                // Null means the Play services lookup failed: the publisher is never started and
                // the listener is told the wall is unavailable.
                if (advertisingInfo == null) {
                    hideProgressBar();
                    if (availableChangeListener != null) {
                        availableChangeListener.onAvailableChange(false);
                    }
                } else {
                    Logger.debug(TAG, "Retrieved advertising ID: " + advertisingInfo.getId());
                    startPublisher(advertisingInfo);
                }
            }

        };
        retriever.execute();
    }

    /**
     * Returns null for the three checked Play services exceptions; any unchecked exception is not
     * caught here and reaches the AsyncTask.
     */
    private Info retrieveAdvertisingId() {
        Info adInfo = null;
        Logger.debug(TAG, "retrieveAdvertisingIdAndStartPublisher()");
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
        } catch (IOException e) {
            Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services too old");
            e.printStackTrace();
            adInfo = null;
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.debug(TAG, "Cannot retrieve advertising ID: Google Play services unavailable");
            e.printStackTrace();
            adInfo = null;
        } catch (GooglePlayServicesRepairableException e) {
            Logger.debug(TAG,
                    "Cannot retrieve advertising ID: Google Play services temporarily unavailable");
            e.printStackTrace();
            adInfo = null;
        }
        return adInfo;
    }

    /**
     * Every setting, including the limit-ad-tracking flag passed as the opt-out, must be applied
     * before start, since start runs with the values set at that moment.
     */
    private void startPublisher(AdvertisingIdClient.Info advertisingInfo) {
        Logger.debug(
                TAG,
                "startPublisher(advertisingId=" + advertisingInfo.getId() + ")");
        mPublisher.setContext(mActivity);
        mPublisher.setApiKey(BEE7_API_KEY);
        mPublisher.setAdvertisingId(advertisingInfo.getId());
        mPublisher.setAdvertisingOptOut(advertisingInfo.isLimitAdTrackingEnabled());
        mPublisher.setTestVendorId(BEE7_VENDOR_ID);
        mPublisher.start(new TaskFeedback<Boolean>() {
            @Override
            public void onStart() {
                Logger.debug(TAG, "Starting...");
            }

            // Cancel and error both report unavailable; a successful finish only hides the bar,
            // because availability on success arrives through the enable listener.
            @Override
            public void onCancel() {
                hideProgressBar();
                if (availableChangeListener != null) {
                    availableChangeListener.onAvailableChange(false);
                }
                Logger.debug(TAG, "Canceled starting");
            }

            @Override
            public void onResults(Boolean result) {
            }

            @Override
            public void onFinish(Boolean result) {
                hideProgressBar();
                Logger.debug(TAG, "Started - enabled=" + result);
            }

            @Override
            public void onError(Exception e) {
                hideProgressBar();
                if (availableChangeListener != null) {
                    availableChangeListener.onAvailableChange(false);
                }
                Logger.debug(TAG, "Error starting: {0}", e.toString());
            }
        });
    }

    /**
     * Proceeds when the offer is already CONNECTED or the device is online, otherwise it only
     * shows the no-connection dialog. A non-cancelable progress dialog covers the time the
     * publisher takes to open the offer.
     */
    public void startAppOffer(final AppOffer appOffer) {
        if (appOffer.getState() == AppOffer.State.CONNECTED
                || com.cybeto.sdk.common.util.Utils.isOnline(mActivity)) {
            Logger.debug(TAG, "startAppOffer(appOffer={0})", appOffer);
            final Dialog progress = new Dialog(mActivity);
            ProgressBar progressBar = new ProgressBar(mActivity, null,
                    android.R.attr.progressBarStyleLarge);
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setContentView(progressBar);
            progress.setCancelable(false);
            mPublisher.startAppOffer(appOffer, new TaskFeedback<Void>() {

                @Override
                public void onStart() {
                    Logger.debug(TAG, "Opening app offer: " + appOffer.getId());
                    // Failures of show and dismiss are swallowed so that none of these feedback
                    // callbacks can throw.
                    try {
                        progress.show();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancel() {
                    Logger.debug(TAG, "Canceled opening app offer: " + appOffer.getId());
                    try {
                        progress.dismiss();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onResults(Void result) {
                }

                @Override
                public void onFinish(Void result) {
                    Logger.debug(TAG, "Opened app offer: " + appOffer.getId());
                    try {
                        progress.dismiss();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.error(TAG, "Error opening app offer: {0} \n {1}", appOffer.getId(),
                            e.getMessage());
                    e.printStackTrace();
                    try {
                        progress.dismiss();
                    } catch (Exception ex) {

                    }

                }
            });
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * If the publisher is disabled it returns before the last line, so mClaimData survives for the
     * next call; when enabled, the claim runs asynchronously and mClaimData is cleared right after
     * it starts, so one URI is sent with one claim.
     */
    public void tryClaim() {
        Logger.debug(TAG, "tryClaim");
        if (!mPublisher.isEnabled()) {
            return;
        }
        mPublisher.claimReward(mClaimData, new TaskFeedback<RewardCollection>() {

            @Override
            public void onStart() {
                showProgressBar();
                Logger.debug(TAG, "Claiming reward...");
                if (LOG_ENABLED) {
                    Log.i("vserv", "inside onStart of claimReward in GameWallLogin class");
                }
            }

            @Override
            public void onCancel() {
                hideProgressBar();
                Logger.debug(TAG, "Canceled claiming");
                if (LOG_ENABLED) {
                    Log.i("vserv", "inside onCancel of claimReward in GameWallLogin class");
                }
            }

            @Override
            public void onResults(RewardCollection result) {
                hideProgressBar();
                if (LOG_ENABLED) {
                    Log.i("vserv", "inside onResults of claimReward in GameWallLogin class");
                }
                // Each reward goes through showReward and only those it accepts reach the
                // interface. For example, an amount of 0 is logged and skipped, while an amount of
                // 50 with mShowReward false is given with no notification.
                for (Reward reward : result) {
                    if (showReward(reward)) {
                        if (LOG_ENABLED) {
                            Log.i("vserv", "inside if of showReward in GameWallLogin class");
                        }
                        if (mRewardInterface != null) {
                            if (LOG_ENABLED) {
                                Log.i("vserv",
                                        "inside mRewardInterface != null of showReward in GameWallLogin class");
                            }
                            mRewardInterface.giveReward(reward);
                        }
                    }
                }
                // Queue processing is started both here and in onFinish, so it runs after results
                // arrive and again when the task ends.
                mRewardQueue.startProcessing(mActivity);
            }

            @Override
            public void onFinish(RewardCollection result) {
                Logger.debug(TAG, "Number of rewards: " + result.size());
                mRewardQueue.startProcessing(mActivity);
            }

            @Override
            public void onError(Exception e) {
                hideProgressBar();
                Logger.debug(TAG, "Error claiming: {0}", e.toString());
            }
        });
        mClaimData = null;
    }

    abstract void hideProgressBar();

    abstract void showProgressBar();

    /*
     * Keeps a "publisher" claim URI from the launching intent once, remembering it in shared
     * preferences so the same URI is not used again
     */
    void checkForClaimData() {
        // Only intent data whose host is "publisher" and whose full string is not yet a key in
        // prefs is kept. Opening the same URI twice finds the key the second time and ignores it.
        // URIs with another host are neither kept nor recorded.
        Uri data = mActivity.getIntent().getData();
        if (data != null) {
            SharedPreferences prefs = mActivity.getSharedPreferences("Bee7mClaimData",
                    Context.MODE_PRIVATE);
            if (prefs != null && !prefs.contains(data.toString())) {
                if ("publisher".equals(data.getHost())) {
                    mClaimData = data;
                    // commit writes synchronously, so the URI is marked as used before any claim
                    // can run.
                    prefs.edit().putBoolean(data.toString(), true).commit();
                }
            }
        }
    }

    /*
     * Queues a reward notification if enabled; returns true for rewards with a positive amount
     */
    private boolean showReward(Reward reward) {
        // Requires a positive amount. With notifications on, it formats the amount with a sign and
        // locale grouping (1500 becomes "+1,500"), loads the cached icon bytes at the configured
        // size, and decodes them at the density named in a string resource.
        if (reward.getVirtualCurrencyAmount() > 0) {
            if (!mShowReward) {
                return true;
            }
            NotifyReward msg = new NotifyReward(mActivity);
            String amountStr = String.format("%+,d", reward.getVirtualCurrencyAmount());
            byte[] ba = AssetsManager.getInstance().getCachedBitmap(mActivity,
                    reward.getIconUrl(getRewardIconUrlSize(mActivity.getResources())));
            UnscaledBitmapLoader.ScreenDPI screenDPI =
                    UnscaledBitmapLoader.ScreenDPI.parseDensity(mActivity.getResources().getString(
                            mActivity.getResources().getIdentifier("bee7_gamewallSourceIconDPI",
                                    "string", mActivity.getPackageName())));
            Bitmap bm = AssetsManager.getInstance().makeBitmap(ba, mActivity,
                    screenDPI.getDensity());
            msg.addMsg(amountStr, bm);
            msg.queueOnStoppedQueue = true;
            mRewardQueue.addMessage(msg);
            return true;
        } else {
            // Zero or negative amounts return false, so the caller never gives them.
            Logger.debug(TAG, "Reward with low VC amount: {0}", reward.toString());
        }
        return false;
    }

    /**
     * When the publisher is not yet enabled, the impression is deferred through the flag; repeated
     * early calls collapse into the single impression the enable listener sends.
     */
    public void onGameWallButtonImpression() {
        Log.i("vserv", "onGameWallButtonImpression called");
        if (mPublisher != null && mPublisher.isEnabled()) {
            Log.i("vserv", "onGameWallButtonImpression mPublisher != null");
            mPublisher.onGameWallButtonImpression();
        } else {
            Log.i("vserv", "onGameWallButtonImpression mPublisher = null");
            mPendingGWBtnImpression = true;
        }
    }

    protected OnAvailableChangeListener getAvailableChangeListener() {
        return availableChangeListener;
    }

    public void setAvailableChangeListener(OnAvailableChangeListener availableChangeListener) {
        this.availableChangeListener = availableChangeListener;
    }

    /**
     * Message and button text are looked up by resource name at runtime, so the host app's package
     * must define both strings.
     */
    private void showNoConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder
                .setMessage(mActivity.getResources().getString(
                        mActivity.getResources().getIdentifier("bee7_no_internet_connection",
                                "string", mActivity.getPackageName())))
                .setCancelable(false)
                .setNeutralButton(
                        mActivity.getResources().getString(
                                mActivity.getResources().getIdentifier("bee7_ok", "string",
                                        mActivity.getPackageName())),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads the bee7_gamewallIconSize string; "large" in any letter case gives LARGE and any other
     * value gives SMALL. The identifier is looked up through the static mActivity, so a
     * constructor must have run first.
     */
    public static AppOffer.IconUrlSize getAppOfIconUrlSize(Resources resources) {
        AppOffer.IconUrlSize iconUrlSize = AppOffer.IconUrlSize.SMALL;
        String iconSize = resources.getString(mActivity.getResources().getIdentifier(
                "bee7_gamewallIconSize", "string", mActivity.getPackageName()));
        if (iconSize.equalsIgnoreCase("large")) {
            iconUrlSize = AppOffer.IconUrlSize.LARGE;
        }
        return iconUrlSize;
    }

    /**
     * Same lookup and rule as getAppOfIconUrlSize, mapped onto the Reward icon sizes.
     */
    public static Reward.IconUrlSize getRewardIconUrlSize(Resources resources) {
        Reward.IconUrlSize iconUrlSize = Reward.IconUrlSize.SMALL;
        String iconSize = resources.getString(mActivity.getResources().getIdentifier(
                "bee7_gamewallIconSize", "string", mActivity.getPackageName()));
        if (iconSize.equalsIgnoreCase("large")) {
            iconUrlSize = Reward.IconUrlSize.LARGE;
        }
        return iconUrlSize;
    }

    /**
     * Once the publisher finishes clearing the device state, it wipes the application data and
     * restarts the app using ctxClass; on error it only logs, and nothing is cleared.
     */
    public void clearDeviceState(final Context ctx, final Class ctxClass, String apiKey,
            String advertisingId) {
        mPublisher.clearDeviceState(apiKey, advertisingId, new TaskFeedback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResults(String result) {

            }

            @Override
            public void onFinish(String result) {
                com.cybeto.sdk.common.util.Utils.clearApplicationData(ctx);
                com.cybeto.sdk.common.util.Utils.restartApp(ctx, ctxClass);
            }

            @Override
            public void onError(Exception e) {
                Logger.debug(TAG, "Error in clearDeviceState: {0}", e.toString());
            }
        });
    }

}
