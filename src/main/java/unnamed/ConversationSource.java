/*
 * Combines Lottie's KeyPathElement and Content interfaces into one type, adding no members.
 */
package unnamed;

import com.airbnb.lottie.model.KeyPathElement;
import com.airbnb.lottie.animation.content.Content;

public interface ConversationSource extends KeyPathElement, Content {
}
