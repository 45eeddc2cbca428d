/*
 * Turns a JSON node description into an MXCardTimeNode. It applies the shared base attributes,
 * then reads the start and end times, labels, color, font size and an ordering string. A fallback
 * is supplied for each of the order and font size options.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardTimeNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class CardTimeNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode createNode(Context context, CardContext2 cardContext2, CardContext cardContext, ParagraphNode paragraphNode, JSONObject nodeObj) {
        // A null nodeObj yields no node, so callers must handle a null result.
        if (nodeObj == null) {
            return null;
        }
        MXCardTimeNode timeNode = new MXCardTimeNode();
        applyBaseAttributes(timeNode, nodeObj);
        // The order defaults to "asc". A mode key replaces that default, and an order key
        // overrides both, so only the final value reaches setMode. For example, {"mode":"desc"}
        // gives "desc", while {"mode":"desc","order":"asc"} gives "asc".
        String mode = "asc";
        if (nodeObj.containsKey("mode")) {
            mode = nodeObj.getString("mode");
        }
        String order = mode;
        if (nodeObj.containsKey("order")) {
            order = nodeObj.getString("order");
        }
        // Missing times read as 0 through getLongValue; missing labels and color stay null.
        long start = nodeObj.getLongValue("startTime");
        long end = nodeObj.getLongValue("endTime");
        String startLabel = nodeObj.getString("startLabel");
        String endLabel = nodeObj.getString("endLabel");
        String color = nodeObj.getString("color");
        String fontSize = "normal";
        if (nodeObj.containsKey("fontSize")) {
            fontSize = nodeObj.getString("fontSize");
        }
        timeNode.setMode(order);
        timeNode.setStartTime(start);
        timeNode.setEndTime(end);
        timeNode.setStartLabel(startLabel);
        timeNode.setEndLabel(endLabel);
        timeNode.setColor(color);
        timeNode.setFontSize(fontSize);
        return timeNode;
    }
}
