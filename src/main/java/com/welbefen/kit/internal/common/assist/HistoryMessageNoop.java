/*
 * Holds a reset method that does nothing and keeps no state.
 */
package com.welbefen.kit.internal.common.assist;

public class HistoryMessageNoop {

  public void reset() {
  }

}
