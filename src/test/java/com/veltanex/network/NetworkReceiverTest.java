/*
 * Checks NetworkReceiver against Robolectric's connectivity shadow. Each step sets a connected
 * network type, or none, sends the connectivity broadcast and drains the main looper. The tests
 * then compare the NetworkType values the listener recorded. setUp registers a fresh receiver
 * whose listener appends to changes, so the list holds exactly what that receiver reported, in
 * order.
 */
package com.veltanex.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.veltanex.network.NetworkReceiver.NetworkType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<NetworkReceiver.NetworkType> changes = new ArrayList<>();
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkReceiver receiver = new NetworkReceiver();
        receiver.setListener(changes::add);
        context.registerReceiver(receiver, NetworkReceiver.CONNECTIVITY_FILTER);
    }

    /**
     * null means no active network; any other value is a connectivity type reported as connected.
     */
    private void network(Integer type) {
        connectivity.setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches the receiver on the main looper, so idling is needed before
        // changes is read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void broadcastsReachTheListenerWhenTheConnectedStateChanges() {
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkReceiver.isWifiConnected(context));
        assertFalse(NetworkReceiver.isMobileConnected(context));
        network(null);
        assertFalse(NetworkReceiver.isWifiConnected(context));
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkReceiver.isMobileConnected(context));
        // Every connected-state change produced exactly one entry.
        assertEquals(Arrays.asList(WIFI, NONE, MOBILE), changes);
    }

    @Test
    public void firstOfflineBroadcastAndSwitchWithoutDisconnectAreSilent() {
        network(null);
        // An offline broadcast before any connection reports nothing.
        assertTrue(changes.isEmpty());
        // Any connected type other than Wi-Fi counts as MOBILE.
        network(ConnectivityManager.TYPE_ETHERNET);
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_WIFI);
        // Ethernet reports MOBILE. The switch to Wi-Fi without a disconnect in between is silent,
        // as is the repeated Wi-Fi broadcast.
        assertEquals(Arrays.asList(MOBILE), changes);
    }
}
