/*
 * Called each time the app comes back to the foreground; through the shared singleton it asks the
 * SDK to check the third-party tokens and refresh them when due.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;

/**
 * What is brought up to date each time the app returns to the foreground: the third-party (4A /
 * OIDC) tokens that embedded web apps use, refreshed when they near their end.
 */
public class ForegroundSyncHelper {

    private static final ForegroundSyncHelper instance = new ForegroundSyncHelper();

    public static ForegroundSyncHelper getInstance() {
        return instance;
    }

    public void onForeground(Context context) {
        MXKit.getInstance().checkThirdTokenValid();
    }
}
