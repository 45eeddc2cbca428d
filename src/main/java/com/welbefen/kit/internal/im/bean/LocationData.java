/*
 * Plain serializable holder with public fields and no accessors, so callers read and write the
 * fields directly.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * A shared location: coordinates, name, address and the map snapshot (base64).
 */
public class LocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;

    public double longitude;

    public String name;

    public String address;

    public String base64Img;

    public int msgId;

    /**
     * The only field with a non-default starting value: it is true unless a caller clears it.
     */
    public boolean hasExtraOperate = true;
}
