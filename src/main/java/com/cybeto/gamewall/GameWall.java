/*
 * Runs a full-screen game wall overlaid on the host activity and fed by the publisher's app offers
 * model. The constructor picks large icons on dense screens, inflates the wall, checks the intent
 * for claim data and starts publisher setup. show wires the close button and item clicks,
 * subscribes to model changes, fills the views, adds the overlay and reports an impression. hide
 * unsubscribes, removes the overlay and reports the close. Lifecycle calls are forwarded to the
 * publisher, and each model change updates the availability listener and either hides the wall or
 * refreshes both offer lists.
 */
package com.cybeto.gamewall;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelEvent;
import com.cybeto.sdk.publisher.appoffer.AppOffersModelListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameWall extends GameWallLogic implements AppOffersModelListener {

	static final String TAG = GameWall.class.getSimpleName();
	private Activity mactivity = null;

	private GameWallView mGameWallView;
	private boolean mShown;

	public GameWall(Activity activity, OnAvailableChangeListener availableChangeListener,
			RewardInterface rewardNotificationListener, String bee7ApiKey, String bee7VendorId, boolean showReward) {
		super(activity, availableChangeListener, rewardNotificationListener, bee7ApiKey, bee7VendorId, showReward);

		mactivity = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// DENSITY_HIGH is 240, so a 320 dpi screen gets LARGE icons, while a screen at exactly 240
		// keeps the sizes inherited from GameWallLogic.
		if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) {
			mIconUrlSize = AppOffer.IconUrlSize.LARGE;
			mRewardIconSize = Reward.IconUrlSize.LARGE;
		}

		mGameWallView = (GameWallView) activity.getLayoutInflater().inflate(
				activity.getResources().getIdentifier("gamewall", "layout", activity.getPackageName()), null);
		// Returning true consumes touches that no child handles, so they do not reach the
		// activity's views under the overlay.
		mGameWallView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.debug(TAG, "onTouch");
				return true;
			}
		});
		checkForClaimData();
		super.startRetrieveAdvertisingIdAndPublisher();
	}

	public void onNewIntent(Intent intent) {
		// The activity's intent is replaced first, so checkForClaimData reads the new intent's
		// data rather than the launch intent's.
		mActivity.setIntent(intent);
		checkForClaimData();
	}

	public void resume() {
		mPublisher.resume();
		tryClaim();
		// Each return to the foreground while the wall is up counts as a fresh impression.
		if (mShown) {
			mPublisher.onGameWallImpression();
		}
	}

	public void pause() {
		mPublisher.pause();
	}

	public void destroy() {
		mPublisher.stop();
	}

	public void show() {

		int closeButtonId = mGameWallView.getResources().getIdentifier("gamewallHeaderButtonClose", "id", mactivity.getPackageName());
		mGameWallView.findViewById(closeButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final AppOffer appOffer = (AppOffer) parent.getItemAtPosition(position);
				startAppOffer(appOffer);
			}
		};
		mPublisher.getAppOffersModel().addAppOffersModelListener(this);
		mGameWallView.init(itemListener);
		// The games scroll view is scrolled to the top, so each showing starts at the first games.
		mGameWallView.getGamesScrollView().fullScroll(View.FOCUS_UP);
		checkForOffers();
		/* adding view */
		try {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// mShown and the impression are set only if the view was added; on an exception the
			// error is logged and the wall counts as not shown.
			mActivity.getWindow().addContentView(mGameWallView, lp);
			mShown = true;
			mPublisher.onGameWallImpression();
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	public void updateView() {
		if (mShown) {
			checkForOffers();
		}
	}

	private void hide() {
		try {
			if (mPublisher != null && mPublisher.getAppOffersModel() != null) {
				// Unsubscribing first stops model changes from refreshing views that are being
				// removed.
				mPublisher.getAppOffersModel().removeAppOffersModelListener(this);
			}
			ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
			for (int i = 0; i < rootView.getChildCount(); i++) {
				// Children are matched by id and then removed by reference.
				if (rootView.getChildAt(i).getId() == mGameWallView.getId()) {
					rootView.removeView(mGameWallView);
				}
			}
			mShown = false;
			if (mPublisher != null) {
				mPublisher.onGameWallCloseImpression();
			}

		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * The result is true only when the wall was open and is now closed, telling the caller the
	 * back press was handled.
	 */
	public boolean onBackPressed() {
		boolean consume = mShown;
		if (mShown) {
			hide();
		}
		return consume;
	}

	@Override
	public void onAppOffersChange(AppOffersModelEvent event) {
		// Offers count as available only when the publisher exists, is enabled and has at least
		// one offer; the listener is told on every change, even when the value stays the same.
		boolean available = mPublisher != null && mPublisher.isEnabled() && mPublisher.getAppOffersModel().hasAnyAppOffers();
		if (getAvailableChangeListener() != null) {
			getAvailableChangeListener().onAvailableChange(available);
		}
		// When nothing is available, an open wall is closed and the lists are not refreshed.
		if (!available) {
			if (mShown) {
				hide();
			}
			return;
		}

		if (!event.getAddedAppOffers().isEmpty()) {
			Logger.debug(TAG, "App offers change: added");
		}
		if (!event.getRemovedAppOffers().isEmpty()) {
			Logger.debug(TAG, "App offers change: removed");
		}
		if (!event.getChangedAppOffers().isEmpty()) {
			Logger.debug(TAG, "App offers change: changed");
		}

		checkForOffers();
	}

	private void checkForOffers() {
		final AppOffersModel appOffersModel = mPublisher.getAppOffersModel();
		// Offers that are not connected or are pending install go to the list view, and connected
		// offers go to the grid.
		List<AppOffer> appsNotInstalled = appOffersModel
				.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.NOT_CONNECTED_AND_PENDING_INSTALL);
		List<AppOffer> appsInstalled = appOffersModel.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.CONNECTED_ONLY);

		mGameWallView.getGamesListView().updateView(appsNotInstalled);
		// With no connected offers, the list view is asked to load more games.
		if (appsInstalled == null || appsInstalled.isEmpty()) {
			mGameWallView.getGamesListView().loadMoreGames();
		}
		mGameWallView.getGamesGridView().updateView(appsInstalled);

		// An impression is reported only when at least one not-installed offer is shown.
		if (appsNotInstalled != null && !appsNotInstalled.isEmpty()) {
			mPublisher.onAppOffersImpression(prepareOffersImpressionMessage(appsNotInstalled));
		}
	}

	@Override
	void hideProgressBar() {
	}

	@Override
	void showProgressBar() {
	}

	/**
	 * The result is a flat comma list of id and priority pairs: offers a with priority 3 and b
	 * with priority 1 give "a,3,b,1", and an empty list gives "".
	 */
	private String prepareOffersImpressionMessage(List<AppOffer> notInstalled) {
		StringBuilder offerIdsWithPriority = new StringBuilder();
		boolean firstOffer = true;
		for (AppOffer offer : notInstalled) {
			String pr = firstOffer ? "" : ",";
			offerIdsWithPriority.append(pr + offer.getId() + "," + offer.getPriority());
			firstOffer = false;
		}
		return offerIdsWithPriority.toString();
	}

	/**
	 * Item i gets id "appOffer.id.i", priority i and a name with i appended i times, so item 3 is
	 * named "App localised name 333". The installed flag sets the state to
	 * NOT_CONNECTED_PENDING_INSTALL, otherwise NOT_CONNECTED, and any icon size other than SMALL
	 * or LARGE gives a null URL.
	 */
	public static List<AppOffer> generateTestData(int totalItems, final boolean installed) {
		List<AppOffer> dataList = new ArrayList<AppOffer>();
		for (int i = 0; i < totalItems; i++) {
			final int finalI = i;
			AppOffer elem = new AppOffer() {

				@Override
				public String getId() {
					return "appOffer.id." + finalI;
				}

				@Override
				public String getLocalizedName() {
					StringBuffer appNameBuffer = new StringBuffer("App localised name ");
					for (int j = 0; j < finalI; ++j) {
						appNameBuffer.append(finalI);
					}
					return appNameBuffer.toString();
				}

				@Override
				public URL getIconUrl(IconUrlSize size) {
					try {
						switch (size) {
						case SMALL:
							return new URL("http://cdn.example/gamewall/demo.advertiser/icon120.png");
						case LARGE:
							return new URL("http://cdn.example/gamewall/demo.advertiser/icon240.png");
						default:
							return null;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				public int getPriority() {
					return finalI;
				}

				@Override
				public State getState() {
					if (installed) {
						return State.NOT_CONNECTED_PENDING_INSTALL;
					}
					return State.NOT_CONNECTED;
				}

				public boolean isShowGameWallTitle() {
					return true;
				}

				public JSONObject toJson() {
					return null;
				}

				public String getLocalizedShortName() {
					StringBuffer appShortNameBuffer = new StringBuffer("Short ");
					for (int j = 0; j < finalI; ++j) {
						appShortNameBuffer.append(finalI);
					}
					return appShortNameBuffer.toString();
				}

				@Override
				public String getLocalizedDescription() {
					return "Description " + finalI;
				}
			};
			dataList.add(elem);
		}
		return dataList;
	}
}
