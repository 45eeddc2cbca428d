/*
 * Helpers that log a seed user into the app under test and post as that user. login points the kit
 * at the driver's server, calls UserService.login and blocks until either callback runs, turning a
 * failure into an AssertionError. companyGroup reads the cached current user, so it needs a login
 * first; post depends on it to pick the group.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;

import java.util.ArrayList;

import unnamed.CacheManager;

/** Logs a seed user of the stand-in server in, as the login screen's service call does. */
public final class SeedLogin {
    private SeedLogin() {
    }

    public static void login(ClientDriver driver, String loginName, String password) {
        // the app started before the test pointed it at the stand-in; MXKit applies the stored
        // address on a start, as here
        MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(driver.app, driver.server.getHttpUrl());
        // Both callbacks set done, so the wait also ends on a failure; the error is kept apart so
        // it can be rethrown below.
        final boolean[] done = {false};
        final MXError[] error = {null};
        new UserService().login(driver.app, loginName, password, null, null, "password", "test-device",
                new ServiceCallback(driver.app) {
                    @Override
                    public void success(Object result) {
                        done[0] = true;
                    }

                    @Override
                    public void failure(MXError e) {
                        error[0] = e;
                        done[0] = true;
                    }
                });
        driver.waitFor(() -> done[0]);
        // A failed login is rethrown on the test's thread with the server's message, rather than
        // letting later steps run logged out.
        if (error[0] != null) {
            throw new AssertionError("login of " + loginName + " failed: " + error[0].getMessage());
        }
    }

    /** The id of the logged-in user's first (company) circle group. */
    public static int companyGroup() {
        // Takes the first joined group id and parses it as an int; an empty list or a non-numeric
        // entry throws here.
        return Integer.parseInt(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups().get(0));
    }

    /** Posts a text to the company group as the logged-in user, as the composer's service call does. */
    @SuppressWarnings("unchecked")
    public static MessagePO post(ClientDriver driver, String text) {
        final Object[] posted = {null};
        // The two empty lists attach nothing to the post.
        new VoteService().sendMessage(companyGroup(), null, null, text, new ArrayList<String>(), new ArrayList<TopicAttachmentPO>(),
                new ServiceCallback(driver.app) {
                    @Override
                    public void success(Object result) {
                        posted[0] = result;
                    }
                });
        // Only success is overridden, so the wait ends only once the posts have arrived.
        driver.waitFor(() -> posted[0] != null);
        // The service answers with a list of posts, and the first one is the new post.
        return ((ArrayList<MessagePO>) posted[0]).get(0);
    }
}
