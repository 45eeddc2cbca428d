/*
 * Builds a horizontal card button from an MXCardButtonNode: an icon ImageView followed by a
 * single-line label, with text, border and background colours derived from the node's status,
 * explicit colour strings and disabled flag, and drawn through a StateListDrawable. setButtonNode
 * must run first, because it stores the node and creates the icon view, and until then refreshIcon
 * and startLoading return without effect. While building, a non-empty component state in
 * CardValueStore for the card's unique ID, the button type and its id puts the button into the
 * loading state (spinning icon, disabled); otherwise the node's icon is shown. Icons are either
 * decoded inline through AccountHolder or loaded by ImageLoader from a URL resolved by ImageUtil.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import unnamed.AccountHolder;
import unnamed.CardValueStore;

public class MXCardButtonView extends LinearLayout{

    private ImageView iconView;
    private MXCardButtonNode buttonNode;
    /**
     * Icon width and height in dp, converted to pixels with dip2px wherever it is used.
     */
    private final int iconSize = 15;
    /**
     * Stroke corner radius in dp, converted to pixels when the background drawables are built.
     */
    private final float cornerRadius = 4f;//描边圆角

    public MXCardButtonView(Context context) {
        this(context, null);
    }

    public MXCardButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXCardButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Restores the node's own icon after loading, clearing any running rotation first, and hides
     * the icon when the node has none; it does not change the enabled state.
     */
    public void refreshIcon(){
        if(buttonNode == null){
            return;
        }
        String iconUrl = buttonNode.getIcon();
        if(TextUtils.isEmpty(iconUrl)){
            if(iconView != null){
                iconView.clearAnimation();
                iconView.setVisibility(GONE);
            }
            return;
        }

        if(iconView != null){
            iconView.clearAnimation();
            // Inline icons are decoded right away at the icon's pixel size, while other values are
            // resolved to a URL and handed to ImageLoader to fill the view.
            if(AccountHolder.isInlineIcon(iconUrl)){
                int iconSizeInPx = WindowUtils.dip2px(getContext(),iconSize);
                Bitmap bitmap = AccountHolder.decodeInlineIcon(getContext(), iconUrl, iconSizeInPx);
                iconView.setImageBitmap(bitmap);
            }else{
                iconUrl = ImageUtil.resolveUrl(iconUrl);
                ImageLoader.getInstance().displayImage(iconUrl, iconView);
            }
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows a loading drawable spinning about its centre once per second with no end, and disables
     * the button so it cannot be pressed again meanwhile.
     */
    public void startLoading(){
        if(buttonNode == null){
            return;
        }
        if(iconView == null){
            return;
        }
        setEnabled(false);

        iconView.setVisibility(VISIBLE);

        iconView.setImageResource(R.drawable.mx_card_loading_view);
        RotateAnimation anim = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        iconView.setAnimation(anim);
    }

    /**
     * uniqueID identifies the enclosing card and, together with the node's type and id, forms the
     * key used to look up a stored loading state.
     */
    public void setButtonNode(String uniqueID,MXCardButtonNode buttonNode){
        this.buttonNode = buttonNode;
        boolean disabled = buttonNode.isDisabled();
        String actionType = buttonNode.getType();
        String value = buttonNode.getId();

        // The icon view is always added, even when hidden, so that refreshIcon and startLoading
        // can later reuse it without changing the layout order.
        iconView = new ImageView(getContext());
        int iconSizeInPx = WindowUtils.dip2px(getContext(),iconSize);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSizeInPx,iconSizeInPx);
        iconLayoutParams.gravity = Gravity.CENTER;
        iconLayoutParams.rightMargin = WindowUtils.dip2px(getContext(),3);
        addView(iconView,iconLayoutParams);

        String iconUrl = buttonNode.getIcon();
        if(!TextUtils.isEmpty(iconUrl)){

            if(AccountHolder.isInlineIcon(iconUrl)){
                Bitmap bitmap = AccountHolder.decodeInlineIcon(getContext(), iconUrl, iconSizeInPx);
                iconView.setImageBitmap(bitmap);
            }else{
                iconUrl = ImageUtil.resolveUrl(iconUrl);
                ImageLoader.getInstance().displayImage(iconUrl, iconView);
            }
            iconView.setVisibility(VISIBLE);
        }else{
            iconView.setVisibility(GONE);
        }

        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int horizontalPadding = WindowUtils.dip2px(getContext(),10);
        textView.setPadding(horizontalPadding,0,horizontalPadding,0);
        String fontSize = buttonNode.getFontSize();
        float fSize = 15;
        // Digit-only strings are read as sp, so "14" gives 14sp, and the keywords normal, small
        // and big map to 15, 12 and 18; any other value, such as "14.5", which is not digits only,
        // keeps the default of 15.
        if(!TextUtils.isEmpty(fontSize)){
            if(TextUtils.isDigitsOnly(fontSize)){
                fSize = Float.parseFloat(fontSize);
            }else if(TextUtils.equals("normal",fontSize)){
                fSize = 15;
            }else if(TextUtils.equals("small",fontSize)){
                fSize = 12;
            }else if(TextUtils.equals("big",fontSize)){
                fSize = 18;
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fSize);
        // 文本颜色
        String colorText = buttonNode.getColor();
        // 取个默认值，若标签颜色已设置则直接取之；
        int colorInt = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        if(TextUtils.equals("warning", buttonNode.getStatus())) {
            colorInt = Color.parseColor("#f1563b");
        }else if(TextUtils.equals("normal", buttonNode.getStatus())) {
            colorInt = Color.parseColor("#0A0D17");
        }else if(TextUtils.equals("primary", buttonNode.getStatus())) {
            colorInt = Color.parseColor("#FF0060FF");
        }
        // When parseColor throws on a malformed or missing value, the colour chosen so far is
        // kept.
        try {
            colorInt = Color.parseColor(colorText);
        } catch (Exception e) {
            // do nothing
        }
        if(disabled) {
            colorInt = Color.parseColor("#660A0D17");
        }
        textView.setTextColor(colorInt);
        textView.setText(buttonNode.getLabel());
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER;
        addView(textView,textViewLayoutParams);
        setGravity(Gravity.CENTER);
        setMinimumHeight(WindowUtils.dip2px(getContext(), 32));

        // 背景色
        String bgColorStr = buttonNode.getBgColor();
        // The background defaults to transparent, is replaced by the node's colour when it parses,
        // and is always a fixed light grey when the button is disabled.
        int bgColor = getContext().getResources().getColor(R.color.mx_transparent);
        try {
            bgColor = Color.parseColor(bgColorStr);
        } catch (Exception e) {
            // do nothing
        }
        if (disabled) {
            bgColor = Color.parseColor("#F4F5F7");//禁用时的背景色
        }
        // 边框色
        String borderColorStr = buttonNode.getBorderColor();
        // The border follows the same chain as the text colour: theme, then status, then explicit
        // colour, then the disabled grey.
        int borderColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        if(TextUtils.equals("warning", buttonNode.getStatus())) {
            borderColor = Color.parseColor("#F36143");
        }else if(TextUtils.equals("normal", buttonNode.getStatus())) {
            borderColor = Color.parseColor("#CFCFD1");
        }else if(TextUtils.equals("primary", buttonNode.getStatus())) {
            borderColor = Color.parseColor("#FF0060FF");
        }
        try {
            borderColor = Color.parseColor(borderColorStr);
        } catch (Exception e) {
            // do nothing
        }
        if (disabled) {
            borderColor = Color.parseColor("#CFCFD1");
        }
        /**
         * 平常状态
         */
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(bgColor);
        // mutate gives this drawable its own state, so the stroke and radius set next do not leak
        // into other drawables that share a constant state.
        normal.mutate();
        normal.setStroke(WindowUtils.dip2px(getContext(),1),borderColor);
        normal.setCornerRadius(WindowUtils.dip2px(getContext(), cornerRadius));

        /*
         * 失焦态
         */
        GradientDrawable windowFocusedDisabled = new GradientDrawable();
        windowFocusedDisabled.setColor(bgColor);
        windowFocusedDisabled.mutate();
        windowFocusedDisabled.setStroke(WindowUtils.dip2px(getContext(),1),borderColor);
        windowFocusedDisabled.setCornerRadius(WindowUtils.dip2px(getContext(), cornerRadius));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Entries are matched in order and the first whose states all hold is drawn; both
        // drawables are built from the same colours, so the button looks the same across these
        // states.
        stateListDrawable.addState(new int[] {-android.R.attr.state_window_focused, android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[] {-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, windowFocusedDisabled);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_focused}, normal);
        stateListDrawable.addState(new int[] {android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[] {android.R.attr.state_focused}, normal);
        setBackground(stateListDrawable);

        // 处理Loading(初始化时从CardValueStore中恢复loading状态)
        boolean loading = false;
        // A non-empty stored value means an action for this button is still pending, so the
        // loading state is restored when the view is rebuilt.
        String _value = CardValueStore.getComponentState(uniqueID,actionType,value);
        if(TextUtils.isEmpty(_value)){
            refreshIcon();
        }else{
            loading = true;
            startLoading();
        }
        // The button is enabled only when it is neither disabled nor loading; the refreshIcon path
        // does not touch the enabled state, so this line sets it explicitly in both cases.
        if(disabled || loading){
            setEnabled(false);
        }else{
            setEnabled(true);
        }
    }
}
