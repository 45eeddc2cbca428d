/*
 * Builds one buttons card node from a JSON object. Shared attributes are applied first, then the
 * display mode, then each entry of the "contents" array becomes a child node through the factory
 * that cardContext returns for that entry's "type". A null object gives null instead of an empty
 * node.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardButtonsNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

import java.util.ArrayList;
import java.util.List;

public class ButtonsNodeParser extends CardNodeParser{

	@Override @Nullable public MXCardNode parseNode(Context context, CardContext cardContext, CardContext2 cardContext2, ParagraphNode paragraphNode, JSONObject jsonObject) {
		if(jsonObject == null)
			return null;

		MXCardButtonsNode mxCardButtonsNode = new MXCardButtonsNode();
		applyCommonAttributes(mxCardButtonsNode,jsonObject);
		// A missing "mode" key falls back to "buttons".
		mxCardButtonsNode.setMode(jsonObject.containsKey("mode")?jsonObject.getString("mode"):"buttons");

		JSONArray contents = jsonObject.getJSONArray("contents");
		if(contents != null && !contents.isEmpty()){
			List<MXCardNode> buttonsNodes = new ArrayList<MXCardNode>();
			for(int i=0;i<contents.size();i++){
				JSONObject json = contents.getJSONObject(i);
				CardNodeFactory factory = cardContext.get(json.getString("type"));
				// Entries with no factory for their type are skipped, so three entries with one
				// unknown type give two children.
				if(factory != null){
					buttonsNodes.add(factory.createNode(context, cardContext, cardContext2, paragraphNode, json));
				}
			}
			// Reached only for a non-empty array; with no contents, setContents is never called.
			mxCardButtonsNode.setContents(buttonsNodes);
		}

		return mxCardButtonsNode;
	}
}
