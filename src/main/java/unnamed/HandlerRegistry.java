/*
 * Declares a lookup from node classes to SpanFactory instances and a Builder that assembles one.
 * getHandler is declared non-null, while findHandler may return null. Node here is the imported
 * commonmark type, which shadows the Node interface in this package.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.commonmark.node.Node;

import io.noties.markwon.SpanFactory;

/**
 * Maps node classes to SpanFactory instances.
 */
public interface HandlerRegistry {

  @NonNull
  <N extends Node> SpanFactory getHandler(@NonNull Class<N> nodeClass);

  @Nullable
  <N extends Node> SpanFactory findHandler(@NonNull Class<N> nodeClass);


  /**
   * The builder repeats both lookups, so a caller can read the current factory for a class before
   * adding or replacing it.
   */
  interface Builder {

    @NonNull
    <N extends Node> SpanFactory getHandler(@NonNull Class<N> nodeClass);

    @Nullable
    <N extends Node> SpanFactory findHandler(@NonNull Class<N> nodeClass);

    @NonNull
    HandlerRegistry build();

    @NonNull
    <N extends Node> unnamed.HandlerRegistry.Builder addHandler(@NonNull Class<N> nodeClass, @NonNull SpanFactory spanFactory);

    @NonNull
    @Deprecated
    <N extends Node> unnamed.HandlerRegistry.Builder addLegacyHandler(@NonNull Class<N> nodeClass, @NonNull SpanFactory spanFactory);

    @NonNull
    <N extends Node> unnamed.HandlerRegistry.Builder setHandler(@NonNull Class<N> nodeClass, @NonNull SpanFactory spanFactory);

    /**
     * This is the only mutator whose factory argument is marked nullable.
     */
    @NonNull
    <N extends Node> unnamed.HandlerRegistry.Builder setNullableHandler(@NonNull Class<N> nodeClass, @Nullable SpanFactory spanFactory);
  }
}
