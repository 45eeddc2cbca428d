/*
 * Builds an MXCardVideoNode from a JSON child object. It copies the common attributes and then the
 * url, ratio and thumbnailUrl strings. A null child gives null.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardVideoNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

public class VideoNodeParser extends CardNodeParser {

    @Override
    public @Nullable MXCardNode parseVideoNode(Context context, CardContext2 util, CardContext cardContext, ParagraphNode paragraphNode, JSONObject childNode) {
        if (childNode == null) {
            return null;
        }

        MXCardVideoNode videoNode = new MXCardVideoNode();
        {
            applyCommonAttributes(videoNode, childNode);
        }

        // fastjson's getString returns null for missing keys, so absent fields are stored as null.
        String url = childNode.getString("url");
        String ratio = childNode.getString("ratio");
        String thumbnailUrl = childNode.getString("thumbnailUrl");

        videoNode.setUrl(url);
        videoNode.setThumbnailUrl(thumbnailUrl);
        videoNode.setRatio(ratio);

        return videoNode;
    }

}
