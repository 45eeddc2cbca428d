/*
 * Declares no state of its own, so a serialized instance carries nothing beyond its class and the
 * fixed serialVersionUID.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The value type of CacheManager's licensed-modules cache; the licence flags themselves are kept
 * per network as a map of module name to flag (CacheManager.saveLicenseModules).
 */
public class LicensedModules implements Serializable {

    private static final long serialVersionUID = 1L;
}
