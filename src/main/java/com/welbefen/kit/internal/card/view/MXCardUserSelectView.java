/*
 * Shows a card field listing chosen people as chips (avatar, name, delete icon), or a placeholder
 * when the list is empty, and lets the user change the choice. setSelectNode builds the layout,
 * opens a conversation member picker or the contact picker on tap, and registers a contact manager
 * listener under the component id to receive picks. Each change shows a spinner, locks the control
 * and goes through submitSelection, which marks the component in the renderer and posts a JSON
 * action. On each build, a non-empty component state in CardValueStore is read as a request in
 * flight, which restores the spinner and lock.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardUserSelectNode;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.CacheManager;
import unnamed.CardContext;
import unnamed.CardNodeRenderer;
import unnamed.CardValueStore;
import unnamed.PersonCacheManager;

/**
 * 卡片人员/人员列表选择组件
 */
public class MXCardUserSelectView extends LinearLayout {

    /**
     * Avatar load options built once in the constructor and reused for every chip: the default
     * avatar serves as both placeholder and error image, source data is disk-cached, and corners
     * are rounded by 4dp converted to pixels.
     */
    private RequestOptions requestOptions;
    /**
     * Set from the card context in setSelectNode; the member picker launcher reads this field when
     * clicked, not when bound.
     */
    private int conversationId;

    public MXCardUserSelectView(Context context) {
        this(context, null);
    }

    public MXCardUserSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only prepares the avatar options; the view has no content until setSelectNode is called.
     */
    public MXCardUserSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        requestOptions = new RequestOptions().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(WindowUtils.dip2px(context, 4), 0));
    }

    /**
     * Builds the action payload and sends it through the handler. For card "c1", component "u1"
     * and ids ["7","9"] the nesting is {card_id:"c1", component_id:"u1", data:{type:"select",
     * data:{userIds:["7","9"]}}}. The payload is serialized here, so later edits to the caller's
     * list do not change a sent request.
     */
    private void submitSelection(CardNodeRenderer handler, String type, String cardId, String componentId, List<String> selectedPersons) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);

        JSONObject jsonSelectValue = new JSONObject();
        jsonSelectValue.put("type", "select");

        JSONArray jsonProperties = new JSONArray();
        jsonProperties.addAll(selectedPersons);
        JSONObject jsonData = new JSONObject();
        jsonData.put("userIds", jsonProperties);
        jsonSelectValue.put("data", jsonData);
        jsonObject.put("data", jsonSelectValue);

        // With a null handler nothing is marked or sent.
        if (handler != null) {
            // The component is marked before the request goes out; success and failure both clear
            // the pending mark the same way, and neither callback touches this view.
            handler.setComponentState(cardId, type, componentId, new JSONObject());
            handler.submitAction(getContext(),  jsonObject.toJSONString(), new MXCommonCallBack() {
                @Override
                public void mxError(Object data) {
                    CardValueStore.clearPending(cardId, type, componentId);
                }

                @Override
                public void onSuccess(Object data) {
                    CardValueStore.clearPending(cardId, type, componentId);
                }
            });
        }
    }

    /**
     * Gives one full turn about the image's own centre every 1000 ms, repeating without end; each
     * call returns a new instance.
     */
    private RotateAnimation getRotateAnimation() {
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        return mRotateAnimation;
    }

    /**
     * Binds one node: reads its settings, builds the chips, sets the enabled state, installs the
     * picker launcher and the result listener, then appends the inflated layout. Returns without
     * adding anything when there is no current user or identity, because the user id is needed to
     * filter chips.
     */
    public void setSelectNode(CardNodeRenderer handler, MXCardUserSelectNode cardNode, CardContext context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) return;
        int userId = userAccount.getCurrentIdentity().getId();
        conversationId = context.getConversationId();
        String cardId = context.getCardId();
        String type = cardNode.getType();
        String componentId = cardNode.getId();
        boolean disabled = cardNode.isDisabled();
        String placeholder = cardNode.getPlaceholder();
        boolean isSingleSelect = cardNode.isSingle();
        boolean canSelectSelf = cardNode.isCanSelectSelf();
        boolean isComponentBelongConversation = cardNode.isCurrentConversation();
        // The single mutable selection shared by the chip delete handlers, the picker launcher (as
        // preselected ids) and the multi-select result paths (as the base list); deletions change
        // it in place.
        final ArrayList<String> selectedPersons = new ArrayList<>();
        MXCardUserSelectNode.UserSelectValue selectValue = cardNode.getValue();
        if (selectValue != null && selectValue.getUserIds() != null) {
            selectedPersons.addAll(selectValue.getUserIds());
        }

        View view = inflate(getContext(), R.layout.mx_card_user_select_layout, null);
        TextView placeTextView = view.findViewById(R.id.mx_select_place_text);
        FlowLayout mFlowLayout = view.findViewById(R.id.mx_select_value_layout);
        ImageView arrow = view.findViewById(R.id.mx_select_arrow_icon);
        ImageView loading = view.findViewById(R.id.mx_select_loading_view);

        placeTextView.setText(placeholder);
        if (selectedPersons.isEmpty()) {
            mFlowLayout.setVisibility(GONE);
            placeTextView.setVisibility(VISIBLE);
        } else {
            mFlowLayout.setVisibility(VISIBLE);
            placeTextView.setVisibility(GONE);
            // Chips are built only for ids found in the person cache. Uncached ids stay in the
            // list and are sent again with the next submission, and if none are cached the flow
            // area is visible but empty.
            for (int i = 0; i < selectedPersons.size(); i++) {
                String personId = selectedPersons.get(i);
                CachePerson personCahce = PersonCacheManager.getInstance().getCachedPerson(getContext(), personId);
                // When self-selection is off, the current user's chip is hidden but the id is
                // kept: with userId 42, ids ["42","7"] and canSelectSelf false, only the chip for
                // 7 appears, and deleting it submits ["42"].
                if (personCahce != null && (canSelectSelf || personCahce.getPersonID() != userId)) {
                    String name = personCahce.getName();
                    String avatarUrl = personCahce.getAvatar_url();
                    View convertView = View.inflate(getContext(), R.layout.mx_card_user_select_item_layout, null);
                    ImageView mIcon = (ImageView) convertView.findViewById(R.id.mx_card_select_value_icon);
                    TextView mCardSelectItemText = (TextView) convertView.findViewById(R.id.mx_card_select_value_text);
                    ImageView delete = (ImageView) convertView.findViewById(R.id.mx_card_select_value_delete);
                    // The tag carries the id so the click handler removes the right person.
                    delete.setTag(personId);
                    mCardSelectItemText.setText(name);

                    ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), mIcon, requestOptions);
                    int margintwo = WindowUtils.dip2px(getContext(), 4);
                    FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(margintwo, 0);
                    params.height = FlowLayout.FlowLayoutParams.WRAP_CONTENT;
                    params.width = FlowLayout.FlowLayoutParams.WRAP_CONTENT;
                    mFlowLayout.addView(convertView, mFlowLayout.getChildCount(), params);
                    mFlowLayout.invalidate();
                    // A locked control (disabled node or request in flight) ignores the tap.
                    // Otherwise the id leaves the local list at once, before the server answers.
                    // The control then shows the spinner, locks, and submits the rest.
                    delete.setOnClickListener(v -> {
                        if (!isEnabled()) return;
                        String selectedPerson = (String) v.getTag();
                        selectedPersons.remove(selectedPerson);
                        arrow.setVisibility(GONE);
                        loading.setVisibility(VISIBLE);
                        loading.setAnimation(getRotateAnimation());
                        setEnabled(false);
                        submitSelection(handler, type, cardId, componentId, selectedPersons);
                    });
                }
            }
        }

        boolean isHandling;
        // A non-empty stored state means a submission for this component has not finished. Showing
        // the spinner and locking here keeps a rebuilt view from accepting a second change
        // mid-request.
        if (TextUtils.isEmpty(CardValueStore.getComponentState(cardId, type, componentId))) {
            loading.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
            isHandling = false;
        } else {
            loading.setVisibility(VISIBLE);
            arrow.setVisibility(GONE);
            loading.setAnimation(getRotateAnimation());
            isHandling = true;
        }

        // This container's enabled flag is what the chip delete handlers check, and while it is
        // false Android does not deliver the container's own click.
        if (disabled || isHandling) {
            setEnabled(false);
            view.setEnabled(false);
        } else {
            setEnabled(true);
            view.setEnabled(true);
        }


        // A disabled node gets no click handler, so it can never open a picker.
        if (!disabled) {
            setOnClickListener(v -> {
                // Nodes tied to the current conversation pick from its members; the others use the
                // contact picker. Both pass componentId as the callback index so results return to
                // the listener registered below.
                if (isComponentBelongConversation) {
                    Intent intent = new Intent(getContext(), ConversationMemberSelectActivity.class);
                    intent.putExtra("callbackIndex", componentId);
                    intent.putExtra("conversation_id", conversationId);
                    // The picker's multi flag is the inverse of the node's single flag, and the
                    // current selection is passed in so the picker starts with it.
                    intent.putExtra("multi_choose", !isSingleSelect);
                    intent.putExtra("allow_select_self", canSelectSelf);
                    intent.putStringArrayListExtra("selected_user_ids", selectedPersons);
                    getContext().startActivity(intent);
                } else {
                    ContactsParams.Builder bd = new ContactsParams.Builder();
                    bd.setAllowSelectSelf(canSelectSelf);
                    bd.setDeptSelectAble(false);
                    bd.setSelectedPersons(selectedPersons);
                    bd.setJudgeImPermission(true);
                    bd.setCallbackIndex(componentId);
                    if (!isSingleSelect) {
                        bd.setMode(101);
                    } else {
                        bd.setMode(102);
                    }
                    ContactsParams params = bd.build(getContext());
                    ContactIntentAdapter.getInstance().startContactActivity(getContext(), params);
                }
            });
        }

        ImageView arrowRef = arrow;
        ImageView loaddingRef = loading;
        // Registered under componentId, and the incoming callback index is compared again, so
        // results meant for other components are ignored.
        MXUIEngine.getInstance().getContactManager().addContactUserSelectListener(componentId, new ContactManager.OnContactUserSelectListener() {
            @Override
            public void onUserSelect(String callbackIndex, ContactsResult contactsResult) {
                if (!TextUtils.equals(callbackIndex, componentId)) return;
                List<WBPersonPO> data = contactsResult.getPersonResult();
                // Single select replaces the whole selection with the first person returned: for
                // picks 5 and 8 it submits ["5"]. An empty or null result sends nothing and leaves
                // the view unchanged.
                if (isSingleSelect) {
                    List<String> newSelection = new ArrayList<>();
                    if (data != null && data.size() > 0) {
                        newSelection.add(String.valueOf(data.get(0).getId()));
                        arrowRef.setVisibility(GONE);
                        loading.setVisibility(VISIBLE);
                        loading.setAnimation(getRotateAnimation());
                        setEnabled(false);
                        submitSelection(handler, type, cardId, componentId, newSelection);
                    }
                } else {
                    // Multi select merges into the current list, keeping its order and skipping
                    // nulls and duplicates: with ["7"] selected and 7 and 9 picked, it submits
                    // ["7","9"]. Picks can only add people; removal happens through a chip's
                    // delete icon.
                    List<String> newSelection = new ArrayList<String>(selectedPersons);
                    if (data != null) {
                        for (WBPersonPO po : data) {
                            if (po != null) {
                                String personId = String.valueOf(po.getId());
                                if (!newSelection.contains(personId)) {
                                    newSelection.add(personId);
                                }
                            }
                        }
                    }
                    arrowRef.setVisibility(GONE);
                    loaddingRef.setVisibility(VISIBLE);
                    loaddingRef.setAnimation(getRotateAnimation());
                    setEnabled(false);
                    arrowRef.setVisibility(GONE);
                    loading.setVisibility(VISIBLE);
                    loading.setAnimation(getRotateAnimation());
                    setEnabled(false);
                    submitSelection(handler, type, cardId, componentId, newSelection);
                }

            }

            @Override
            public void onConversationMemberSelect(String callbackIndex, boolean isMultiSelect, String jsonData) {
                if (!TextUtils.equals(callbackIndex, componentId)) return;
                if (isMultiSelect) {
                    // Expects a JSON array of objects with an integer "id"; fastjson's getIntValue
                    // yields 0 when the key is missing, which would add "0". Ids are merged the
                    // same way as contact picks.
                    JSONArray selected = JSON.parseArray(jsonData);
                    List<String> newSelection = new ArrayList<String>(selectedPersons);
                    for (int i = 0; i < selected.size(); i++) {
                        JSONObject json = selected.getJSONObject(i);
                        int id = json.getIntValue("id");
                        String personId = String.valueOf(id);
                        if (!newSelection.contains(personId)) {
                            newSelection.add(personId);
                        }
                    }
                    arrowRef.setVisibility(GONE);
                    loaddingRef.setVisibility(VISIBLE);
                    loaddingRef.setAnimation(getRotateAnimation());
                    setEnabled(false);
                    submitSelection(handler, type, cardId, componentId, newSelection);
                } else {
                    // A single member pick arrives as one object, and its id alone becomes the new
                    // selection, dropping any earlier ids.
                    JSONObject selected = JSON.parseObject(jsonData);
                    int id = selected.getIntValue("id");
                    List<String> newSelection = new ArrayList<>();
                    newSelection.add(String.valueOf(id));
                    arrowRef.setVisibility(GONE);
                    loaddingRef.setVisibility(VISIBLE);
                    loaddingRef.setAnimation(getRotateAnimation());
                    setEnabled(false);
                    submitSelection(handler, type, cardId, componentId, newSelection);
                }
            }
        });

        // Each call appends a new child that fills the width and wraps its height.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

}
