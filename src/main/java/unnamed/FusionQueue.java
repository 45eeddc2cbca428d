/*
 * Adds fusion-mode negotiation to SimpleQueue. ANY equals SYNC | ASYNC; BOUNDARY is a separate
 * bit.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimpleQueue;

public abstract interface FusionQueue<T> extends SimpleQueue<T> {

  public static final int NONE     = 0;
  public static final int SYNC     = 1;
  public static final int ASYNC    = 2;
  public static final int ANY      = 3;
  public static final int BOUNDARY = 4;

  public abstract int requestFusion(int mode);

}
