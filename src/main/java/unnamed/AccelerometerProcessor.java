/*
 * Detects steps in raw accelerometer samples with a two-threshold peak detector and stores a daily
 * count for each user. The shared instance keeps whether the magnitude is currently above the step
 * level and when the last step was counted. processAccelerometer is synchronized, so samples from
 * several threads update this state one at a time.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.HealthPrefKeys;

/**
 * Counts steps from the accelerometer where the device has no step sensor: each peak of the
 * acceleration's magnitude that rises clearly above gravity and comes at least a quarter second
 * after the last one is a step, added to today's steps of the current user.
 */
public class AccelerometerProcessor {

    private static final float STEP_THRESHOLD = 11.5f;
    private static final float RESET_THRESHOLD = 10.0f;
    private static final long MIN_STEP_INTERVAL_MS = 250;

    private static final AccelerometerProcessor instance = new AccelerometerProcessor();

    private boolean aboveThreshold;
    private long lastStepTime;

    public static AccelerometerProcessor getInstance() {
        return instance;
    }

    public synchronized void processAccelerometer(float[] values, Context context) {
        double magnitude = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        long now = System.currentTimeMillis();
        // Crossing 11.5 arms the detector and counts at most one step, and the magnitude must fall
        // below 10.0 before another crossing counts. E.g. readings of 9.8, 12.0, 11.0 and 12.5
        // give one step, because 11.0 never resets the detector.
        if (!aboveThreshold && magnitude > STEP_THRESHOLD) {
            aboveThreshold = true;
            if (now - lastStepTime >= MIN_STEP_INTERVAL_MS) {
                lastStepTime = now;
                addStep(context);
            }
        } else if (aboveThreshold && magnitude < RESET_THRESHOLD) {
            aboveThreshold = false;
        }
    }

    private void addStep(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        int userId = user == null ? 0 : user.getId();
        PreferenceStore store = new PreferenceStore(context);
        String today = DateUtil.today();
        String[] stored = StepCodec.decode(store.getString(HealthPrefKeys.spTodayStep + userId, null));
        // A count stored on an earlier day is dropped, so the first step of a new day writes 1.
        long steps = today.equals(stored[0]) ? Long.parseLong(stored[1]) : 0;
        store.putString(HealthPrefKeys.spTodayStep + userId, StepCodec.encode(today, steps + 1));
    }
}
