/*
 * Checks what survives in storage. A UserAccount is saved through CacheManager and read back from
 * the "user" cache entry. A token and a gesture password are saved through the two preference
 * engines and read back. The account test builds identities with the identity helper and checks
 * that the home identity, the per-network map and the current identity all come back.
 */
package com.welbefen.kit.internal.common.bean;

import static org.junit.Assert.assertEquals;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CacheManager;

/** What the app keeps across a restart: the account with its identities, the token, the lock. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    /**
     * Builds an identity with only its id, network id and home flag set; every other field keeps
     * its default.
     */
    private static UserIdentity identity(int id, int networkId, boolean home) {
        UserIdentity identity = new UserIdentity();
        identity.setId(id);
        identity.setNetwork_id(networkId);
        identity.setHome_user(home);
        return identity;
    }

    @Test
    public void theAccountComesBackWithItsIdentitiesPerNetwork() {
        UserAccount account = new UserAccount();
        account.setAccount_id(7);
        account.addUserIdentify(identity(22, 2, false));
        account.addUserIdentify(identity(11, 1, true));
        // The identity map is keyed by network id as a string, so "2" selects identity 22, not the
        // home identity.
        account.setCurrentIdentity(account.getIdentityMap().get("2"));
        CacheManager.getInstance().saveUser(account);

        UserAccount stored = (UserAccount) KitCommonUtils.readObjectFromCache("user");
        // The main identity is the home one, id 11, even though it was added second. The network
        // map leads from network "2" to identity "22", both as strings.
        assertEquals(11, stored.getMainIdentityID());
        assertEquals("22", stored.getNetworkIdentifyMap().get("2"));
        assertEquals(2, stored.getCurrentIdentity().getNetwork_id());
    }

    @Test
    public void theTokenAndTheGestureAreKeptPerDevice() {
        UserToken token = new UserToken();
        token.setAccess_token("a1");
        token.setRefresh_token("r1");
        token.setMqtt_password("m1");
        // Both the save and the read go through the engine for d.app. The refresh token and the
        // mqtt password must round-trip, not only the access token.
        MXPreferenceEngine.getInstance(d.app).saveUserToken(token);
        UserToken stored = MXPreferenceEngine.getInstance(d.app).getUserToken();
        assertEquals("r1", stored.getRefresh_token());
        assertEquals("m1", stored.getMqtt_password());

        // Gesture passwords are stored per user name. A one-digit change fails the check, and a
        // user who never saved a gesture reads as not initialised.
        MXSharePreferenceEngine.saveGesturePwd(d.app, "alice", "1478");
        Assert.assertTrue(MXSharePreferenceEngine.checkGesturePwd(d.app, "alice", "1478"));
        Assert.assertFalse(MXSharePreferenceEngine.checkGesturePwd(d.app, "alice", "1475"));
        Assert.assertFalse(MXSharePreferenceEngine.isInitGesturePwd(d.app, "bob"));
    }
}
