/*
 * Turns a text component's JSON into an MXCardTextNode: shared attributes go through
 * parseCommonAttributes, then text, fontSize and color are stored as raw strings.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardTextNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class TextCardNodeFactory extends CardNodeParser {

  @Override
  public @Nullable MXCardNode buildNode(Context context, CardContext2 cardContext2, CardContext cardContext,
      ParagraphNode componentNode, JSONObject jsonObject) {
    // Null JSON yields no node, so the caller gets null rather than an empty node.
    if (jsonObject == null) {
      return null;
    }
    MXCardTextNode textNode = new MXCardTextNode();
    parseCommonAttributes(textNode, jsonObject);

    // fastjson getString returns null for a missing key, so absent fields are stored as null on
    // the node.
    String text = jsonObject.getString("text");
    String fontSize = jsonObject.getString("fontSize");
    String color = jsonObject.getString("color");
    textNode.setText(text);
    textNode.setFontSize(fontSize);
    textNode.setColor(color);
    return textNode;
  }
}
