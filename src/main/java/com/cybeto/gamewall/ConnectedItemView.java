/*
 * Shows one app offer as a grid cell: its localized name, plus an icon that loads in the
 * background with a spinner showing until it arrives. Once inflation finishes, the child views are
 * found by resource name, and the title font may be swapped for an asset font named in a string
 * resource. updateView sets the text, clears the old icon and queues an icon task with the
 * AssetsManager. The task carries the offer, so its callback can drop a bitmap meant for an offer
 * this recycled cell no longer shows.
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

public class ConnectedItemView extends LinearLayout {

	private static final String TAG = ConnectedItemView.class.getName();
	private Context mcontext = null;
	private ImageView icon;
	private TextView title;
	private AppOffer installedApp;
	private ProgressBar spinner;

	public ConnectedItemView(Context context) {
		super(context);
		mcontext = context;
	}

	/**
	 * ConnectedItemView constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public ConnectedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	/**
	 * ConnectedItemView constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ConnectedItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child ids are looked up by name with getIdentifier against the context's package, not
		// through compile-time R constants.
		icon = (ImageView) findViewById(mcontext.getResources().getIdentifier("gamewallGamesGridItemIcon", "id", mcontext
				.getPackageName()));
		title = (TextView) findViewById(mcontext.getResources().getIdentifier("gamewallGamesGridItemTitle", "id", mcontext
				.getPackageName()));
		spinner = (ProgressBar) findViewById(mcontext.getResources().getIdentifier("gamewallGamesGridItemSpinner", "id",
				mcontext.getPackageName()));
		// A missing string resource or an unreadable font file is only logged, and the title keeps
		// its default typeface.
		try {
			String fontFile = getContext().getResources().getString(
					mcontext.getResources().getIdentifier("bee7_font_file", "string", mcontext.getPackageName()));
			if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {
				Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
				title.setTypeface(typeface);
			}
		} catch (Exception ex) {
			Logger.debug(TAG, ex, "Failed to load font");
		}
	}

	public void init() {
	}

	/**
	 * Fills view elements with info provided by given list element.
	 * 
	 * @param installedApp
	 */
	public void updateView(final AppOffer installedApp) {

		// The check uses object identity, so a repeated getView call for the same offer does not
		// restart the icon load; the offer must be non-null because its name is read next.
		if (this.installedApp == installedApp) {
			return;
		}
		this.installedApp = installedApp;
		title.setText(installedApp.getLocalizedName());
		// A recycled cell drops the previous offer's icon while the new one loads.
		icon.setImageBitmap(null);
		spinner.setVisibility(View.VISIBLE);

		String iconsDpi = getResources().getString(
				mcontext.getResources().getIdentifier("bee7_gamewallSourceIconDPI", "string", mcontext.getPackageName()));
		// The string resource gives the density the source icons were made for, so the loader can
		// scale them to this screen.
		final UnscaledBitmapLoader.ScreenDPI sourceIconsDPI = UnscaledBitmapLoader.ScreenDPI.parseDensity(iconsDpi);
		final AssetsManagerSetBitmapTask task = new AssetsManagerSetBitmapTask(installedApp.getIconUrl(GameWallLogic
				.getAppOfIconUrlSize(getResources())), getContext()) {
			@Override
			public void bitmapLoadedPost(Bitmap bitmap) {
				// the view may have been recycled for another offer meanwhile
				if (getParams() != ConnectedItemView.this.installedApp) {
					return;
				}
				// A null bitmap clears the icon and leaves the spinner showing.
				icon.setImageBitmap(bitmap);
				if (bitmap == null) {
					spinner.setVisibility(View.VISIBLE);
				} else {
					spinner.setVisibility(View.GONE);
				}
			}
		};
		// The params must be set before the task runs, because bitmapLoadedPost compares them with
		// the view's current offer.
		task.setParams(installedApp);
		task.setSourceImageDPI(sourceIconsDPI);
		AssetsManager.getInstance().runIconTask(task);
	}

}
