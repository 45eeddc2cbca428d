package unnamed;

import android.content.Context;

public interface InitCallback {
    /**
     * Receives the Context and InitConfig together in a single call.
     */
    void initialize(@androidx.annotation.g0 Context context, @androidx.annotation.g0 InitConfig config);
}
