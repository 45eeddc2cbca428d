/*
 * Wraps a list of TunnelWhite entries so the whole list can be set and read as one serializable
 * value.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The hosts the VPN tunnel may reach (tunnel_white_list of the login reply).
 */
public class TunnelWhiteList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setList is called; the given list is kept, not copied.
     */
    private List<TunnelWhite> list;

    public List<TunnelWhite> getList() {
        return list;
    }

    public void setList(List<TunnelWhite> list) {
        this.list = list;
    }
}
