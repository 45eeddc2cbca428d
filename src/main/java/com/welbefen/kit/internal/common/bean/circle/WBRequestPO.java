/*
 * Pairs a request's target with its network so both can be read from one object. Both references
 * start null and are set independently.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;

/**
 * A request told in a circle notification (to join a network, group or person), with what it is about.
 */
public class WBRequestPO extends AbstractPO {
    /**
     * Names the request's subject by an id and a type string.
     */
    private WBTargetPO targetPO;
    private WBNetworkPO networkPO;

    public WBTargetPO getTargetPO() {
        return targetPO;
    }

    public void setTargetPO(WBTargetPO targetPO) {
        this.targetPO = targetPO;
    }

    public WBNetworkPO getNetworkPO() {
        return networkPO;
    }

    public void setNetworkPO(WBNetworkPO networkPO) {
        this.networkPO = networkPO;
    }
}
