package com.welbefen.kit.internal.core;

/**
 * HTTP method of a kit request; HttpRequestClient treats a null method as GET.
 */
public enum MXMethod {
    GET, POST, PUT, DELETE
}
