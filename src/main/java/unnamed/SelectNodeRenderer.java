/*
 * Creates the view for select card nodes. A node of any other type, or one whose isDisplay is
 * false, yields null. Otherwise it returns an MXCardSelectView bound to this renderer, the node
 * and the card context.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.view.MXCardSelectView;

public class SelectNodeRenderer extends CardNodeRenderer {
    @Nullable
    @Override
    public View createView(Context context, CardRenderContext renderContext, CardContext cardContext, MXCardNode node) {
        if (node instanceof MXCardSelectNode) {
            if (!node.isDisplay()) {
                return null;
            }
            MXCardSelectView selectView = new MXCardSelectView(context);
            selectView.setSelectNode(this, (MXCardSelectNode) node, cardContext);
            return selectView;
        }else{
            return null;
        }
    }
}
