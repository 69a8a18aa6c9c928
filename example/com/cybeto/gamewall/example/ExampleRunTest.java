/*
 * Runs the example activity end to end under Robolectric. Offers are served through
 * DefaultPublisher before launch, and the activity starts from a claim URI. The test waits until
 * the wall button is visible, then checks the start log line, the button impression and the
 * claimed coins. It opens the wall and prints its visible text tree. Finally it drives
 * pause/resume, a second claim intent, back and destroy, counting matching log lines with
 * Robo.logged after each step.
 */
package com.cybeto.gamewall.example;

import static com.cybeto.gamewall.Robo.logged;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeto.gamewall.GameWall;
import com.cybeto.gamewall.Robo;
import com.cybeto.gamewall.playservices.ShadowAdvertisingIdClient;
import com.cybeto.sdk.publisher.DefaultPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the example: the host activity, launched with a claim URI, with offers handed to the ad
 * service stand-in; taps "Game wall" and prints what the wall shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class ExampleRunTest {

    @Test
    public void showsTheWallOverTheExampleActivity() throws Exception {
        // Served before the activity exists, so the wall finds five offers when it starts.
        DefaultPublisher.serveAppOffers(GameWall.generateTestData(5, false));
        // Two amount parameters; 1500 and 5 together give the 1505 coins asserted below.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("example://publisher/claim?amount=1500&amount=5"));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, launch).setup();
        ExampleActivity activity = controller.get();
        // The button becomes visible only after the wall's asynchronous start reports that it is
        // available.
        Robo.until(() -> activity.gameWallButton.getVisibility() == View.VISIBLE);
        assertEquals(1, logged("Started: API key example-api-key, advertising ID " + ShadowAdvertisingIdClient.ADVERTISING_ID
                + ", opt-out false, vendor example-vendor"));
        assertEquals(1, logged("Ad service impression: game wall button"));
        assertEquals(1505, activity.coins);

        activity.gameWallButton.performClick();
        // Runs the work posted to the main looper, so the wall view is attached before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The game wall shows:");
        print(activity.findViewById(android.R.id.content), "");
        assertEquals(1, logged("Ad service impression: game wall"));

        // A resume while the wall is open logs a second wall impression, taking the count from 1
        // to 2.
        controller.pause().resume();
        assertEquals(2, logged("Ad service impression: game wall"));
        // This claim of 20 is counted by the time of the next pause/resume, taking coins from 1505
        // to 1525.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("example://publisher/claim?amount=20")));
        controller.pause().resume();
        assertEquals(1525, activity.coins);

        activity.onBackPressed();
        assertEquals(1, logged("Ad service impression: game wall close"));
        controller.pause().stop().destroy();
        // Three pauses: the two pause/resume pairs and the final pause.
        assertEquals(3, logged("Paused"));
        assertEquals(1, logged("Stopped"));
    }

    /**
     * Prints the text of each visible TextView depth first, indenting two spaces per level;
     * buttons are TextViews, so their labels print too. A view that is not visible hides its whole
     * subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // The instanceof test sits in the loop condition, so views that are not groups end the
        // loop at once without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
