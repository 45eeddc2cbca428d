/*
 * Opens MXWebCreateScheduleActivity with a date in EXTRA_DATE_PARAM, types a schedule text and
 * confirms. It then parses the JSON result in EXTRA_SCHEDULE_RESULT with fastjson into
 * AddScheduleData and checks its type, its text and the day of its date. The driver is made and
 * stopped inside the single test rather than in setUp and tearDown.
 */
package com.welbefen.kit.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.ClientDriver;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.AddScheduleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MXWebCreateScheduleActivityTest {

    /** A web caller asks for a schedule: the text typed and the day it gave come back as JSON. */
    @Test
    public void typedScheduleComesBackToTheCaller() throws Exception {
        ClientDriver d = new ClientDriver();
        Calendar day = Calendar.getInstance();
        // Calendar fields set here: day of month 4, time 17:45 local; the extra carries this
        // instant as epoch milliseconds.
        day.set(2030, Calendar.MARCH, 4, 17, 45);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXWebCreateScheduleActivity.class)
                .putExtra(MXWebCreateScheduleActivity.EXTRA_DATE_PARAM, day.getTimeInMillis());
        MXWebCreateScheduleActivity activity = d.open(MXWebCreateScheduleActivity.class, intent);

        // With no text typed, confirm starts disabled, so an empty schedule cannot be returned.
        assertFalse(activity.findViewById(R.id.ib_confirm).isEnabled());
        // The leading blank lines check that the returned text is trimmed: "\n\nReview the budget"
        // must come back as "Review the budget".
        d.type(activity, R.id.et_schedule_content, "\n\nReview the budget");
        d.tap(activity, R.id.ib_confirm);

        // The result is read from the shadow because the activity finishes with setResult; the
        // JSON sits in a string extra.
        String json = shadowOf(activity).getResultIntent().getStringExtra(MXWebCreateScheduleActivity.EXTRA_SCHEDULE_RESULT);
        AddScheduleData data = JSON.parseObject(json, AddScheduleData.class);
        // Type 0 is what a typed schedule returns; the test does not set it.
        assertEquals(0, data.getType());
        assertEquals("Review the budget", data.getValue().getText());
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(data.getValue().getDate());
        assertEquals(4, chosen.get(Calendar.DAY_OF_MONTH));
        // The day is kept but the hour comes back as 9, not the 17 passed in, so the returned time
        // is not simply the passed instant.
        assertEquals(9, chosen.get(Calendar.HOUR_OF_DAY));
        assertTrue(activity.isFinishing());
        d.stop();
    }
}
