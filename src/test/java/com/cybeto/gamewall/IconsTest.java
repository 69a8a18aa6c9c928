/*
 * Tests icon loading in the open wall's rows and grid cells. startWall serves offers, starts a
 * wall, waits for its first report and opens it. Icons are image files that Robo.icon writes into
 * a temporary folder, reached through file URLs, and Robo.load is called before any views are
 * read. The tests check the decoded width and density, the spinner that stays while no icon is
 * set, and that a row rebound to another offer keeps the newer icon. They also check the icon
 * sizes chosen from the setting and the screen density.
 */
package com.cybeto.gamewall;

import static com.cybeto.gamewall.Robo.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cybeto.gamewall.playservices.ShadowAdvertisingIdClient;
import com.cybeto.sdk.common.Reward;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class IconsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity startWall(List<AppOffer> offers) throws Exception {
        DefaultPublisher.serveAppOffers(offers);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the lambda set the flag; the listener ignores the reported
        // value and only marks that a report arrived.
        boolean[] started = {false};
        GameWall wall = new GameWall(activity, available -> started[0] = true, null, "key", "vendor", false);
        Robo.until(() -> started[0]);
        wall.show();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap bitmap(ImageView view) {
        // Null while the view has no drawable, meaning no icon has been set.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void rowsAndCellsShowTheirIconsUnscaledAtTheSourceDensity() throws Exception {
        URL icon = Robo.icon(folder.getRoot(), "icon.png", 8);
        // b points at a missing file, so its load fails, while a and c share one readable 8-pixel
        // icon.
        Activity activity = startWall(List.of(offer("a", AppOffer.State.NOT_CONNECTED, 0, icon),
                offer("b", AppOffer.State.NOT_CONNECTED, 1, new URL("file:/no/such/icon.png")),
                offer("c", AppOffer.State.CONNECTED, 0, icon)));
        Robo.load(activity, null);
        GameWallView wall = Robo.shown(activity, GameWallView.class);
        GridView list = Robo.find(wall, "gamewallGamesListView");

        View row = list.getChildAt(0);
        assertEquals(8, bitmap(Robo.find(row, "gamewallGamesListItemIcon")).getWidth());
        // 320 is DisplayMetrics.DENSITY_XHIGH, the density the decoded icon was stamped with
        // rather than scaled to.
        assertEquals(320, bitmap(Robo.find(row, "gamewallGamesListItemIcon")).getDensity());
        assertEquals(View.GONE, Robo.find(row, "gamewallGamesListItemSpinner").getVisibility());
        View unreadable = list.getChildAt(1);
        assertNull(bitmap(Robo.find(unreadable, "gamewallGamesListItemIcon")));
        // The failed load leaves no bitmap and keeps the spinner visible.
        assertEquals(View.VISIBLE, Robo.find(unreadable, "gamewallGamesListItemSpinner").getVisibility());
        View cell = wall.getGamesGridView().getChildAt(0);
        assertEquals(8, bitmap(Robo.find(cell, "gamewallGamesGridItemIcon")).getWidth());
        // The grid cell uses the same path and hides its spinner once the icon arrives.
        assertEquals(View.GONE, Robo.find(cell, "gamewallGamesGridItemSpinner").getVisibility());
    }

    @Test
    public void aReboundRowIgnoresTheLateIcon() throws Exception {
        Activity activity = startWall(GameWall.generateTestData(1, false));
        URL late = Robo.icon(folder.getRoot(), "late.png", 8);
        URL cached = Robo.icon(folder.getRoot(), "cached.png", 16);
        Robo.load(activity, cached);
        OffersItemView row = (OffersItemView) View.inflate(activity,
                activity.getResources().getIdentifier("gamewall_list_item", "layout", activity.getPackageName()), null);
        // The row is bound to the 8-pixel late icon first, then at once to the 16-pixel one; after
        // pending loads finish it must still show the 16-pixel icon.
        row.updateView(offer("late", AppOffer.State.NOT_CONNECTED, 0, late));
        row.updateView(offer("now", AppOffer.State.NOT_CONNECTED, 0, cached));
        Robo.load(activity, null);
        assertEquals(16, bitmap(Robo.find(row, "gamewallGamesListItemIcon")).getWidth());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void iconSizesFollowTheSettingAndDenseScreens() throws Exception {
        Activity activity = startWall(GameWall.generateTestData(1, false));
        // GameWallLogic keeps the chosen sizes in static fields; both are LARGE after this start.
        assertEquals(AppOffer.IconUrlSize.LARGE, GameWallLogic.mIconUrlSize);
        assertEquals(Reward.IconUrlSize.LARGE, GameWallLogic.mRewardIconSize);
        // With the default setting string, an xhdpi screen gets SMALL offer icons.
        assertEquals(AppOffer.IconUrlSize.SMALL, GameWallLogic.getAppOfIconUrlSize(activity.getResources()));
        Resources large = new Resources(activity.getAssets(), activity.getResources().getDisplayMetrics(),
                activity.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return "Large";
            }
        };
        // With that setting, both offer and reward icons are LARGE on the same screen.
        assertEquals(AppOffer.IconUrlSize.LARGE, GameWallLogic.getAppOfIconUrlSize(large));
        assertEquals(Reward.IconUrlSize.LARGE, GameWallLogic.getRewardIconUrlSize(large));
    }
}
