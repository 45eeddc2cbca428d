/*
 * Provides a bottom sheet whose content is a vertical container, plus a builder for the text rows
 * that subclasses stack into it. onCreate inflates the container layout and keeps its group in
 * mRootView. addView, addTextView and addCancelTextView all append to that group, so they work
 * only after super.onCreate has run. makeTextView gives the common row style: one centered,
 * ellipsized line with the list item selector and item padding. TextViewBuilder lets a caller vary
 * that style before build creates an MXVariableTextView.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class ContentVerticalBaseBottomDialog extends MXBaseBottomDialog {


    private ViewGroup mRootView;
    /**
     * Held for subclasses; this class only stores it.
     */
    @Nullable
    protected OnClickEventListener mOnClickEventListener;

    public ContentVerticalBaseBottomDialog(@NonNull Context context) {
        super(context);
    }

    public void addTextView(@StringRes int textRes, @ColorInt int color, View.OnClickListener listener) {
        addTextView(getContext().getResources().getString(textRes), color, listener);
    }

    public void addTextView(String text, @ColorInt int color, View.OnClickListener listener) {
        TextView textView = makeTextView();
        textView.setText(text);
        // Zero means no color was chosen and is replaced by opaque black, so fully transparent
        // black cannot be requested through this method.
        if (color == 0) {
            color = 0xFF000000;
        }
        textView.setTextColor(color);
        textView.setOnClickListener(listener);
        addView(textView);
    }

    public void addCancelTextView() {
        // Passing 0 as the color gives the default black text.
        addTextView(getContext().getResources().getString(R.string.cancel), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void addView(View view) {
        // mRootView is assigned in onCreate, so calling this any earlier hits a null container.
        mRootView.addView(view);
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public TextView makeTextView() {
        // The float dimension is cast to int, which drops any fraction of a pixel.
        int padding = (int) getContext().getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding);
        // No text is set here, and the color stays the builder's default black unless the caller
        // changes it on the returned view.
        TextView textView = new TextViewBuilder(getContext()).setMaxLines(1).setGravity(Gravity.CENTER).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setEllipsize(TextUtils.TruncateAt.END).setBackgroundResource(R.drawable.mx_list_item_selector).setPadding(padding).build();
        return textView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_popup_window_container);
        mRootView = (ViewGroup) findViewById(R.id.ll_container);
    }

    public void setOnClickEventListener(@Nullable OnClickEventListener mOnClickEventListener) {
        this.mOnClickEventListener = mOnClickEventListener;
    }

    public static class TextViewBuilder {
        private Context mContext;
        @DrawableRes
        private int mBackgroundResource;
        private int mLeftPadding;
        private int mTopPadding;
        private int mRightPadding;
        private int mBottomPadding;
        private float mTextSize;
        /**
         * 16 is read in the default dip unit unless the unit is changed.
         */
        private static int DEFAULT_TEXT_SIZE = 16;

        public TextViewBuilder(Context context) {
            mContext = context;
            // Defaults are 16 dip text, black, centered. Padding, background, max lines, layout
            // params, listener and text stay unset until their setters run.
            mTextSize = DEFAULT_TEXT_SIZE;
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_DIP;
            mTextColor = Color.BLACK;
            mGravity = Gravity.CENTER;
        }

        @ColorInt
        private int mTextColor;
        private int mGravity;
        private TextUtils.TruncateAt where;
        private int maxLines = 0;
        private ViewGroup.LayoutParams mLayoutParams;
        private View.OnClickListener mOnClickListener;
        private String mText;
        private int mTypedValueUnit = TypedValue.COMPLEX_UNIT_DIP;

        public TextViewBuilder setTextSize(@DimenRes int dpSizeId) {
            // getDimension has already converted the dimen to pixels, so the unit must switch to
            // PX. For example, a 16dp dimen at density 2 gives 32, which is drawn as 32 px rather
            // than 32 dp. A later setTypedValueUnit call would override this unit.
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_PX;
            mTextSize = mContext.getResources().getDimension(dpSizeId);
            return this;
        }

        /**
         * Keeps the current unit, so after the resource overload has run, this value is read as
         * pixels.
         */
        public TextViewBuilder setTextSize(float textSize) {
            mTextSize = textSize;
            return this;
        }


        public TextViewBuilder setTypedValueUnit(int typedValueUnit) {
            mTypedValueUnit = typedValueUnit;
            return this;
        }

        public TextViewBuilder setTextColorRes(@ColorRes int textColorId) {
            mTextColor = ContextCompat.getColor(mContext, textColorId);
            return this;
        }

        public TextViewBuilder setTextColorInt(@ColorInt int textColor) {
            mTextColor = textColor;
            return this;
        }

        public TextViewBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * Sets all four sides to the same value, in pixels as View.setPadding expects.
         */
        public TextViewBuilder setPadding(int padding) {
            this.mLeftPadding = padding;
            this.mTopPadding = padding;
            this.mRightPadding = padding;
            this.mBottomPadding = padding;
            return this;
        }

        public TextViewBuilder setPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
            this.mLeftPadding = leftPadding;
            this.mTopPadding = topPadding;
            this.mRightPadding = rightPadding;
            this.mBottomPadding = bottomPadding;
            return this;
        }

        public TextViewBuilder setBackgroundResource(@DrawableRes int backgroundResId) {
            mBackgroundResource = backgroundResId;
            return this;
        }

        public TextViewBuilder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            mLayoutParams = layoutParams;
            return this;
        }

        public TextViewBuilder setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public TextViewBuilder setText(@StringRes int textId) {
            mText = mContext.getResources().getString(textId);
            return this;
        }

        public TextViewBuilder setText(String text) {
            mText = text;
            return this;
        }

        public TextViewBuilder setEllipsize(TextUtils.TruncateAt where) {
            this.where = where;
            return this;
        }

        public TextViewBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public TextView build() {
            MXVariableTextView textView = new MXVariableTextView(mContext, mTypedValueUnit, mTextSize);
            textView.setTextColor(mTextColor);
            textView.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            textView.setGravity(mGravity);
            // A value of 0 leaves the view's default background in place.
            if (mBackgroundResource != 0) {
                textView.setBackgroundResource(mBackgroundResource);
            }
            if (where != null) {
                textView.setEllipsize(where);
            }

            // A value of 0 or less skips setMaxLines, so this builder sets no line limit.
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
            }
            if (mLayoutParams != null) {
                textView.setLayoutParams(mLayoutParams);
            }
            if (mOnClickListener != null) {
                textView.setOnClickListener(mOnClickListener);
            }

            // When setText was never called, a null mText is passed through to the view.
            textView.setText(mText);
            return textView;

        }
    }


}
