/*
 * Names the integers 1 and 0 as on and off values.
 */
package com.welbefen.client;

public class ClientConstants {

    public static final int VALUE_ON = 1;
    public static final int VALUE_OFF = 0;

}
