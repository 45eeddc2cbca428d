/*
 * Builds a rate node from card JSON. It reads the total, current value and disabled flag on top of
 * the shared base attributes, and returns null when there is no JSON.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardRateNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class RateNodeFactory extends CardNodeParser {
  @Override
  @androidx.annotation.Nullable
  public MXCardNode createNode(
      Context context,
      CardParseContext parseContext,
      CardContext cardContext,
      ParagraphNode paragraphNode,
      JSONObject nodeJSONObject) {
    if (nodeJSONObject == null) {
      return null;
    }
    MXCardRateNode rateNode = new MXCardRateNode();
    applyBaseAttributes(rateNode, nodeJSONObject);
    final int DEFAULT_TOTAL = 5;
    final int MAX_TOTAL = 10;
    int total = DEFAULT_TOTAL;

    // A non-positive total falls back to 5 and larger ones are capped at 10; a missing total stays
    // 5. For example, 0 gives 5, 15 gives 10 and 7 stays 7.
    if (nodeJSONObject.containsKey("total")) {
      total = nodeJSONObject.getIntValue("total");
      if (total <= 0) {
        total = DEFAULT_TOTAL;
      } else {
        total = total > MAX_TOTAL ? MAX_TOTAL : total;
      }
    }

    int currentValue = 0;
    // currentValue is stored as given, without clamping to total.
    if (nodeJSONObject.containsKey("currentValue")) {
      currentValue = nodeJSONObject.getIntValue("currentValue");
    }
    boolean disabled = false;
    if (nodeJSONObject.containsKey("disabled")) {
      disabled = nodeJSONObject.getBooleanValue("disabled");
    }
    rateNode.setTotal(total);
    rateNode.setValue(currentValue);
    rateNode.setDisabled(disabled);
    return rateNode;
  }
}
