/*
 * Lifecycle contract: init at start and clear on logout, each called with a context.
 */
package com.welbefen.kit;

import android.content.Context;

/**
 * A part the host app starts once (init) and lets go of on logout (clear).
 */
public interface MXComponent {
    void init(Context context);

    void clear(Context context);
}
