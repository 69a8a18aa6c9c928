package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Popup overlay showing a reward amount, a reward icon and an app icon inside a bubble.
 * onFinishInflate runs init, which adds an empty click listener that swallows taps, finds the
 * child views by resource name and optionally applies an asset font. setRewardAmount records
 * whether an amount exists, and showRewardView reads that flag to show or hide the amount row, so
 * it must come after. hideView hides the whole view.
 */
public class RewardPopupView extends RelativeLayout {

    private View popupBubbleLayout;    
    private TextView amount;
    /**
     * True after setRewardAmount gets non-null text and false after it gets null. It decides
     * whether the amount row is shown.
     */
    private boolean hasAmount;    
    private LinearLayout amountTextWrapper;
    private ImageView rewardIcon;
    private ImageView popupAppIcon;
        
    public boolean isHasAmount() {
        return hasAmount;
    }

    public void setHasAmount(boolean hasAmount) {
        this.hasAmount = hasAmount;
    }

    public RewardPopupView(Context context) {
        super(context);
    }

    public RewardPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    protected void init() {
        // Consumes touches so they don't reach views below the popup
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Ids are resolved by name at runtime, so the inflated layout must declare each of them.
        popupBubbleLayout = findViewById(getContext().getResources().getIdentifier("popupBubbleLayout", "id", getContext().getPackageName()));
        amount = (TextView) findViewById(getContext().getResources().getIdentifier("popupAmount", "id", getContext().getPackageName()));
        rewardIcon = (ImageView) findViewById(getContext().getResources().getIdentifier ("rewardIcon","id",getContext().getPackageName()));
        amountTextWrapper = (LinearLayout) findViewById(getContext().getResources().getIdentifier ("popupAmountWrapper","id",getContext().getPackageName()));
        popupAppIcon = (ImageView) findViewById(getContext().getResources().getIdentifier ("popupAppIcon","id",getContext().getPackageName()));
        
        //Loading fonts dynamically
        try {
        	String fontFile = getContext().getResources().getString(getContext().getResources().getIdentifier("bee7_font_file", "string", getContext().getPackageName()));
        	if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {    		
        		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);            		
        		amount.setTypeface(tf);
        	}
    	} catch (Exception e) {
    		// Keep the default font
    	}
    }

    /**
     * Call setRewardAmount first, since hasAmount decides whether the amount row is shown. This
     * shows only the bubble, not the view itself, so it does not undo hideView. With a null bitmap
     * the app icon is left untouched.
     */
    public void showRewardView(Bitmap bitmap) {
        popupBubbleLayout.setVisibility(VISIBLE);
        
        if (bitmap != null) {
        	popupAppIcon.setVisibility(VISIBLE);
        	popupAppIcon.setImageBitmap(bitmap);
        	
        	// For example, after setRewardAmount(null) the amount row is GONE even when an app
        	// icon is shown.
        	amountTextWrapper.setVisibility(isHasAmount() ? VISIBLE : GONE);
        } else {
        	popupBubbleLayout.setVisibility(VISIBLE);
        	
        	amountTextWrapper.setVisibility(isHasAmount() ? VISIBLE : GONE);
        }
    }

    public void hideView() {
        setVisibility(GONE);
    }

    /**
     * Null clears the label and marks that there is no amount. Any non-null string, including an
     * empty one, counts as an amount.
     */
    public void setRewardAmount(String rewardText) {
    	if (rewardText == null) {
    		setHasAmount(false);
    	} else {
    		setHasAmount(true);
    	}
        amount.setText(rewardText);
    }
    
    public void setRewardIcon(Drawable drawable) {
    	// Replaces the reward icon image without changing any visibility.
    	rewardIcon.setImageDrawable(drawable);
    }

}
