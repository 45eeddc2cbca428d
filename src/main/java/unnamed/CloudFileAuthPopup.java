/*
 * Shows a small popup with two choices, each of which sends a permission change for the item in a
 * chat graph message and then closes the popup. The request goes through ConversationService with
 * the stored token and appKey. When the reply's code is 200, the returned data is parsed into one
 * MXHttpChatGraphResponse and passed to GraphMessageSender to build send parameters. A tap on the
 * popup body, the menu key or a touch outside dismisses it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAuthPopup extends PopupWindow {

    private View contentView;

    private TextView canViewButton;

    private TextView canEditButton;

    private MXChatMessageGraph graph;

    private String appKey;
    private String token;

    public CloudFileAuthPopup(Context context, MXChatMessageGraph graph, String appKey, String token) {
        super(context);
        this.graph = graph;
        this.appKey = appKey;
        this.token = token;
        // Inflated with a null parent, so the WRAP_CONTENT width and height set below decide the
        // popup's size.
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_cloud_file_auth_operation_popup_layout, null);

        canViewButton = contentView.findViewById(R.id.mx_chat_graph_auth_des_can_view);
        canEditButton = contentView.findViewById(R.id.mx_chat_graph_auth_des_can_edit);
        this.setContentView(contentView);

        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.setTouchable(true);
        // A non-null background, together with focusable and outside-touchable, lets touches
        // outside the popup close it.
        this.setBackgroundDrawable(new BitmapDrawable());

        contentView.setClickable(true);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Key events only reach the OnKeyListener while the view can take focus in touch mode.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // authType 1 is sent for the view choice and 2 for the edit choice. The popup closes at
        // once without waiting for the reply, and if graph is null a tap does nothing and the
        // popup stays open.
        canViewButton.setOnClickListener(v -> {
            if (graph != null) {
                requestAuth(context, graph.getSource_id(), 1);
                dismiss();
            }
        });
        canEditButton.setOnClickListener(v -> {
            if (graph != null) {
                requestAuth(context, graph.getSource_id(), 2);
                dismiss();
            }
        });
    }

    /**
     * A new ConversationService is built for every request; failures are left to ServiceCallback's
     * default handling.
     */
    private void requestAuth(Context context, String sourceId, int authType) {
        ConversationService conversationService = new ConversationService();
        conversationService.updateChatGraphAuth(sourceId, token, appKey, authType, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                if (data != null) {
                    // data is cast to JSONObject and reserialized so fastjson can map it into
                    // JavaResponse; a reply of another type throws ClassCastException here.
                    JavaResponse javaResponse = JSON.parseObject(((JSONObject) data).toJSONString(), JavaResponse.class);
                    if (javaResponse != null && javaResponse.getCode() == 200) {
                        JSON result = javaResponse.getData();
                        List<MXHttpChatGraphResponse> graphResponseList = new ArrayList<>();
                        graphResponseList.add(JSON.parseObject(result.toJSONString(), MXHttpChatGraphResponse.class));
                        GraphMessageSender.getInstance().buildSendParam(context, graphResponseList, null, null);
                    }
                }
            }
        });
    }

    @Override
    public int getHeight() {
        if (contentView == null) {
            return 0;
        }
        // Measuring with 0,0 (an unspecified spec) gives the content's natural height even before
        // the popup is shown; without content the height is 0.
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

}
