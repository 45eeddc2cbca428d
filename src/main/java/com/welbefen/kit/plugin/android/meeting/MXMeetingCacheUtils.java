/*
 * Eagerly created singleton whose destroy() resets the meeting member selections.
 */
package com.welbefen.kit.plugin.android.meeting;

import com.welbefen.kit.meetkit.MeetingMemberAdapter;

import java.util.Map;

/**
 * The meeting state the client keeps across screens of one session: the people chosen for a
 * meeting. destroy() drops it when the user leaves (logout, account conflict).
 */
public class MXMeetingCacheUtils {

    private static final MXMeetingCacheUtils instance = new MXMeetingCacheUtils();

    public static MXMeetingCacheUtils getInstance() {
        return instance;
    }

    public void destroy() {
        // The checked states live in a static map owned by MeetingMemberAdapter; it is cleared in
        // place rather than replaced, and a null map means there is nothing to reset.
        Map<Integer, Boolean> checkedStates = MeetingMemberAdapter.getCheckedStates();
        if (checkedStates != null) {
            checkedStates.clear();
        }
    }
}
