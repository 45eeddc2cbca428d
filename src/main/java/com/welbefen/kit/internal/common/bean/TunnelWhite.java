/*
 * Holds one host and port pair as plain fields.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * One host:port the VPN tunnel may reach.
 */
public class TunnelWhite implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;
    /**
     * A plain int with no range check, which stays 0 until setPort is called.
     */
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
