/*
 * Rx Consumer that binds the five values one network's join-time response needs, so all the
 * handling can live in ChatCache.handleJoinResponse. Each instance serves exactly one network id.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserIdentity;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import io.reactivex.functions.Consumer;

/**
 * Receives the join times of one network's conversations and hands them to ChatCache, which
 * counts the latch down.
 */
public class JoinTimesCallback implements Consumer<Object> {

    private final ChatCache cache;
    private final CountDownLatch countDownLatch;
    private final Context context;
    private final Map<String, UserIdentity> identityMap;
    private final String networkId;

    public JoinTimesCallback(ChatCache cache, CountDownLatch countDownLatch, Context context,
                             Map<String, UserIdentity> identityMap, String networkId) {
        this.cache = cache;
        this.countDownLatch = countDownLatch;
        this.context = context;
        this.identityMap = identityMap;
        this.networkId = networkId;
    }

    @Override
    public void accept(Object response) throws Exception {
        // The response is passed on untyped; checking and parsing it is left to ChatCache, as is
        // counting the latch down.
        cache.handleJoinResponse(countDownLatch, context, identityMap, networkId, response);
    }
}
