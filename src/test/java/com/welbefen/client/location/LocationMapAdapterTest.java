/*
 * Logs in, then checks that the chat kit's location-map hook holds the client's
 * LocationMapAdapter. It also checks that the location screen, started by class name through a
 * plain intent, gets a window and is not finishing.
 */
package com.welbefen.client.location;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.MXUIEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's location screen runs on the client's map adapter (AMap), which the application
 * registers at start. The map itself is drawn by AMap's native library, which the JVM lacks, so
 * the screen shows without its map here.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMapAdapterTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theLocationScreenRunsOnTheClientsMapAdapter() throws Exception {
        d.logIn();
        // This is checked only after login, so the adapter must be registered by that point.
        assertTrue(MXUIEngine.getInstance().getChatManager().getLocationMapAdapterLisener().getAdapter() instanceof LocationMapAdapter);
        // The screen is named by a string, so the test needs no compile-time reference to the
        // kit's activity.
        Activity map = d.openIntent(new Intent().setClassName(d.app, "com.welbefen.kit.ui.chat.LocationActivity"));
        assertNotNull(map.getWindow().getDecorView());
        assertTrue(!map.isFinishing());
    }
}
