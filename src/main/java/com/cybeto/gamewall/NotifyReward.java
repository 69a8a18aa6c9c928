/*
 * Holds the amount text and icon for one reward notification. addMsg stores them, and show, called
 * by RewardQueue, inflates the popup layout, fills it and lays it centred over the activity's
 * window content. hide removes that same popup from its parent. show must therefore run before
 * hide, since hide works on the popup that show created.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One reward notification: a RewardPopupView with the amount and the app icon, shown over the
 * activity content while RewardQueue gives it its turn.
 */
public class NotifyReward {

    /**
     * When true, a message added while the queue is stopped waits for the next start.
     */
    public boolean queueOnStoppedQueue;

    private final Activity mActivity;
    private String mAmountText;
    private Bitmap mAppIcon;
    private RewardPopupView mPopup;

    public NotifyReward(Activity activity) {
        mActivity = activity;
    }

    public void addMsg(String amountText, Bitmap appIcon) {
        mAmountText = amountText;
        mAppIcon = appIcon;
    }

    void show() {
        // The layout is looked up by name at run time, so gamewall_reward_popup must exist in the
        // host app's package and its root must be a RewardPopupView, or the cast throws.
        mPopup = (RewardPopupView) mActivity.getLayoutInflater().inflate(mActivity.getResources().getIdentifier(
                "gamewall_reward_popup", "layout", mActivity.getPackageName()), null);
        mPopup.setRewardAmount(mAmountText);
        mPopup.showRewardView(mAppIcon);
        // addContentView puts the popup above the current content, sized to wrap its content and
        // centred.
        mActivity.getWindow().addContentView(mPopup, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void hide() {
        // Casts the parent to ViewGroup, so the popup must still be attached when this runs.
        mPopup.hideView();
        ((ViewGroup) mPopup.getParent()).removeView(mPopup);
    }
}
