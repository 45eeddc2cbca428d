package unnamed;

import io.reactivex.internal.fuseable.QueueFuseable;
import org.reactivestreams.Subscription;

/**
 * Adds no members; it only joins rx0 and vg2 into one type.
 */
public interface sx0<T> extends QueueFuseable<T>, Subscription {


}
