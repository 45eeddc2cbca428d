/*
 * Download state of one file; the constants carry no data, only their identity.
 */
package com.welbefen.kit.internal.common.util;

/**
 * Where a file stands on this device: not downloaded, being downloaded, or downloaded.
 */
public enum FileStatus {
    UNDOWNLOAD,
    DOWNLOADING,
    DOWNLOADED
}
