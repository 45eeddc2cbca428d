/*
 * A synchronized singleton. Each reading loads the current user's stored day value and start
 * reading from PreferenceStore and adjusts the start. It then saves today's steps as the reading
 * minus the start.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.HealthPrefKeys;

/**
 * Turns the readings of the step counter sensor (steps since the device started) into today's
 * steps of the current user: the reading at the start of the day is kept and subtracted.
 */
public class StepCounterProcessor {

    private static final StepCounterProcessor instance = new StepCounterProcessor();

    public static StepCounterProcessor getInstance() {
        return instance;
    }

    public synchronized void updateStepCount(float counterValue, Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        // With no current user, the keys use id 0.
        int userId = user == null ? 0 : user.getId();
        PreferenceStore store = new PreferenceStore(context);
        String today = DateUtil.today();
        String[] stored = StepCodec.decode(store.getString(HealthPrefKeys.spTodayStep + userId, null));
        // A stored value from another day, or none at all, counts as zero steps.
        long todaySteps = today.equals(stored[0]) ? Long.parseLong(stored[1]) : 0;
        String initKey = HealthPrefKeys.spInitStep + userId;
        float initValue = store.getFloat(initKey, Float.NaN);
        // Suppose 500 steps are stored with a start of 10000. A reading of 120 is below 10500, so
        // the start becomes -500 and 620 is saved. The next reading, 130, is not below 0, giving
        // 630.
        if (Float.isNaN(initValue) || !today.equals(stored[0])) {
            // A new day (or the first reading) starts counting from this reading.
            initValue = counterValue;
        } else if (counterValue < initValue + todaySteps) {
            // The counter started again from zero (device restart): today's steps so far plus the
            // steps counted since the restart.
            initValue = -todaySteps;
        }
        store.putFloat(initKey, initValue);
        store.putString(HealthPrefKeys.spTodayStep + userId, StepCodec.encode(today, (long) (counterValue - initValue)));
    }
}
