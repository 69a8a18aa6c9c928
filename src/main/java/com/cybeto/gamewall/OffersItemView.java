/*
 * Renders one offer row: after inflation it finds its icon, title, description, button and spinner
 * by resource name and may apply a font from the app's assets. updateView relabels the button from
 * the offer's state on every call. It refills the text and starts an icon load only when the offer
 * object differs from the last one bound. The icon comes back through a task run by the shared
 * AssetsManager. Because rows are reused for other positions, the task's callback first checks
 * that this row still shows the same offer.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.assets.AssetsManager;
import com.cybeto.gamewall.assets.AssetsManagerSetBitmapTask;
import com.cybeto.gamewall.assets.UnscaledBitmapLoader;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public class OffersItemView extends LinearLayout {

    private final static String TAG = OffersItemView.class.getName();
    private ImageView icon;
    private TextView title;
    private TextView description;
    private TextView button;
    private ProgressBar spinner;

    public OffersItemView(Context context) {
        super(context);
    }

    public OffersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffersItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Ids are resolved by name at runtime, so the inflated layout has to declare each of these
        // names.
        icon = (ImageView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListItemIcon", "id", getContext().getPackageName()));
        title = (TextView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListItemTitle", "id", getContext().getPackageName()));
        description = (TextView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListItemDescription", "id", getContext().getPackageName()));
        button = (TextView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListItemButton", "id", getContext().getPackageName()));

        spinner = (ProgressBar) findViewById(
        		getContext().getResources().getIdentifier("gamewallGamesListItemSpinner", "id", getContext().getPackageName()));
        
        //Loading fonts dynamically
        try {
        	// An empty font name keeps the default typeface. Any failure, such as a missing string
        	// resource or asset, is only logged, and the row still works.
        	String fontFile = getContext().getResources().getString(getContext().getResources().getIdentifier("bee7_font_file", "string", getContext().getPackageName()));
        	if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {    		
        		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
        		title.setTypeface(tf);            		
        		button.setTypeface(tf);       
        	}
    	} catch (Exception e) {
    		Logger.debug(TAG, e, "Failed to load font");
    	}
    }

    public void init() {

    }

    /**
     * Last offer bound to this row, compared by reference both in updateView and in the icon
     * callback to detect reuse.
     */
    private AppOffer appOffer;

    
    
    public void updateView(AppOffer appOffer) {
        // The label is set before the identity check, so a state change on the same offer object
        // still updates the button. Any state besides these two throws.
        switch(appOffer.getState()) {
            case NOT_CONNECTED:
                // setText with an int treats it as a string resource id.
                button.setText(getContext().getResources().getIdentifier("bee7_button_install",
                        "string", getContext().getPackageName()));
                break;
            case NOT_CONNECTED_PENDING_INSTALL:
                button.setText(getContext().getResources().getIdentifier("bee7_button_open",
                        "string", getContext().getPackageName()));
                break;            	
            default:
                throw new IllegalStateException("Unknown state '" + appOffer.getState() + "' in list view!");
        }

        // Binding the same instance again skips the text and icon reload. A different instance
        // with equal content still reloads.
        if (this.appOffer == appOffer)
            return;
        this.appOffer = appOffer;

        title.setText(appOffer.getLocalizedName());
        description.setText(appOffer.getLocalizedDescription());
        // A recycled row drops the previous offer's icon while the new one loads.
        icon.setImageBitmap(null);
        spinner.setVisibility(View.VISIBLE);

        AppOffer.IconUrlSize size = GameWallLogic.getAppOfIconUrlSize(getResources());
        // The source icon density is read from a string resource and passed to the task along with
        // the requested icon size.
        UnscaledBitmapLoader.ScreenDPI dpi = UnscaledBitmapLoader.ScreenDPI.parseDensity(getResources().getString(
                getContext().getResources().getIdentifier("bee7_gamewallSourceIconDPI", "string", getContext().getPackageName())));

        AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(appOffer.getIconUrl(size), getContext()) {
            @Override
            public void bitmapLoadedPost(Bitmap bitmap) {
                // getParams returns the offer set on the task before it ran. If the row has since
                // been bound to another offer, this result is stale and is dropped so it cannot
                // overwrite the newer icon.
                if (getParams() != OffersItemView.this.appOffer) {
                    // View already changed
                    Logger.warn("", "View already changed: old = {0}, new = {1}", getParams(), OffersItemView.this.appOffer);
                    return;
                }

                icon.setImageBitmap(bitmap);
                // A null bitmap keeps the spinner showing while the device reports being online.
                // Offline, the row shows neither an icon nor a spinner.
                if (bitmap == null) {
                    if (com.cybeto.sdk.common.util.Utils.isOnline(getContext())) {
                        spinner.setVisibility(View.VISIBLE);
                    } else {
                        spinner.setVisibility(View.GONE);
                    }
                } else {
                    spinner.setVisibility(View.GONE);
                }
            }
        };
        // This must be set before the task runs, since the callback compares against it.
        task.setParams(appOffer);
        task.setSourceImageDPI(dpi);

        AssetsManager.getInstance().runIconTask(task);
    }
}
