/*
 * Builds interactive card UI in two steps. render parses the card's contents JSON array into a
 * ParagraphNode whose children are typed card nodes, and bindView walks those children and adds
 * one view for each displayable node to a LinearLayout. Select, multi-select and user-pick views
 * get the shared CardNodeRenderer and the CardContext built from the message and conversation ids,
 * so they can store state and send choices themselves; buttons are wired here. A renderer is made
 * only through Builder, and bindView works on the node that render returned.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.card.node.MXCardButtonsNode;
import com.welbefen.kit.internal.card.node.MXCardDividerNode;
import com.welbefen.kit.internal.card.node.MXCardImageNode;
import com.welbefen.kit.internal.card.node.MXCardMarkDownNode;
import com.welbefen.kit.internal.card.node.MXCardMultiSelectNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardSelectNode;
import com.welbefen.kit.internal.card.node.MXCardTextNode;
import com.welbefen.kit.internal.card.node.MXCardUserSelectNode;
import com.welbefen.kit.internal.card.node.MXUnSupportNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;
import com.welbefen.kit.internal.card.view.MXCardButtonView;
import com.welbefen.kit.internal.card.view.MXCardMultiSelectView;
import com.welbefen.kit.internal.card.view.MXCardSelectView;
import com.welbefen.kit.internal.card.view.MXCardUserSelectView;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import io.noties.markwon.Markwon;

/**
 * Turns the "contents" of an interactive card (a JSON array of components) into card nodes and
 * the nodes into views. Text, markdown, images, dividers, selects, multi-selects, user pickers and
 * buttons are shown; other components are left out. Choices go to the server through a
 * CardNodeRenderer.
 */
public class CardRenderer {

    private final Context context;
    /**
     * Largest image width in pixels; 0 or less leaves images unbounded.
     */
    private final int width;
    /**
     * Optional; without it, markdown and rich-text components show their raw text.
     */
    private final Markwon markdown;
    /**
     * Built once from the builder's message and conversation ids; it supplies the card id for
     * every interaction.
     */
    private final CardContext cardContext;
    /**
     * One instance shared by all component views of this card, so they all store state and submit
     * through the same object.
     */
    private final CardNodeRenderer nodeRenderer = new CardNodeRenderer();

    private CardRenderer(Builder builder) {
        this.context = builder.context;
        this.width = builder.width;
        this.markdown = builder.markdown;
        this.cardContext = new CardContext(builder.messageId, builder.conversationId);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Collects the renderer's settings. Every setter is optional and returns the builder for
     * chaining; values that are never set stay null or 0.
     */
    public static class Builder {
        private final Context context;
        private int width;
        private Markwon markdown;
        private String messageId;
        private int conversationId;
        private String cardType;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setMarkdown(Markwon markdown) {
            this.markdown = markdown;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setConversationId(int conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder setCardType(String cardType) {
            this.cardType = cardType;
            return this;
        }

        public CardRenderer build() {
            return new CardRenderer(this);
        }
    }

    /**
     * A paragraph holding one node per known component; an unreadable or empty card gives an
     * MXUnSupportNode.
     */
    public MXCardNode render(String contents) {
        JSONArray items;
        try {
            // fastjson throws on malformed text, and that case is handled like a missing array, so
            // the card falls back to the unsupported node.
            items = JSON.parseArray(contents);
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null || items.isEmpty()) {
            return new MXUnSupportNode();
        }
        ParagraphNode paragraph = new ParagraphNode();
        // Array order is kept, and components that parseNode does not know are dropped without
        // affecting the rest.
        for (int i = 0; i < items.size(); i++) {
            MXCardNode node = parseNode(items.getJSONObject(i));
            if (node != null) {
                paragraph.appendChild(node);
            }
        }
        // If every component was dropped, for example an array of two unknown types, the empty
        // paragraph is replaced by the unsupported node.
        return paragraph.getFirstChild() == null ? new MXUnSupportNode() : paragraph;
    }

    /**
     * Maps one component object to a node by its "type" field. It returns null for a null item, a
     * missing type or an unknown type, and callers skip null.
     */
    private MXCardNode parseNode(JSONObject item) {
        if (item == null) {
            return null;
        }
        String type = item.getString("type");
        if (type == null) {
            return null;
        }
        switch (type) {
            case "text":
                return JSON.toJavaObject(item, MXCardTextNode.class);
            case "markdown":
            // Both markdown and richText become the markdown node.
            case "richText":
                return JSON.toJavaObject(item, MXCardMarkDownNode.class);
            case "image":
                return JSON.toJavaObject(item, MXCardImageNode.class);
            case "divider":
                return JSON.toJavaObject(item, MXCardDividerNode.class);
            case "select": {
                // currentValue is removed before conversion because it may be an array or a
                // scalar, and it is then set as a single string: ["a","b"] gives "a", [] gives "",
                // 5 gives "5", and a missing value gives "". Removing it changes the caller's JSON
                // object.
                Object current = item.remove("currentValue");
                MXCardSelectNode node = JSON.toJavaObject(item, MXCardSelectNode.class);
                if (current instanceof JSONArray) {
                    JSONArray values = (JSONArray) current;
                    node.setCurrentValue(values.isEmpty() ? "" : values.getString(0));
                } else {
                    node.setCurrentValue(current == null ? "" : String.valueOf(current));
                }
                return node;
            }
            case "multiSelect":
                return JSON.toJavaObject(item, MXCardMultiSelectNode.class);
            case "userSelect":
                return JSON.toJavaObject(item, MXCardUserSelectNode.class);
            case "button":
                return JSON.toJavaObject(item, MXCardButtonNode.class);
            case "buttons": {
                // The nested contents are removed and parsed one by one with parseNode, so each
                // entry is typed by its own "type" and unknown entries are dropped. A missing
                // array gives an empty button list.
                JSONArray contents = (JSONArray) item.remove("contents");
                MXCardButtonsNode node = JSON.toJavaObject(item, MXCardButtonsNode.class);
                java.util.List<MXCardNode> buttons = new java.util.ArrayList<>();
                for (int i = 0; contents != null && i < contents.size(); i++) {
                    MXCardNode button = parseNode(contents.getJSONObject(i));
                    if (button != null) {
                        buttons.add(button);
                    }
                }
                node.setContents(buttons);
                return node;
            }
            default:
                return null;
        }
    }

    /** Adds a view for each child of the paragraph to the layout. */
    public void bindView(LinearLayout layout, MXCardNode cardNode) {
        // 5 dp above and below each view, converted to pixels once per call.
        int margin = WindowUtils.dip2px(context, 5);
        // Only direct children are walked. A node whose isDisplay is false, or one for which
        // createView returns no view, is skipped.
        for (MXCardNode node = cardNode.getFirstChild(); node != null; node = node.getNext()) {
            if (!node.isDisplay()) {
                continue;
            }
            View view = createView(node);
            if (view == null) {
                continue;
            }
            // Every component spans the layout's width and wraps its own height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            params.bottomMargin = margin;
            layout.addView(view, params);
        }
    }

    /**
     * Chooses a view by node class and returns null for any other class, which bindView skips.
     */
    private View createView(MXCardNode node) {
        if (node instanceof MXCardTextNode) {
            MXCardTextNode text = (MXCardTextNode) node;
            TextView view = padded(new TextView(context));
            view.setText(text.getText());
            applyStyle(view, text.getColor(), text.getFontSize());
            return view;
        }
        if (node instanceof MXCardMarkDownNode) {
            TextView view = padded(new TextView(context));
            String text = ((MXCardMarkDownNode) node).getText();
            // Falls back to plain setText when no Markwon was given or the text is null.
            if (markdown != null && text != null) {
                markdown.setMarkdown(view, text);
            } else {
                view.setText(text);
            }
            return view;
        }
        if (node instanceof MXCardImageNode) {
            ImageView view = new ImageView(context);
            // Keeps the image's aspect ratio while the max width limits its size.
            view.setAdjustViewBounds(true);
            if (width > 0) {
                view.setMaxWidth(width);
            }
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(((MXCardImageNode) node).getImage()), view);
            return view;
        }
        if (node instanceof MXCardDividerNode) {
            View view = new View(context);
            view.setBackgroundColor(Color.parseColor("#E5E5E5"));
            view.setMinimumHeight(1);
            return view;
        }
        if (node instanceof MXCardSelectNode) {
            MXCardSelectView view = new MXCardSelectView(context);
            // These views get the shared renderer and card context so they can store state and
            // submit choices themselves.
            view.setSelectNode(nodeRenderer, (MXCardSelectNode) node, cardContext);
            return view;
        }
        if (node instanceof MXCardMultiSelectNode) {
            MXCardMultiSelectView view = new MXCardMultiSelectView(context);
            view.setSelectNode(nodeRenderer, (MXCardMultiSelectNode) node, cardContext);
            return view;
        }
        if (node instanceof MXCardUserSelectNode) {
            MXCardUserSelectView view = new MXCardUserSelectView(context);
            view.setSelectNode(nodeRenderer, (MXCardUserSelectNode) node, cardContext);
            return view;
        }
        if (node instanceof MXCardButtonNode) {
            return buttonView((MXCardButtonNode) node);
        }
        if (node instanceof MXCardButtonsNode) {
            LinearLayout row = new LinearLayout(context);
            // Any mode other than "vertical", including null, gives a horizontal row.
            row.setOrientation("vertical".equals(((MXCardButtonsNode) node).getMode()) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            java.util.List<MXCardNode> contents = ((MXCardButtonsNode) node).getContents();
            for (int i = 0; contents != null && i < contents.size(); i++) {
                // Only button nodes are shown; other entries in the nested contents are skipped.
                if (contents.get(i) instanceof MXCardButtonNode) {
                    // In a horizontal row each button gets width 0 and weight 1, so three buttons
                    // share the width equally. In a vertical column each button takes the full
                    // width.
                    LinearLayout.LayoutParams params = row.getOrientation() == LinearLayout.HORIZONTAL
                            ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                            : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not dp.
                    params.setMargins(8, 4, 8, 4);
                    row.addView(buttonView((MXCardButtonNode) contents.get(i)), params);
                }
            }
            return row;
        }
        return null;
    }

    /** A button opens its url, or sends {card_id, component_id, data:{type:"button", data:[id]}}. */
    private View buttonView(final MXCardButtonNode button) {
        // The card id is read once when the view is made, so the click handler and both callbacks
        // use the same store key.
        final String cardId = cardContext.getCardId();
        final MXCardButtonView view = new MXCardButtonView(context);
        view.setButtonNode(cardId, button);
        view.setOnClickListener(v -> {
            // A button with a url only opens it; nothing is sent to the server and no state is
            // stored.
            if (!TextUtils.isEmpty(button.getUrl())) {
                NativeOperation operation = new NativeOperation();
                operation.construct(button.getUrl());
                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, button.getUrl(), null, false);
                return;
            }
            // Builds, for example,
            // {"card_id":"c1","component_id":"b2","data":{"type":"button","data":["b2"]}}.
            JSONObject interaction = new JSONObject();
            interaction.put("card_id", cardId);
            interaction.put("component_id", button.getId());
            JSONObject data = new JSONObject();
            data.put("type", "button");
            JSONArray values = new JSONArray();
            values.add(button.getId());
            data.put("data", values);
            interaction.put("data", data);
            JSONObject loading = new JSONObject();
            loading.put("loading", true);
            // Marks the button as waiting in CardValueStore before the request is sent. The view
            // is disabled at once, so a second tap cannot send the interaction again.
            nodeRenderer.setComponentState(cardId, button.getType(), button.getId(), loading);
            view.setEnabled(false);
            view.startLoading();
            // On both success and error the waiting state is removed and setButtonNode is called
            // again with the same node; no error is shown to the user here.
            nodeRenderer.submitAction(context, interaction.toJSONString(), new MXCommonCallBack() {
                @Override
                public void onSuccess(Object result) {
                    CardValueStore.clearPending(cardId, button.getType(), button.getId());
                    view.setButtonNode(cardId, button);
                }

                @Override
                public void mxError(Object error) {
                    CardValueStore.clearPending(cardId, button.getType(), button.getId());
                    view.setButtonNode(cardId, button);
                }
            });
        });
        return view;
    }

    /**
     * Adds 10 dp of left and right padding and returns the same view, so it can wrap a constructor
     * call.
     */
    private TextView padded(TextView view) {
        int pad = WindowUtils.dip2px(context, 10);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    /**
     * The colour must be a string that Color.parseColor accepts; any other string is ignored. The
     * font size is used only when it is all digits and is read as sp: "16" gives 16 sp, while
     * "16.5" or "-2" is ignored.
     */
    private static void applyStyle(TextView view, String color, String fontSize) {
        if (!TextUtils.isEmpty(color)) {
            try {
                view.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                // an unknown colour keeps the default
            }
        }
        if (!TextUtils.isEmpty(fontSize) && TextUtils.isDigitsOnly(fontSize)) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(fontSize));
        }
    }
}
