package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * The circle feed as cached for the account (CacheManager.saveFeed / getFeed).
 */
public class FeedPO implements Serializable {
}
