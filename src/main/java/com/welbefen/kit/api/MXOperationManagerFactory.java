/*
 * Lets a device-management host app hand the kit its MXMDMAPI implementation.
 */
package com.welbefen.kit.api;

/**
 * Supplied by a host app that manages the device (MDM): hands out its device operations.
 */
public interface MXOperationManagerFactory {

    MXMDMAPI getOperationManager();
}
