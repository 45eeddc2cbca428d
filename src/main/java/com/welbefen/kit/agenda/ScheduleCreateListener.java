/*
 * Callback that receives the schedule serialized as a JSON string.
 */
package com.welbefen.kit.agenda;

public interface ScheduleCreateListener {
    void onCreateSchedule(String jsonData);
}
