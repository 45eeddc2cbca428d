/*
 * Replaces Activity.finish under Robolectric: any result intent set so far is swapped for a copy
 * rebuilt from a Parcel, and then the normal finish runs. The nested Group class gives
 * ActivityGroup the same behaviour.
 */
package com.welbefen.client;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * A screen's finish() for the test host (registered in robolectric.properties): as on a phone,
 * the result intent goes to the caller as a parcelled copy made at finish(), so what the screen
 * changes in its own objects afterwards doesn't reach the caller. Robolectric's keeps the live
 * intent. A screen group (the main tab screen) finishes the same way.
 */
@Implements(Activity.class)
public class ShadowFinishingActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void finish() {
        // This is null when no result intent was set; finish then goes ahead unchanged.
        Intent result = getResultIntent();
        if (result != null) {
            Parcel parcel = Parcel.obtain();
            try {
                result.writeToParcel(parcel, 0);
                // The position is rewound to 0 so that createFromParcel reads from the start of
                // what was just written.
                parcel.setDataPosition(0);
                // The result code is kept and only the intent is replaced by its copy.
                setResult(getResultCode(), Intent.CREATOR.createFromParcel(parcel));
            } finally {
                // The parcel is recycled in finally, so it is released even when writing or
                // reading it throws.
                parcel.recycle();
            }
        }
        super.finish();
    }

    /** The same for a screen group: Robolectric's own shadow of it isn't one of these. */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowFinishingActivity {
    }
}
