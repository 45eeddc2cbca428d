package com.welbefen.kit.plugin.android.dignostic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed test, started as its plugin starts it: the tunnel test, then the direct one, each five rounds and an average. */
@RunWith(RobolectricTestRunner.class)
public class InternetSpeedDetailUiTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tunnelThenDirectTestsListTheirRounds() {
        Activity host = d.open(Activity.class);
        new InternetSpeedMeter().start(host, null, "direct_url=" + d.server.getHttpUrl() + "/images/help.png");
        InternetSpeedDetailUi speed = d.next(InternetSpeedDetailUi.class);
        LinearLayout tunnel = speed.findViewById(R.id.tunnelContainer);
        LinearLayout direct = speed.findViewById(R.id.directContainer);
        d.tap(withText(speed.getWindow().getDecorView(), speed.getString(R.string.mx_speed_test_tunnel)));
        d.waitFor(() -> tunnel.getChildCount() == 6);
        d.tap(speed, R.id.directSpeed);
        d.waitFor(() -> direct.getChildCount() == 6);
    }
}
