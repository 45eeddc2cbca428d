package com.welbefen.kit.health;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Activity main = d.logIn();
        SensorService counter = Robolectric.buildService(SensorService.class).create().get();
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5000}).setTimestamp(1).build());
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{5321}).setTimestamp(2).build());

        // the health app: a native plugin shipped with the client, opened from its tile
        AppInfo health = new AppInfo();
        health.setApp_id("running_man");
        health.setType(3);
        health.setVersion_code(1);
        AppCenterController.getInstance().launch(main, health, null, null, null, true);
        RankingsActivity rankings = d.next(RankingsActivity.class);
        d.waitFor(() -> shows(rankings.getWindow().getDecorView(), "Alice Chen") && shows(rankings.getWindow().getDecorView(), "321"));

        // the heart on my own row lists who liked me
        d.tap(rankings.findViewById(R.id.mx_health_oneself_layout).findViewById(R.id.mx_health_rankings_item_praise_layout));
        d.next(HealthPraiseActivity.class);
    }

    private static boolean shows(View view, String text) {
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
