/*
 * Builds the chat bubble for a location message from a JSON plugin payload holding a name, an
 * optional address and an optional base64 image. Tapping the bubble marks the message read and
 * opens the location through ChatMessageHelper. If the payload fails to parse, the error is logged
 * and no view is returned. createPluginMessage does nothing and getPluginMessageView returns null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.ChatMessageHelper;

public class MapLocationPlugin extends MXChatPlugin{
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws on malformed input, and BitmapFactory returns null when the bytes
        // are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public View getPluginView(Context context, String pluginMessage, int position) {
        View inflate = null;
        JSONObject plugin = null;
        try {
            // A parse exception is logged and leaves plugin null, so the method returns null
            // instead of a view.
            plugin = JSON.parseObject(pluginMessage);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (plugin != null){
            inflate = LayoutInflater.from(context).inflate(R.layout.mx_chat_map_view, null);
            TextView title = (TextView) inflate.findViewById(R.id.locaton_title);
            TextView small_title = (TextView) inflate.findViewById(R.id.small_title);
            ImageView locationImg = (ImageView) inflate.findViewById(R.id.location_image);
            String locatonTitle = plugin.getString("MXLocationName");
            String smallTitle = plugin.getString("MXLocationAddress");
            String img = plugin.getString("MXLocationImage");
            double latitude = plugin.getDouble("MXLatitude");
            double longitude = plugin.getDouble("MXLongitude");

            // A missing image shows the failed-send drawable in place of the map snapshot.
            if (img == null) {
                locationImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_msg_state_fail_resend));
            } else {
                locationImg.setImageBitmap(base64ToBitmap(img));
            }
            // A present address gives a two-line layout, with the title padded by
            // mx_map_has_small_bottom at the bottom. Without one, the address line is hidden and
            // the title gets mx_map_bottom on both its left and bottom.
            if (smallTitle != null) {
                title.setVisibility(View.VISIBLE);
                title.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_left_padding), 0, 0, (int) context.getResources().getDimension(R.dimen.mx_map_has_small_bottom));
                small_title.setVisibility(View.VISIBLE);
                // MXLocationName must be present, or contains throws. Only "&nbsp;" is turned into
                // spaces.
                if (locatonTitle.contains("&nbsp;")) {
                    title.setText(locatonTitle.replace("&nbsp;", " "));
                } else {
                    title.setText(locatonTitle);
                }

                small_title.setText(smallTitle);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_bottom), 0, 0, (int) context.getResources().getDimension(R.dimen.mx_map_bottom));
                small_title.setVisibility(View.GONE);
                // The same "&nbsp;" replacement as in the address branch.
                if (locatonTitle.contains("&nbsp;")) {
                    title.setText(locatonTitle.replace("&nbsp;", " "));
                } else {
                    title.setText(locatonTitle);
                }
            }
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the message read before opening it, and passes the same position and
                    // raw payload on.
                    markReadMessage(context, position);
                    ChatMessageHelper.openLocation(context, pluginMessage, position);
                }
            });

        }
        return inflate;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

    }

    @Override
    public View getPluginMessageView(Context context, String plugin, int pluginType, ConversationMessage message, int messageType) {
        return null;
    }
}
