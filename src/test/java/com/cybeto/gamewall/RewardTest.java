package com.cybeto.gamewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeto.gamewall.playservices.ShadowAdvertisingIdClient;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.publisher.DefaultPublisher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric swaps in ShadowAdvertisingIdClient, so the advertising ID lookup answers without
 * Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class RewardTest {

    /**
     * Holds the generated icon file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Amounts passed to the reward callback, in the order they were given.
     */
    private final List<Integer> given = new ArrayList<>();
    /**
     * Every value the availability callback reported; launch compares its size to know when a new
     * wall has answered.
     */
    private final List<Boolean> available = new ArrayList<>();

    /** Launches a host activity with the claim URI and waits for its wall's publisher start. */
    private Activity launch(String claim, boolean showReward) throws Exception {
        // The offers must be served before the wall starts, since DefaultPublisher.start hands the
        // currently served list to the new model.
        DefaultPublisher.serveAppOffers(GameWall.generateTestData(1, false));
        // The claim URI travels as the ACTION_VIEW intent's data; setup() takes the activity
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(claim)))
                .setup().get();
        // The count is taken before the wall is built, so the wait below ends only on this wall's
        // report and not an earlier launch's.
        int told = available.size();
        new GameWall(activity, available::add, (Reward reward) -> given.add(reward.getVirtualCurrencyAmount()), "key",
                "vendor", showReward);
        Robo.until(() -> available.size() > told);
        return activity;
    }

    /**
     * Null when no RewardPopupView is a direct child of the content view, otherwise the text of
     * its popupAmount view.
     */
    private static String shownAmount(Activity activity) {
        RewardPopupView popup = Robo.shown(activity, RewardPopupView.class);
        return popup == null ? null : ((TextView) Robo.find(popup, "popupAmount")).getText().toString();
    }

    @Test
    public void eachPositiveRewardIsGivenAndShownInTurnWithTheCachedAppIcon() throws Exception {
        // An 8x8 PNG written to the temporary folder.
        URL appIcon = Robo.icon(folder.getRoot(), "app.png", 8);
        // The icon is loaded and waited for first, so the popup can be expected to show a drawable
        // at once.
        Robo.load(RuntimeEnvironment.getApplication(), appIcon);
        // Three rewards are claimed (1500, 5 and 0), all with this icon.
        Activity activity = launch("game://publisher/claim?amount=1500&amount=5&amount=0&icon=" + appIcon, true);
        // The zero amount is never given.
        assertEquals(List.of(1500, 5), given);

        // 1500 is expected with grouping and a plus sign, and the first reward is shown first.
        assertEquals("+1,500", shownAmount(activity));
        ImageView shownIcon = Robo.find(Robo.shown(activity, RewardPopupView.class), "popupAppIcon");
        assertEquals(View.VISIBLE, shownIcon.getVisibility());
        assertNotNull(shownIcon.getDrawable());
        // Advancing the clock by one show period brings up the next queued amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardQueue.SHOW_MILLIS));
        assertEquals("+5", shownAmount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardQueue.SHOW_MILLIS));
        // After the second period the queue is empty and no popup remains.
        assertNull(shownAmount(activity));
    }

    @Test
    public void anAmountAfterARewardWithoutOneIsShown() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The layout is looked up by name at run time, and its root must be a RewardPopupView for
        // the cast to hold.
        RewardPopupView popup = (RewardPopupView) View.inflate(activity,
                activity.getResources().getIdentifier("gamewall_reward_popup", "layout", activity.getPackageName()), null);
        // A show with no amount comes first, so the check below proves the amount wrapper is
        // visible again afterwards.
        popup.setRewardAmount(null);
        popup.showRewardView(null);
        popup.setRewardAmount("+5");
        popup.showRewardView(null);
        assertEquals(View.VISIBLE, Robo.find(popup, "popupAmountWrapper").getVisibility());
    }

    @Test
    public void withoutShowRewardNoPopupAndEachPublisherClaimUriCountsOnce() throws Exception {
        // With showReward false the reward is still given, but no popup appears.
        Activity activity = launch("game://publisher/claim?amount=7", false);
        assertEquals(List.of(7), given);
        assertNull(shownAmount(activity));
        // The same publisher claim URI a second time must not be given again.
        launch("game://publisher/claim?amount=7", false);
        // A claim URI with another host is expected to be ignored.
        launch("game://elsewhere/claim?amount=9", false);
        assertEquals(List.of(7), given);
    }
}
