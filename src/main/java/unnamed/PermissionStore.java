/*
 * Remembers which runtime permissions were requested, as one comma-joined string in private shared
 * preferences, which outlive the process. getRequestedPermissions splits the string back into a
 * new list that the caller may change.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime permissions the meeting asked for before, so a second refusal can be told from a
 * first request.
 */
public class PermissionStore {

    private static final String PREFS = "mx_meeting_permissions";
    private static final String KEY = "requested";

    private final SharedPreferences prefs;

    public PermissionStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The permissions asked for before; null if none. */
    public List<String> getRequestedPermissions() {
        String value = prefs.getString(KEY, null);
        if (value == null || value.isEmpty()) {
            // Saving an empty list makes this return null too, the same as never saving.
            return null;
        }
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public void saveRequestedPermissions(List<String> names) {
        // E.g. CAMERA and RECORD_AUDIO are stored as "CAMERA,RECORD_AUDIO"; names must not contain
        // commas to survive the round trip.
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(n);
        }
        // apply writes in the background and returns at once.
        prefs.edit().putString(KEY, sb.toString()).apply();
    }
}
