/*
 * Callback that works on Lottie content items through a list iterator.
 */
package unnamed;

import com.airbnb.lottie.animation.content.Content;
import java.util.ListIterator;

interface IteratorProcessor {
  void process(ListIterator<Content> iterator);
}
