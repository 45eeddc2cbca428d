package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Maps node classes to LinkRenderer instances.
 */
public interface HandlerRegistry {

  /**
   * Declared never to return null, unlike findHandler, whose result callers must check.
   */
  @NonNull
  <N extends CardNode> unnamed.LinkRenderer getHandler(@NonNull Class<N> nodeClass);

  @Nullable
  <N extends CardNode> unnamed.LinkRenderer findHandler(@NonNull Class<N> nodeClass);


  interface Builder {

    @NonNull
    <N extends CardNode> unnamed.LinkRenderer getHandler(@NonNull Class<N> nodeClass);

    @Nullable
    <N extends CardNode> unnamed.LinkRenderer findHandler(@NonNull Class<N> nodeClass);

    @NonNull
    HandlerRegistry build();

    @NonNull
    <N extends CardNode> unnamed.HandlerRegistry.Builder addHandler(@NonNull Class<N> nodeClass, @NonNull unnamed.LinkRenderer linkRenderer);

    @NonNull
    @Deprecated
    <N extends CardNode> unnamed.HandlerRegistry.Builder addLegacyHandler(@NonNull Class<N> nodeClass, @NonNull unnamed.LinkRenderer linkRenderer);

    @NonNull
    <N extends CardNode> unnamed.HandlerRegistry.Builder setHandler(@NonNull Class<N> nodeClass, @NonNull unnamed.LinkRenderer linkRenderer);

    /**
     * Unlike setHandler, this accepts a null renderer.
     */
    @NonNull
    <N extends CardNode> unnamed.HandlerRegistry.Builder setNullableHandler(@NonNull Class<N> nodeClass, @Nullable unnamed.LinkRenderer linkRenderer);
  }
}
