/*
 * Holds per-view theme settings read once from XML attributes: a theme group name, a support flag
 * and four state resource ids. It also offers helpers that turn theme colours into colour ints,
 * ColorStateLists and StateListDrawables and apply them to views. Group colours arrive from
 * MXThemeSkinPreferenceUtil as hex strings without "#" and are parsed with a white fallback. Title
 * bar helpers re-read the stored title bar style on every call rather than caching it.
 */
package com.welbefen.kit.ui.widget.skin.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

public class ThemeDelegate {

    /**
     * One of "default" or "group-1" to "group-8", mapped from the integer themeGroup attribute.
     * setThemeGroup can replace it only while it is still "default".
     */
    @ThemeGroup.Group
    private String mThemeGroup;
    /**
     * Read from the MXIsSupportTheme attribute and true when that attribute or the whole attribute
     * set is absent. The base views test it before running innerRefreshTheme.
     */
    private boolean mIsSupportTheme; // 是否支持主题切换，默认true
    private Context mContext;
    private AttributeSet mAttrs;


    /**
     * These four ids come from the MXThemeAttribute styleable; each one is 0 when its attribute
     * was not given.
     */
    private int mStateNormalRes; // 正常状态
    private int mStateCheckedRes;
    private int mStatePressedRes; // 按下状态
    private int mStateSelectedRes;



    /**
     * mContext and mAttrs must be assigned first, because the group, support flag and state
     * readers below all obtain styled attributes from them.
     */
    public ThemeDelegate(Context context, @Nullable AttributeSet attributeSet) {
        mContext = context;
        mAttrs = attributeSet;
        this.mThemeGroup = getThemeGroupFromAttributes();
        this.mIsSupportTheme = getIsSupportTheme();
        initStateAttributes();
    }

    /**
     * StateListDrawable returns the first entry whose states all match. The pressed entry must
     * therefore precede the unpressed and empty ones: pressed shows the white-style press colour,
     * any other state is transparent.
     */
    public static StateListDrawable getBtnStateForWhiteBgDrawable(Context context) {
        StateListDrawable list = new StateListDrawable();
        ColorDrawable trans = new ColorDrawable(Color.TRANSPARENT);
        String pressColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(pressColor));
        list.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
        list.addState(new int[]{-android.R.attr.state_pressed}, trans);
        list.addState(new int[]{}, trans);
        return list;
    }

    /**
     * Returns true without touching resources when no attribute set was supplied, such as a view
     * created in code.
     */
    private boolean getIsSupportTheme() {
        if (mAttrs == null) {
            return true;
        }
        TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.ThemeSupport);
        boolean isSupport = typedArray.getBoolean(R.styleable.ThemeSupport_MXIsSupportTheme, true);
        typedArray.recycle();
        return isSupport;
    }

    /**
     * 获取主题色 16进制字符串表示
     *
     * @return
     */
    private String getThemeGroupColor(@ThemeGroup.Group String groupValue) {
        return MXThemeSkinPreferenceUtil.getThemeGroupColor(mContext, groupValue);
    }

    /**
     * 初始化通用一些属性
     */
    private void initStateAttributes() {
        // getResourceId returns the fallback 0 for any of the four attributes that is not set.
        TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.MXThemeAttribute);

        mStateCheckedRes = typedArray.getResourceId(R.styleable.MXThemeAttribute_MXStateChecked, 0);
        mStatePressedRes = typedArray.getResourceId(R.styleable.MXThemeAttribute_MXStatePressed, 0);
        mStateSelectedRes = typedArray.getResourceId(R.styleable.MXThemeAttribute_MXStateSelected, 0);
        mStateNormalRes = typedArray.getResourceId(R.styleable.MXThemeAttribute_MXStateNormal, 0);

        typedArray.recycle();
    }

    /**
     * Solid rounded rectangle; radius is used as given, with no dp conversion.
     */
    private Drawable makeDrawableByColorAndRadius(@ColorInt int color, float radius) {
        Drawable drawable = new GradientDrawable();
        ((GradientDrawable) drawable).setColor(color);
        ((GradientDrawable) drawable).setCornerRadius(radius);
        return drawable;
    }

    /**
     * 根据颜色的String解析成 颜色Int
     *
     * @param color
     * @return
     */
    @ColorInt
    private int parseColorStringToColorInt(String color) {
        // An empty string gives white. A 6-digit RRGGBB or 8-digit AARRGGBB string is parsed after
        // prefixing "#", so "3366cc" becomes opaque 0xFF3366CC. Any other length, such as "fff",
        // also falls back to white 0xFFFFFFFF.
        int length = color.length();
        int defaultColorInt = Color.parseColor("#" + "ffffff");
        if (TextUtils.isEmpty(color)) {
            return defaultColorInt;
        }
        if (length == 8 || length == 6) {
            defaultColorInt = Color.parseColor("#" + color);
        } else {
            defaultColorInt = Color.parseColor("#" + "ffffff");
        }
        return defaultColorInt;
    }

    /**
     * Pressed shows the mx_translucence colour, every other state shows normalColor.
     */
    @SuppressLint("NewApi")
    private void setPressedBackground(View view, @ColorInt int normalColor) {
        // 按下时显示半透明色，常态显示传入的颜色
        view.setBackground(addThemeStateDrawable(ContextCompat.getColor(view.getContext(), R.color.mx_translucence), normalColor));
    }

    /**
     * 增加一个状态drawable 如果点击则显示背景色非透明的，否则 显示透明的
     *
     * @param selectedDrawable
     * @param transparentDrawable
     * @return
     */
    public StateListDrawable addStateDrawable(Drawable selectedDrawable, Drawable focusedDrawable, Drawable transparentDrawable) {
        // Entries are checked in order, so a pressed or selected view shows focusedDrawable even
        // when enabled. An enabled or focused view otherwise shows selectedDrawable. Only a view
        // that is disabled, unpressed, unselected and unfocused falls through to
        // transparentDrawable.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, focusedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, focusedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, selectedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, transparentDrawable);
        return stateListDrawable;
    }

    /**
     * 增加一个状态drawable 点击时显示点击颜色，否则显示常态颜色
     *
     * @param pressedColor 点击
     * @param noraml       常态
     * @return
     */
    public StateListDrawable addThemeStateDrawable(@ColorInt int pressedColor, @ColorInt int noraml) {
        // The second entry matches every unpressed state, so the result is pressedColor only while
        // pressed and noraml otherwise.
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable normalDrawable = new ColorDrawable(noraml);
        ColorDrawable focusedColorDrawable = new ColorDrawable(pressedColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, focusedColorDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Chooses the pressed colour by styleType. Style 2 always uses the white-style press resource.
     * Style 0 uses that resource only when the group-3 colour is white and otherwise darkens
     * group-3. Any other value always darkens group-3. Unpressed states stay transparent.
     */
    public StateListDrawable getButtonPressedStateDrawable(Context context, int styleType) {
        String color = ThemeUtils.getThemeGroupColorString(context, "group-3");
        StateListDrawable list = new StateListDrawable();
        ColorDrawable trans = new ColorDrawable(Color.TRANSPARENT);
        String pressColor;
        if (styleType == 2) {
            pressColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
        } else if (styleType == 0) {

            if (ThemeUtils.isWhiteColor(color)) {
                pressColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.mx_common_press_bg_color_for_white_style));
            } else {
                pressColor = getDarkerColorS(color);
            }
        } else {
            pressColor = getDarkerColorS(color);
        }
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(pressColor));
        list.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
        list.addState(new int[]{-android.R.attr.state_pressed}, trans);
        list.addState(new int[]{}, trans);
        return list;
    }

    /**
     * Every state set is either checked or not, so one of the two entries always matches.
     */
    public StateListDrawable getCheckBoxStateDrawable(Drawable checkedDrawable, Drawable unCheckedDrawable) {
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        list.addState(new int[]{-android.R.attr.state_checked}, unCheckedDrawable);
        return list;
    }

    /**
     * 获取 标题栏 背景色
     *
     * @param context
     * @return
     */
    public int getColorForTitleBarBg(Context context) {
        //默认样式下背景色为白色
        int styleCode = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        // Styles 0 and 2 give a white bar. Any other style parses the current theme colour with
        // Color.parseColor, so that string must carry a leading "#".
        boolean isDefultStyle = ((styleCode == 2) || (styleCode == 0));
        return isDefultStyle ? context.getResources().getColor(R.color.mx_white) : Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context));
    }

    /**
     * 获取标题栏底部分割线颜色
     *
     * @param context
     * @return
     */
    public int getColorForTitleBarBottomDivide(Context context) {
        //默认样式下为分割线颜色，否则为分组色（白色时仍用分割线颜色）
        int styleCode = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        boolean isDefultStyle = ((styleCode == 2) || (styleCode == 0));
        if (isDefultStyle) {
            return context.getResources().getColor(R.color.mx_divider);
        } else {
            // The group-3 default colour is prefixed with "#" below, so it comes without one. A
            // white group colour keeps the divider colour instead of a white line on a white bar.
            String color = ThemeSkinHelper.getInstance().getThemeGroupDefaultColor(context, "group-3");
            if (ThemeUtils.isWhiteColor(color)) {
                return context.getResources().getColor(R.color.mx_divider);
            }
            return Color.parseColor("#" + color);
        }
    }

    /**
     * 获取 标题栏 文本颜色
     *
     * @param context
     * @return
     */
    public int getColorForTitleBarText(Context context) {
        //默认样式下文本为黑色，否则为白色
        int styleCode = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(context);
        // Same style test as the background: black text on the white default bar, white text
        // otherwise.
        boolean isDefultStyle = ((styleCode == 2) || (styleCode == 0));
        return isDefultStyle ? ContextCompat.getColor(context, R.color.mx_black) : ContextCompat.getColor(context, R.color.mx_white);
    }

    /**
     * 返回传入颜色更深一些的颜色
     *
     * @param color
     * @return
     */
    public String getDarkerColorS(String color) {
        // Adds 0.1 to saturation and subtracts 0.1 from value. For example "#3366cc" (H 220, S
        // 0.75, V 0.8) becomes S 0.85, V 0.7, roughly RGB 27, 77, 179. HSVToColor yields an opaque
        // colour, so the hex string always has eight digits starting with "ff".
        int rgb = Color.parseColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);

        // significantly higher chroma (to look like the same color)
        hsv[1] += 0.1f;
        // significantly lower value (darker to look blacker)
        hsv[2] -= 0.1f;

        return "#" + Integer.toHexString(Color.HSVToColor(hsv));
    }

    /**
     * 根据颜色和矩形半径，返回透明底色、带描边的Drawable
     *
     * @param context
     * @param color
     * @param radius
     * @return
     */
    public GradientDrawable getGradientDrawableByColorIntRadius(Context context, @ColorInt int color, float radius) {
        // Transparent fill with a 1 dp outline. Unlike getShapeDrawableColor, the radius here is
        // also given in dp and converted to pixels.
        GradientDrawable gdBorder = new GradientDrawable();
        gdBorder.setColor(Color.TRANSPARENT);
        gdBorder.mutate();
        gdBorder.setStroke(WindowUtils.dip2px(context, 1), color);
        gdBorder.setCornerRadius(WindowUtils.dip2px(context, radius));
        return gdBorder;
    }

    /**
     * 是否支持本地主题切换
     * @return
     */
    public boolean getIsSupportLocalTheme() {
        // Reads MXLocalThemeSupport afresh on each call instead of caching it; true when
        // attributes are missing.
        if (mAttrs == null) {
            return true;
        }
        TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.ThemeSupport);
        boolean isSupport = typedArray.getBoolean(R.styleable.ThemeSupport_MXLocalThemeSupport, true);
        typedArray.recycle();
        return isSupport;
    }

    /**
     * 获取按下、可用状态不同的drawable 用于设置在控件上的背景色
     *
     * @param radius      弧度
     * @param enableColor 正常 状态的颜色
     */
    public StateListDrawable getPressedEnabledStateDrawable(float radius, @ColorInt int enableColor, @ColorInt int disableColor, int strokeColorInt, float strokeWidth, float pressBackgroundOpacity) {
        // Enabled shows solid enableColor. Pressed or selected shows enableColor with its alpha
        // rewritten by ThemeUtils using pressBackgroundOpacity. A disabled, unfocused view shows
        // disableColor with the given stroke.
        return addStateDrawable(makeDrawableByColorAndRadius(enableColor, radius), makeDrawableByColorAndRadius(Color.parseColor(ThemeUtils.changeColorAlpha(ThemeUtils.colorIntToHexString(enableColor), pressBackgroundOpacity)), radius), makeDrawableByColorAndRadius(disableColor, strokeColorInt, strokeWidth, radius));
    }

    public ColorStateList getSelectedColorList(Context context, @ColorInt int normalColor) {
        // Selected shows white, any other state shows normalColor.
        int[] colors = new int[]{ContextCompat.getColor(context, R.color.mx_white), normalColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * 设置一个ColorState list
     *
     * @return
     */
    public ColorStateList getSelectedColorStateList(@ColorInt int[] color) {
        // The array must hold two colours: index 0 is used when selected, index 1 when not.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};

        ColorStateList colorList = new ColorStateList(states, color);
        return colorList;
    }

    /**
     * Index 0 applies when enabled and index 1 when disabled, so the argument order sets which
     * colour is which.
     */
    public ColorStateList getEnabledColorStateList(@ColorInt int enabledColor, int disAbleColor) {
        int[] colors = new int[]{enabledColor, disAbleColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * 根据 是否选中，返回不通的Drawable
     *
     * @param color
     * @param radius
     * @return
     */
    public StateListDrawable getSelectedStateDrawable(Context context, @ColorInt int color, float radius) {
        // The unselected entry is a transparent shape with the same radius, so only the fill
        // changes when selection toggles.
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable trans = new GradientDrawable();
        trans.setColor(ContextCompat.getColor(context, R.color.mx_transparent));
        trans.setCornerRadius(radius);


        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(color);
        selectedDrawable.setCornerRadius(radius);

        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, trans);

        return stateListDrawable;
    }

    public GradientDrawable getShapeDrawableColor(Context context, @ColorInt int color, int drawableRes, float radius) {
        // The resource must be a GradientDrawable or the cast throws. mutate gives this drawable
        // its own state before the stroke of 1 pixel and the raw radius are set.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(drawableRes);
        if (drawable != null) {
            drawable.mutate();
            drawable.setStroke(1, color);
            drawable.setCornerRadius(radius);
        }
        return drawable;
    }

    /**
     * 获取有状态的控件的 checked状态资源
     *
     * @return
     */
    public int getStateCheckedRes() {
        return mStateCheckedRes;
    }

    /**
     * 为某个特殊状态 设置颜色
     *
     * @param unstateDrawable      无特殊状态的 背景色
     * @param stateDrawable        特殊状态的 背景色
     * @param stateAttributeResult 特殊状态的 attr
     * @return
     */
    public StateListDrawable getStateDrawable(Drawable unstateDrawable, Drawable stateDrawable, int stateAttributeResult) {

        // Pass a state attribute such as android.R.attr.state_checked, or its negative to mean the
        // state is absent. Every other state shows unstateDrawable.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{stateAttributeResult}, stateDrawable);
        stateListDrawable.addState(new int[]{}, unstateDrawable);
        return stateListDrawable;
    }

    public int getStateNormalRes() {
        return mStateNormalRes;
    }


    /**
     * 获取有状态的控件的 pressed状态资源
     *
     * @return
     */

    public int getStatePressedRes() {
        return mStatePressedRes;
    }

    public int getStateSelectedRes() {
        return mStateSelectedRes;
    }


    public StateListDrawable getSwitchButtonStateDrawable(Drawable disableDrawable, Drawable enableDrawable, Drawable unCheckedDrawable) {
        StateListDrawable list = new StateListDrawable();
        // The mapping follows the entries, not the parameter names. A disabled switch shows
        // unCheckedDrawable whether checked or not. Enabled and checked shows enableDrawable.
        // Enabled and unchecked shows disableDrawable.
        list.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, unCheckedDrawable);
        list.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, unCheckedDrawable);
        list.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, enableDrawable);
        list.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, disableDrawable);
        list.addState(new int[]{}, disableDrawable);
        return list;
    }

    @ColorInt
    public int getThemeGroupColorInt() {
        // Uses the group stored from the attributes or from setThemeGroup.
        return getThemeGroupColorInt(this.mThemeGroup);
    }

    public String getThemeGroupColorString() {
        // Adds "#" to the stored group colour, or returns null when that colour is empty.
        String c = getThemeGroupColor(this.mThemeGroup);
        if (!TextUtils.isEmpty(c)) {
            return "#" + c;
        }
        return null;
    }

    @ThemeGroup.Group
    public String getThemeGroupFromAttributes() {
        // 0 is used when attrs is null or themeGroup is unset, which maps to "default".
        int intValue = 0;
        if (mAttrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.ThemeGroup);
            intValue = typedArray.getInt(R.styleable.ThemeGroup_themeGroup, 0);
            typedArray.recycle();
        }
        return getThemeGroupByAttributeValue(intValue);
    }

    /**
     * 标题栏是否是默认样式
     *
     * @return
     */
    public boolean isDefaultStyle() {
        // Only style 0 counts here, whereas the title bar colour helpers also treat style 2 as the
        // default style.
        int styleCode = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(mContext);
        boolean isDefultStyle = (styleCode == 0);
        return isDefultStyle;
    }

    public boolean isSupportTheme() {
        return mIsSupportTheme;
    }

    /**
     * 根据 主题选择的某个颜色 判断是否是白色
     *
     * @param groupValue
     * @return
     */
    public boolean judgeIsWhiteColorByThemeGroup(@ThemeGroup.Group String groupValue) {
        // Trims and lowercases first, so "FFFFFF " also counts as white. An empty colour is
        // treated as white too.
        String color = getThemeGroupColor(groupValue).trim().toLowerCase();
        if (TextUtils.isEmpty(color) || TextUtils.equals(color, "ffffff") || TextUtils.equals(color, "ffffffff")) {
            return true;
        }
        return false;
    }

    /**
     * 设置背景色
     *
     * @param view
     */
    public void setBackgroundColor(View view) {
        view.setBackgroundColor(getThemeGroupColorInt());
    }

    public void setBackgroundColorFilter(View itemCard, @ColorInt int backgroundColor) {
        Drawable drawable = itemCard.getBackground();
        if (drawable != null) {
            // mutate keeps the filter on this view's drawable. SRC_IN repaints the drawable's
            // non-transparent pixels in backgroundColor while keeping its shape.
            drawable.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * 如果选中颜色是白色，则 设置为传入的颜色背景 否则设置为选中颜色
     *
     * @param dayView
     */
    public void setBackgroundColorFromThemeGroupIsWhite(View dayView, @ColorInt int whiteColorInt) {
        // A white group colour would vanish on a white screen, so the supplied colour is used
        // instead; otherwise the group colour is painted.
        if (judgeIsWhiteColorByThemeGroup(this.mThemeGroup)) {
            dayView.setBackgroundColor(whiteColorInt);
        } else {
            setBackgroundColor(dayView);
        }
    }

    /**
     * 设置 drawable文件 color渲染
     *
     * @param view
     */
    public void setColorFilterByThemeGroupKey(ImageView view) {
        view.setColorFilter(getThemeGroupColorInt());
    }

    /**
     * 设置 被点击和disable 置灰的 背景样式
     *
     * @param cornerRadius     弧度
     * @param enableColor      可点击颜色
     * @param strokeColorInt   描边颜色值
     * @param strokeWidth      描边宽度
     * @param disabledColorInt 置灰后的颜色
     */
    @SuppressLint("NewApi")
    public void setDisabledGrayPressedTranslucenceBackground(View view, @ColorInt int enableColor, float cornerRadius, int strokeColorInt, float strokeWidth, int disabledColorInt) {
        view.setBackground(getPressedEnabledStateDrawable(cornerRadius, enableColor, disabledColorInt, strokeColorInt, strokeWidth, 0.5f));
    }

    /**
     * 是否支持主题切换，默认true
     *
     * @param isSupportTheme
     */
    public void setIsSupportTheme(boolean isSupportTheme) {
        mIsSupportTheme = isSupportTheme;
    }

    /**
     * 设置按住变色的背景色
     *
     * @param view
     */
    public void setNormalColorPressedTranslucenceBg(View view) {
        setPressedBackground(view, getThemeGroupColorInt());
    }

    /**
     * 设置按住的统一背景色
     */
    @SuppressLint("NewApi")
    public void setPressedTranslucenceBackground(View view) {
        // A normal colour of 0 is fully transparent, so only the pressed state shows the
        // translucent colour.
        setPressedBackground(view, 0);
    }

    /**
     * 设置text view的 文本  主体色 设置为主题色
     *
     * @param textView
     */
    public void setTextColorFromThemeGroupColor(TextView textView) {
        textView.setTextColor(getThemeGroupColorInt());
    }

    /**
     * 设置一个镂空 背景色 和文本颜色
     *
     * @param mostRemindView
     */
    @SuppressLint("NewApi")
    public void setTextStrokeBackground(TextView mostRemindView, @ColorInt int color, float radius) {
        mostRemindView.setTextColor(color);
        mostRemindView.setBackground(getGradientDrawableByColorIntRadius(mostRemindView.getContext(), color, radius));
    }

    /**
     * 设置TextView上的drawable 为某个颜色
     *
     * @param view
     * @param color
     */
    public void setTextViewCompoundDrawableColor(TextView view, @ColorInt int color) {
        // getCompoundDrawablesRelative returns start, top, end and bottom; empty slots are null
        // and are skipped.
        Drawable[] container = view.getCompoundDrawablesRelative();
        if (container.length > 0) {
            for (Drawable drawable : container) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    @TargetApi(17)
    public void setTextViewCompoundDrawableRelativeColor(TextView view, @ColorInt int color) {
        Drawable[] container = view.getCompoundDrawablesRelative();
        if (container.length > 0) {
            for (Drawable drawable : container) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * 设置文本及其drawable的颜色为主题色
     *
     * @param view
     */
    public void setTextViewContentColor(TextView view) {
        setTextViewContentColor(view, getThemeGroupColorInt());
    }

    public void setTextViewTextCompoundDrawableColor(TextView view) {
        setTextViewTextCompoundDrawableColor(view, getThemeGroupColorInt());
    }

    public void setThemeGroup(@ThemeGroup.Group String themeGroup) {
        // Only a group still at "default" is replaced, so a group given in XML is kept.
        if (TextUtils.equals(this.mThemeGroup, "default")) {
            this.mThemeGroup = themeGroup;
        }
    }

    public int translateLight(String color) {
        int r, g, b;
        // Skips the first two characters and reads RR, GG and BB after them, so an AARRGGBB string
        // such as "ff3366cc" fits. That example gives 51+30, 102+50 and 204+70, capped at 255,
        // returning rgb(81, 152, 255).
        r = Integer.parseInt(color.substring(2, 4), 16);
        g = Integer.parseInt(color.substring(4, 6), 16);
        b = Integer.parseInt(color.substring(6), 16);
        r = r + 30;
        g = g + 50;
        b = b + 70;
        if (r > 255) r = 255;
        if (g > 255) g = 255;
        if (b > 255) b = 255;
        int rgb = Color.rgb(r, g, b);
        return rgb;
    }

    private Drawable makeDrawableByColorAndRadius(int normalColor, int strokeColorInt, float strokeWidth, float radius) {
        Drawable drawable = new GradientDrawable();
        ((GradientDrawable) drawable).setColor(normalColor);
        ((GradientDrawable) drawable).setStroke((int) strokeWidth, strokeColorInt);
        ((GradientDrawable) drawable).setCornerRadius(radius);
        return drawable;
    }

    public StateListDrawable getSwitchButtonStateDrawable(Drawable unCheckedDrawable, Drawable checkedDrawable) {
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        list.addState(new int[]{}, unCheckedDrawable);
        return list;
    }

    /**
     * 根据 主题组 属性获取 主题组
     *
     * @param intValue
     * @return
     */
    @ThemeGroup.Group
    private String getThemeGroupByAttributeValue(int intValue) {
        // Attribute values outside 0 to 8 also map to "default".
        switch (intValue) {
            case 0:
                return "default";
            case 1:
                return "group-1";
            case 2:
                return "group-2";
            case 3:
                return "group-3";
            case 4:
                return "group-4";
            case 5:
                return "group-5";
            case 6:
                return "group-6";
            case 7:
                return "group-7";
            case 8:
                return "group-8";
            default:
                return "default";
        }
    }

    /**
     * 直接根据传入的 color int 值渲染 颜色值
     *
     * @param view
     * @param color
     */
    public void setTextViewContentColor(TextView view, @ColorInt int color) {
        view.setTextColor(color);
        // Uses the absolute left, top, right, bottom drawables and mutates each one before
        // filtering, unlike setTextViewCompoundDrawableColor, which uses the relative set.
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables.length > 0) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public void setTextViewTextCompoundDrawableColor(TextView view, @ColorInt int color) {
        view.setTextColor(color);
        setTextViewCompoundDrawableColor(view, color);
    }

    /**
     * 根据 主题组  获取主题色的 颜色int
     *
     * @param groupValue
     * @return
     */
    @ColorInt
    public int getThemeGroupColorInt(@ThemeGroup.Group String groupValue) {
        // Looks up the group's hex string through MXThemeSkinPreferenceUtil, then parses it with
        // the white fallback for empty or wrong-length values.
        return parseColorStringToColorInt(getThemeGroupColor(groupValue));
    }

}
