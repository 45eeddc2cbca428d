/*
 * Contract for creating an Android View from a card node and its render and card contexts; it may
 * return null.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardNode;

public interface CardViewFactory {
    @Nullable
    View createView(Context context, CardRenderContext renderContext, CardContext cardContext, MXCardNode node);
}
