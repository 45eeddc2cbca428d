/*
 * Drives the speed-test screen in two ways that a user or another caller can reach it. A client
 * driver with a seeded server is made before each test and stopped after it. One test logs in and
 * opens the tile from the app-centre tab, then waits for the tunnel rows. The other starts the
 * meter with a direct address to a file on the driver's server, then waits for the direct rows.
 * Each run fills its container with six rows: five rounds and their average.
 */
package com.welbefen.kit.plugin.android.dignostic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NP5: the speed test, from its tile on the app-centre tab, and with a direct address as another caller starts it; each test five rounds and an average. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class InternetSpeedDetailUiTest {
    /**
     * A new driver is made for each test and stopped after it, so no login or screen carries over
     * from one test to the next.
     */
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Searches depth first from the given view for the first TextView whose text equals the given
     * string, and gives null when none does; contentEquals compares the shown CharSequence, spans
     * and all, without turning it into a String first.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition lets a view that is not a group skip the loop,
        // and then the method gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the app-centre tab: the tunnel test times the server's test file in five rounds and averages them, each a speed above 0. */
    @Test
    public void theTunnelTestReadsASpeedEachRound() {
        // openApp is handed the main screen that logIn gives back, together with the group and the
        // tile names to tap on the app-centre tab.
        d.openApp(d.logIn(), "Tools", "Speed test");
        InternetSpeedDetailUi speed = d.next(InternetSpeedDetailUi.class);
        LinearLayout tunnel = speed.findViewById(R.id.tunnelContainer);
        // The tunnel test is started by the view that shows its label, looked up by text because
        // the test has no id for it.
        d.tap(withText(speed.getWindow().getDecorView(), speed.getString(R.string.mx_speed_test_tunnel)));
        // Six rows means the five rounds have ended and the average has been added.
        d.waitFor(() -> tunnel.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            String row = ((TextView) tunnel.getChildAt(i)).getText().toString(); // e.g. "隧道：1，245760.0"
            // The speed is the text after the last full-width comma, for example "隧道：1，245760.0"
            // gives "245760.0" and so 245760.0, which is above 0; a row with no such comma would
            // parse the whole text and fail. The row text is the assertion's message.
            assertTrue(row, tunnel.getChildAt(i).isShown() && Float.parseFloat(row.substring(row.lastIndexOf('，') + 1)) > 0);
        }
    }

    /** A plugin started with a direct address also offers the direct test, five rounds and an average. */
    @Test
    public void theDirectTestListsItsRounds() {
        // A seeded login without the main screen is enough here, because the meter is started
        // directly and not from a tile.
        SeedLogin.login(d, "alice", "Alice2024");
        Activity host = d.open(Activity.class);
        // The parameter string carries a direct_url pointing at an image on the driver's server;
        // that address is what gives the screen its direct test.
        new InternetSpeedMeter().start(host, null, "direct_url=" + d.server.getHttpUrl() + "/images/help.png");
        InternetSpeedDetailUi speed = d.next(InternetSpeedDetailUi.class);
        LinearLayout direct = speed.findViewById(R.id.directContainer);
        d.tap(speed, R.id.directSpeed);
        // The only check here is that the six rows, five rounds and the average, appear.
        d.waitFor(() -> direct.getChildCount() == 6);
    }
}
