/*
 * Runs the whole start as one test, with native graphics and a fixed 360x640 dp xhdpi screen so
 * every picture has the same size. It pictures the privacy dialog and the first start, then loops:
 * take the next screen, picture it, and act on it as the seed user, until ClientTabActivity comes
 * up. Finally it taps and pictures each tab. A single counter numbers the pictures, so their names
 * sort in the order the screens were visited.
 */
package com.welbefen.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (the README's start command): the stand-in server and its MQTT broker on
 * 127.0.0.1, the app pointed at it, then LoadingActivity and every screen the program opens after
 * it, as a new user goes through them to log in with the seed account alice / Alice2024 and the
 * SMS code the server sent, and then each tab of the main screen; a picture of each screen goes to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        ClientDriver d = new ClientDriver();
        try {
            Activity screen = d.open(LoadingActivity.class);
            // The post-increment in each name makes the first picture "1-privacy", the next
            // "2-LoadingActivity", and so on.
            int n = 1;
            Dialog privacy = d.dialog();
            d.picture(privacy, n++ + "-privacy");
            screen = d.firstStart(screen);
            d.picture(screen, n++ + "-LoadingActivity");
            // The loop ends only once the main screen opens; each screen is pictured before it is
            // acted on, so the picture shows it as it first appeared.
            while (!(screen instanceof ClientTabActivity)) {
                screen = d.next();
                d.picture(screen, n++ + "-" + screen.getClass().getSimpleName());
                d.actAsAlice(screen);
            }
            ViewGroup tabs = screen.findViewById(R.id.client_tab_bar);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                d.tap(tab);
                // Each tab's tag goes into the picture name, for example "9-tab-MineActivity".
                d.picture(screen, n++ + "-tab-" + tab.getTag());
            }
            // Checked after the pictures are taken, so an empty tab bar fails rather than passing
            // silently.
            assertTrue(tabs.getChildCount() > 0);
        } finally {
            // Stopped in finally, so this happens even when a step of the start throws.
            d.stop();
        }
    }
}
