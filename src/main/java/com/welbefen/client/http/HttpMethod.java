/*
 * The request verbs a RequestSpec can be set to; AppLoginService uses GET.
 */
package com.welbefen.client.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
