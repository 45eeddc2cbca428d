/*
 * Parses a select-control JSON object into an MXCardSelectNode: common attributes first, then
 * mode, placeholder, current value, the disabled flag and the options.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.card.node.SelectOption;

import java.util.ArrayList;
import java.util.List;

public class SelectNodeBuilder extends CardNodeParser {
    @Override
    @Nullable
    public MXCardNode buildNode(Context context, CardContext2 cardContext2, CardContext cardContext, ParagraphNode parent, JSONObject jsonObject) {
        // Null input yields no node. Any other object yields a node, even when every field is
        // missing.
        if (jsonObject == null) {
            return null;
        }

        MXCardSelectNode node = new MXCardSelectNode();

        parseCommonAttributes(node, jsonObject);

        String mode = jsonObject.getString("mode");
        String placeholder = jsonObject.getString("placeholder");

        // A string currentValue is kept as is, and an array keeps only its first element, so
        // ["a","b"] gives "a". An empty array, a missing key or any other type gives an empty
        // string.
        String currentValue = "";
        Object currentValueObj = jsonObject.get("currentValue");
        if (currentValueObj instanceof String) {
            currentValue = (String) currentValueObj;
        }else if(currentValueObj instanceof JSONArray){
            JSONArray jsonArray = (JSONArray)currentValueObj;
            if(jsonArray != null && !jsonArray.isEmpty()){
                currentValue = jsonArray.getString(0);
            }else{
                currentValue = "";
            }
        }
        boolean disabled = false;
        // A missing key means the control is enabled. getBooleanValue also reads a present null
        // value as false.
        if(jsonObject.containsKey("disabled")){
            disabled = jsonObject.getBooleanValue("disabled");
        }else{
            disabled = false;
        }
        node.setMode(mode);
        node.setPlaceholder(placeholder);
        node.setCurrentValue(currentValue);
        node.setDisabled(disabled);

        JSONArray options = jsonObject.getJSONArray("options");
        // Options are set only for a non-empty array, so otherwise the node keeps its default.
        // Null entries are skipped, and id, label and value are copied as strings that may be
        // null.
        if(options != null && !options.isEmpty()){
            List<SelectOption> selectOptions = new ArrayList<>();
            for(int i = 0;i < options.size();i++){
                JSONObject option = options.getJSONObject(i);
                if(option != null){
                    SelectOption selectOption = new SelectOption();
                    String label = option.getString("label");
                    String value = option.getString("value");
                    String id = option.getString("id");
                    selectOption.setId(id);
                    selectOption.setLabel(label);
                    selectOption.setValue(value);
                    selectOptions.add(selectOption);
                }
            }
            node.setOptions(selectOptions);
        }

        return node;
    }
}
