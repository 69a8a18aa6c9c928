// Stands in for Google Play services on the device, which these machines lack (see README.md): a
// Robolectric shadow that answers the served AdvertisingIdClient as the device's Play services would.
package com.cybeto.gamewall.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    /** This app's advertising ID on this device: one random ID, the same for every call. */
    public static final String ADVERTISING_ID = UUID.randomUUID().toString();

    /** Limit ad tracking is off. */
    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        // Unlike the real client, which may block or throw, this always answers at once.
        return new AdvertisingIdClient.Info(ADVERTISING_ID, false);
    }
}
