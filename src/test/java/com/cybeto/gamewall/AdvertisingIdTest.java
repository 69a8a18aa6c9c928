/*
 * Starts a GameWall without the advertising ID shadow and waits for its first availability report.
 * It then checks that the only report is false and that nothing was logged under the
 * DefaultPublisher tag.
 */
package com.cybeto.gamewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Without Play services on the device (no stand-in), no advertising ID can be had. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {

    @Test
    public void withoutPlayServicesTheWallIsUnavailableAndThePublisherNeverStarts() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> available = new ArrayList<>();
        // The reward receiver is null because only availability reports are checked here.
        new GameWall(activity, available::add, null, "key", "vendor", false);
        // Waits because the start is asynchronous; the list is still empty when the constructor
        // returns.
        Robo.until(() -> !available.isEmpty());
        assertEquals(List.of(false), available);
        assertTrue(ShadowLog.getLogsForTag("DefaultPublisher").isEmpty());
    }
}
