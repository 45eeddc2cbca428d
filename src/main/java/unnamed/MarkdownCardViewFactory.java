/*
 * Turns a markdown card node into a single styled TextView. It returns null for any other node
 * type, or for a node whose isDisplay() is false. The text gets alignment from the node's align
 * value and is rendered by the card context's MarkdownBase when one is present; otherwise it is
 * set as plain text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.internal.card.node.MXCardMarkDownNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class MarkdownCardViewFactory extends CardNodeRenderer {
    @Override
    public View createView(Context context, CardRenderContext cardRenderContext, CardContext cardContext, MXCardNode mxCardNode) {
        if (mxCardNode instanceof MXCardMarkDownNode) {
            MXCardMarkDownNode mdNode = (MXCardMarkDownNode) mxCardNode;
            if (!mdNode.isDisplay()) {
                return null;
            }

            String align = mxCardNode.getAlign();
            int maxWidth = mxCardNode.getMaxWidth();

            TextView textView = new TextView(context);
            textView.setLineSpacing(WindowUtils.dip2px(context, 6), 1f);
            textView.setTextColor(Color.parseColor("#0A0D17"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            // When the node's max width is 0, the card context's max width is used instead. This
            // value reaches only the markdown renderer, through setMaxWidth.
            if (maxWidth == 0) {
                maxWidth = cardContext.getMaxWidth();
            }

            //设置文本对齐
            int gravity = Gravity.LEFT;
            // Only the exact values "center" and "right" change gravity; any other value,
            // including null, stays LEFT.
            if (TextUtils.equals(align, "center")) {
                gravity = Gravity.CENTER;
            } else if (TextUtils.equals(align, "right")) {
                gravity = Gravity.RIGHT;
            }
            textView.setGravity(gravity);


            String content = mdNode.getText();
            //使用markdown渲染引擎
            MarkdownBase markdownBase = cardContext.getMarkdownBase();
            if (markdownBase != null) {
                // The width is set before each render because the MarkdownBase instance comes from
                // cardContext and is not owned by this view.
                markdownBase.setMaxWidth(maxWidth);
                CardNode node = mdNode.getNode();
                // A node that carries a CardNode is rendered from that node along with the text;
                // otherwise the raw text is rendered.
                if (node != null) {
                    markdownBase.renderNode(textView, node, content);
                } else {
                    markdownBase.renderText(textView, content);
                }
            } else {
                textView.setText(content);
            }
            return textView;
        }
        return null;
    }
}
