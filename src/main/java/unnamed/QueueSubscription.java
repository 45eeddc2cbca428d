package unnamed;

import io.reactivex.internal.fuseable.QueueFuseable;
import org.reactivestreams.Subscription;

/**
 * Adds no members; it only joins QueueFuseable and Subscription into one type.
 */
public interface QueueSubscription<T> extends QueueFuseable<T>, Subscription {


}
