/*
 * Checks the health plugin's step ranking against the step counter service. SensorService gets
 * step-counter readings either directly through onSensorChanged or through the shadow
 * SensorManager after a restart with a null intent. The rankings screen, opened from its tile on
 * the app-centre tab, is then searched until the user's name and step count show. A third test
 * likes a colleague's row and waits for its count. The row and shows helpers walk the view tree
 * depth first, matching on a HealthProfile tag or on exact text.
 */
package com.welbefen.kit.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.health.bean.HealthProfile;
import com.welbefen.kit.health.service.SensorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** HL1/HL2: the steps the phone counted today reach the server and place me in the day's ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class RankingsActivityTest {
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
    public void myCountedStepsShowInTheRanking() {
        ClientTabActivity main = d.logIn();
        // A created but not started service is enough here because readings are fed to it
        // directly.
        SensorService counter = Robolectric.buildService(SensorService.class).create().get();
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Two readings 5000 and 5321 give 321 steps for today, the number the ranking must then
        // show.
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5000}).setTimestamp(1).build());
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5321}).setTimestamp(2).build());

        RankingsActivity rankings = rankings(main);
        // Both the name and the count must appear, so an empty or stale ranking does not pass.
        d.waitFor(() -> shows(rankings.getWindow().getDecorView(), "Alice Chen") && shows(rankings.getWindow().getDecorView(), "321"));

        // the heart on my own row lists who liked me
        d.tap(rankings.findViewById(R.id.mx_health_oneself_layout).findViewById(R.id.mx_health_rankings_item_praise_layout));
        // Only the next screen's type is checked; reaching HealthPraiseActivity is the assertion.
        d.next(HealthPraiseActivity.class);
    }

    /** HL1 after the system restarted the killed step counter (a restart brings no intent): the steps it then counts show in the ranking. */
    @Test
    public void stepsCountedAfterTheSystemRestartsTheCounterShowInTheRanking() {
        ClientTabActivity main = d.logIn();
        SensorManager sensors = (SensorManager) d.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The sensor is added to the shadow manager first, so the service can find it and register
        // when it starts.
        shadowOf(sensors).addSensor(stepCounter);
        ServiceController<SensorService> counter = Robolectric.buildService(SensorService.class).create();
        // A null intent with START_FLAG_RETRY is how the system restarts a killed sticky service;
        // the service must still register for steps.
        counter.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        // Events go through the sensor manager, so only a listener the service registered itself
        // receives them.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5000}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5321}).setTimestamp(2).build());

        RankingsActivity rankings = rankings(main);
        d.waitFor(() -> shows(rankings.getWindow().getDecorView(), "Alice Chen") && shows(rankings.getWindow().getDecorView(), "321"));
        // Destroying the controller lets the service unregister its listener before the driver
        // stops.
        counter.destroy();
    }

    /** HL3: a like for a colleague's row is counted by the server, and the row shows the count. */
    @Test
    public void aLikeForAColleagueIsCounted() {
        RankingsActivity rankings = rankings(d.logIn());
        View[] bob = {null};
        // The row is looked up again on every poll, since it only exists once the ranking has
        // loaded; the assignment keeps the found view.
        d.waitFor(() -> (bob[0] = row(rankings.getWindow().getDecorView(), "Bob Li")) != null);
        d.tap(bob[0].findViewById(R.id.mx_health_rankings_item_praise_layout));
        TextView count = bob[0].findViewById(R.id.mx_health_rankings_item_praise_num);
        // The count is compared as text; a like moves it from 0 to 1 only after the server counts
        // it.
        d.waitFor(() -> "1".contentEquals(count.getText()));
    }

    /** The health app: a native plugin shipped with the client, opened from its tile on the app-centre tab. */
    private RankingsActivity rankings(ClientTabActivity main) {
        // Opens the app from its group on the app-centre tab; the first screen it opens must be
        // the rankings.
        d.openApp(main, "Tools", "Health");
        return d.next(RankingsActivity.class);
    }

    /** The ranking row of a person. */
    private static View row(View view, String name) {
        // Images on a row may carry the same HealthProfile tag, so ImageViews are skipped to
        // return the row itself.
        if (view.getTag() instanceof HealthProfile && name.equals(((HealthProfile) view.getTag()).getRealName()) && !(view instanceof ImageView)) {
            return view;
        }
        // The instanceof check in the loop condition makes a leaf view run the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the whole text, so "321" does not match "5321".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
