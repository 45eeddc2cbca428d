/*
 * Drives SensorService.onSensorChanged with step-counter readings and checks the today-step value
 * it writes to PreferenceStore under spTodayStep with suffix 0. The value is StepCodec-encoded
 * with today's date, and decode returns fields whose second one is the step count.
 */
package com.welbefen.kit.health.service;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.welbefen.kit.health.HealthPrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import unnamed.DateUtil;
import unnamed.PreferenceStore;
import unnamed.StepCodec;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    /**
     * Shared sensor; each event built from it gets a fixed timestamp because only the value
     * matters here.
     */
    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    private SensorEvent reading(float steps) {
        return SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[]{steps}).setTimestamp(1).build();
    }

    /**
     * The step counter counts from the device's start; today's steps are what it counted since the
     * first reading of the day, and a restart of the device (the counter going back) loses none.
     */
    @Test
    public void stepCounterReadingsBecomeTodaysSteps() {
        // Only create is run; the test calls onSensorChanged itself rather than depending on a
        // registered listener.
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        // The store is opened on the service's context, so it reads the same preferences the
        // service wrote.
        PreferenceStore store = new PreferenceStore(service);

        service.onSensorChanged(reading(10000));
        service.onSensorChanged(reading(10250));
        // First reading 10000 sets the base, second 10250 gives 250 steps, stored together with
        // today's date.
        assertEquals(StepCodec.encode(DateUtil.today(), 250), store.getString(HealthPrefKeys.spTodayStep + 0, null));

        // A reading lower than the last (40 after 10250) counts as the counter starting over; the
        // 40 is added to the 250 already counted, giving 290.
        service.onSensorChanged(reading(40));
        assertEquals("290", StepCodec.decode(store.getString(HealthPrefKeys.spTodayStep + 0, null))[1]);
    }
}
