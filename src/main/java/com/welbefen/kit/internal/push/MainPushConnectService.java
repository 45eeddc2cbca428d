package com.welbefen.kit.internal.push;

import com.welbefen.kit.internal.core.PushConnectService;

/**
 * The push service as it runs in the app's main process ("push-dependent mode"), where
 * PushConnectService would otherwise run in its own ":push" process.
 */
public class MainPushConnectService extends PushConnectService {
}
