/*
 * Logs in as a seeded user, then sends GET requests through RequestExecutor and waits on the
 * driver for the callback. The token tests make the test server expire its access tokens and check
 * what the client stores afterwards in MXPreferenceEngine and CacheManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientDriver;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests to the server: the bearer token, a refused token refreshed (or, when the refresh is
 * refused too, the user logged out), the server's error text.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
    }

    @After
    public void stop() {
        d.stop();
    }

    private Object get(String path) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setFormatFace(path);
        // A one-slot array lets the anonymous callback hand back either the success object or the
        // MXError. The wait ends on the first non-null value, so a success that delivers null
        // would leave it unmet.
        final Object[] result = {null};
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object object) {
                result[0] = object;
            }

            @Override
            public void failure(MXError error) {
                result[0] = error;
            }
        };
        callback.mContext = d.app;
        new RequestExecutor(callback).execute(config);
        d.waitFor(() -> result[0] != null);
        return result[0];
    }

    private String accessToken() {
        // The token is read from preferences on each call, so it shows a token that the executor
        // has replaced.
        return MXPreferenceEngine.getInstance(d.app).getUserToken().getAccess_token();
    }

    @Test
    public void anExpiredTokenIsRefreshedSoTheNextRequestGoesThrough() {
        String me = MXInterface.USER_IDENTIFY.getFormatFace();
        assertTrue(get(me) instanceof JSONObject);
        String before = accessToken();

        d.server.expireAccessTokens();
        // The request that meets the expired token still fails to the caller with 401; the refresh
        // it triggers only helps the next request.
        Object refused = get(me);

        assertEquals(401, ((MXError) refused).getErrorCode());
        assertNotEquals(before, accessToken());
        assertTrue(get(me) instanceof JSONObject);
    }

    @Test
    public void aRefusedRefreshLogsTheUserOut() {
        UserToken token = MXPreferenceEngine.getInstance(d.app).getUserToken();
        token.setRefresh_token("no-such-refresh-token");
        MXPreferenceEngine.getInstance(d.app).saveUserToken(token);
        d.server.expireAccessTokens();

        // With the refresh refused, the request fails with 401, and both the current user and the
        // stored token must be cleared.
        assertEquals(401, ((MXError) get(MXInterface.USER_IDENTIFY.getFormatFace())).getErrorCode());
        assertNull(CacheManager.getInstance().getCurrentUser());
        assertNull(MXPreferenceEngine.getInstance(d.app).getUserToken());
    }

    @Test
    public void theServersErrorTextReachesTheCaller() {
        MXError error = (MXError) get("/api/v1/no_such_endpoint");

        // The status code is compared as the string "404", and the message, which comes from the
        // server's reply, must not be empty.
        assertEquals("404", error.getStatusCode());
        assertTrue(error.getMessage() != null && !error.getMessage().isEmpty());
    }
}
