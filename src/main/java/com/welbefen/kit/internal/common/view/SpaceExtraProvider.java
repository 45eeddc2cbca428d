/*
 * Supplies one extra spacing value as an int to whoever asks.
 */
package com.welbefen.kit.internal.common.view;

public interface SpaceExtraProvider {


    int getSpaceExtra();
}
