/*
 * Robolectric tests of GameWall, with the advertising ID client shadowed and offers served through
 * DefaultPublisher.serveAppOffers. Most tests call start, which serves offers, builds a fresh
 * activity and wall, and waits for the wall's next availability report. They then open the wall
 * with show and inspect the GameWallView, its capped list and its grid, along with log lines
 * counted by Robo.logged. The shared available list keeps every report in order, even across
 * several starts in one test. The After method destroys the last wall built.
 */
package com.cybeto.gamewall;

import static com.cybeto.gamewall.Robo.logged;
import static com.cybeto.gamewall.Robo.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cybeto.gamewall.playservices.ShadowAdvertisingIdClient;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class GameWallTest {

    private static final AppOffer.State NOT_CONNECTED = AppOffer.State.NOT_CONNECTED;
    /**
     * Pending-install offers show in the list together with the not-connected ones.
     */
    private static final AppOffer.State PENDING = AppOffer.State.NOT_CONNECTED_PENDING_INSTALL;
    private static final AppOffer.State CONNECTED = AppOffer.State.CONNECTED;

    private final List<Boolean> available = new ArrayList<>();
    private Activity activity;
    private GameWall wall;

    /** A host activity with a wall, once its publisher start has ended. */
    private void start(List<? extends AppOffer> offers, String apiKey) throws Exception {
        DefaultPublisher.serveAppOffers(offers);
        activity = Robolectric.setupActivity(Activity.class);
        // Counts the reports before this start, so the wait catches the new one even after earlier
        // starts in the same test.
        int told = available.size();
        wall = new GameWall(activity, available::add, null, apiKey, "vendor", false);
        Robo.until(() -> available.size() > told);
    }

    private GameWallView show() {
        wall.show();
        // Runs the main-looper work posted by show, so the view is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return Robo.shown(activity, GameWallView.class);
    }

    private GridView list() {
        return Robo.find(Robo.shown(activity, GameWallView.class), "gamewallGamesListView");
    }

    /**
     * Item ids in adapter order, which is the order on screen.
     */
    private static List<String> ids(AdapterView<?> view) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            ids.add(((AppOffer) view.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /**
     * Five not-connected offers from generateTestData plus one connected offer, so both the list
     * and the grid have content.
     */
    private static List<AppOffer> fiveOffersAndOneConnected() {
        List<AppOffer> offers = new ArrayList<>(GameWall.generateTestData(5, false));
        offers.add(offer("connected", CONNECTED, 0, null));
        return offers;
    }

    @After
    public void destroy() {
        // Null in generateTestDataDerivesOffersFromTheIndex, which builds no wall.
        if (wall != null) {
            wall.destroy();
        }
    }

    @Test
    public void availableOnlyWhenStartedWithOffers() throws Exception {
        start(GameWall.generateTestData(2, false), "key");
        start(GameWall.generateTestData(2, false), "");
        start(List.of(), "key");
        // Only the start with both a key and offers reports true; an empty key or an empty offer
        // list reports false.
        assertEquals(List.of(true, false, false), available);
    }

    @Test
    public void showsNotConnectedOffersInTheListAndConnectedOnesInTheGrid() throws Exception {
        // Five offers for the list (two pending, three not connected) and two connected offers for
        // the grid.
        start(List.of(offer("a", PENDING, 5, null), offer("b", NOT_CONNECTED, 1, null), offer("c", NOT_CONNECTED, 2, null),
                offer("d", NOT_CONNECTED, 3, null), offer("e", PENDING, 4, null), offer("f", CONNECTED, 1, null),
                offer("g", CONNECTED, 0, null)), "key");
        GameWallView view = show();
        // The two pending offers, a and e, come ahead of the not-connected ones, and the list is
        // capped at three rows.
        assertEquals(List.of("a", "e", "b"), ids(list()));
        assertEquals(1, list().getNumColumns());
        // The grid puts g before f, in four columns against the list's one.
        assertEquals(List.of("g", "f"), ids(view.getGamesGridView()));
        assertEquals(4, view.getGamesGridView().getNumColumns());
        // updateView(null) empties both views.
        view.getGamesListView().updateView(null);
        view.getGamesGridView().updateView(null);
        assertEquals(0, list().getCount() + view.getGamesGridView().getCount());
        assertEquals(1, logged("Ad service impression: game wall"));
        // The impression names all five list offers, each followed by its third argument, ordered
        // by that number from 1 to 5, not only the three rows on screen.
        assertEquals(1, logged("Ad service impression: app offers b,1,c,2,d,3,e,4,a,5"));
        // The wall view reports a touch anywhere on it as handled.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void moreGamesExpandsTheCappedList() throws Exception {
        start(List.of(offer("a", NOT_CONNECTED, 0, null), offer("connected", CONNECTED, 0, null)), "key");
        TextView moreGames = Robo.find(show(), "gamewallGamesListLoadMoreText");
        // One not-connected offer fits under the cap, so the more-games text stays hidden.
        assertEquals(View.GONE, moreGames.getVisibility());
        // Serving offers while the wall is open refreshes it in place: five list offers show as
        // three rows with the text visible, and a click shows all five and hides the text again.
        DefaultPublisher.serveAppOffers(fiveOffersAndOneConnected());
        assertEquals(View.VISIBLE, moreGames.getVisibility());
        assertEquals(3, list().getCount());
        moreGames.performClick();
        assertEquals(5, list().getCount());
        assertEquals(View.GONE, moreGames.getVisibility());
    }

    @Test
    public void offerChangesRefreshTheShownWallAndLosingThemAllClosesIt() throws Exception {
        start(fiveOffersAndOneConnected(), "key");
        GameWallView view = show();
        // generateTestData with false gives only not-connected offers, so the refreshed grid is
        // empty.
        DefaultPublisher.serveAppOffers(GameWall.generateTestData(4, false));
        assertEquals(4, list().getCount());
        assertEquals(0, view.getGamesGridView().getCount());
        // An empty offer set reports false and removes the open wall.
        DefaultPublisher.serveAppOffers(List.of());
        assertEquals(false, available.get(available.size() - 1));
        assertNull(Robo.shown(activity, GameWallView.class));
    }

    @Test
    public void closeButtonAndBackCloseTheWall() throws Exception {
        start(GameWall.generateTestData(2, false), "key");
        // Back is not consumed while the wall is closed.
        assertFalse(wall.onBackPressed());
        Robo.find(show(), "gamewallHeaderButtonClose").performClick();
        assertNull(Robo.shown(activity, GameWallView.class));
        assertEquals(1, logged("Ad service impression: game wall close"));
        int told = available.size();
        DefaultPublisher.serveAppOffers(GameWall.generateTestData(3, false));
        // The wall is still available after closing, so new offers cause no further report; only
        // changes are reported.
        assertEquals(told, available.size());

        show();
        // Back closes the open wall, is consumed and logs a second close impression.
        assertTrue(wall.onBackPressed());
        assertNull(Robo.shown(activity, GameWallView.class));
        assertEquals(2, logged("Ad service impression: game wall close"));
    }

    @Test
    public void tappingAnOfferOpensItAndOfflineOnlyConnectedOnesOpen() throws Exception {
        start(List.of(offer("com.example.game", NOT_CONNECTED, 0, null), offer("com.example.mine", CONNECTED, 0, null)), "key");
        GameWallView view = show();
        list().performItemClick(null, 0, 0);
        // Tapping a not-connected offer starts a market details intent for its id.
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // After a successful tap, the most recent dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A null active network makes the device count as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list().performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection. Please try again later.", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // Offline, the not-connected offer raises a "No internet" alert with a single neutral OK
        // button and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        view.getGamesGridView().performItemClick(null, 0, 0);
        // The connected grid offer opens no new alert when offline, though a newer dialog of
        // another kind appears.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameWallButtonImpressionWaitsForThePublisher() throws Exception {
        DefaultPublisher.serveAppOffers(GameWall.generateTestData(1, false));
        activity = Robolectric.setupActivity(Activity.class);
        wall = new GameWall(activity, available::add, null, "key", "vendor", false);
        wall.onGameWallButtonImpression();
        wall.onGameWallButtonImpression();
        // Impressions asked for before the start finishes are held: the two early calls yield a
        // single log line once the wall is available, and a later call logs at once, bringing the
        // count to 2.
        assertEquals(0, logged("Ad service impression: game wall button"));
        Robo.until(() -> !available.isEmpty());
        assertEquals(1, logged("Ad service impression: game wall button"));
        wall.onGameWallButtonImpression();
        assertEquals(2, logged("Ad service impression: game wall button"));
    }

    @Test
    public void clearDeviceStateClearsTheAppDataThenRestartsOnlyWhenThePublisherDid() throws Exception {
        start(GameWall.generateTestData(2, false), "key");
        activity.getSharedPreferences("game", Activity.MODE_PRIVATE).edit().putInt("level", 3).commit();
        File saved = new File(activity.getFilesDir(), "save.dat");
        assertTrue(saved.createNewFile());

        // With a null advertising ID nothing is cleared and no restart is started.
        wall.clearDeviceState(activity, Activity.class, "key", null);
        assertTrue(saved.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the ID, the files dir, the shared preferences and the offers are all cleared, and
        // the given activity class is relaunched in a new, cleared task.
        wall.clearDeviceState(activity, Activity.class, "key", ShadowAdvertisingIdClient.ADVERTISING_ID);
        assertFalse(saved.exists());
        assertFalse(activity.getSharedPreferences("game", Activity.MODE_PRIVATE).contains("level"));
        assertFalse(wall.mPublisher.getAppOffersModel().hasAnyAppOffers());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void generateTestDataDerivesOffersFromTheIndex() throws Exception {
        // No wall is built, so the After method has nothing to destroy.
        wall = null;
        AppOffer third = GameWall.generateTestData(4, true).get(3);
        assertEquals("appOffer.id.3", third.getId());
        // Index 3 gives the digit 3 repeated three times, so index 0 adds nothing to the name (the
        // assertion below).
        assertEquals("App localised name 333", third.getLocalizedName());
        assertEquals("Description 3", third.getLocalizedDescription());
        assertEquals(3, third.getPriority());
        // The true flag makes the offers pending; false leaves them not connected.
        assertEquals(PENDING, third.getState());
        assertEquals(new URL("http://cdn.example/gamewall/demo.advertiser/icon240.png"), third.getIconUrl(AppOffer.IconUrlSize.LARGE));
        AppOffer first = GameWall.generateTestData(1, false).get(0);
        assertEquals("App localised name ", first.getLocalizedName());
        assertEquals(NOT_CONNECTED, first.getState());
    }
}
