/*
 * Keeps one static, volatile header map for image requests, so a map swapped in on one thread is
 * seen by loads on other threads; the class has no instances.
 */
package com.welbefen.kit.internal.core.imageloader;

import java.util.Map;

/**
 * Holds the request headers (token, network, tenant) that image requests to the server carry;
 * KitCommonUtils.updateTunnelRequestHeaders replaces them whenever the token changes.
 */
public class TunnelUrlFetcher {

    public static volatile Map<String, String> requestHeaders;

    private TunnelUrlFetcher() {
    }
}
