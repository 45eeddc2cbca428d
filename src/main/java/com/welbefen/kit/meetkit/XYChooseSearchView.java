/*
 * A horizontal search bar that inflates a layout with an input field, a search icon and a clear
 * icon, and can append a cancel text button. Its own text listener shows the clear icon only while
 * the field has text and forwards every callback to the optional watcher set through
 * setTextWatcher. The clear icon empties the field and then calls the clear listener; focusability
 * and hint come from XML attributes and can be changed later.
 */
package com.welbefen.kit.meetkit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.MXSearchView;
import com.welbefen.kit.ui.widget.skin.MXThemeTextCompoundDrawableTextView;

public class XYChooseSearchView extends LinearLayout {
    private final String TAG = MXSearchView.class.getSimpleName();
    private EditText searchEditText;
    private ImageView searchIcon;
    private ImageView removeIcon;
    private TextWatcher textWatcher;
    private View.OnClickListener clearListener;
    private View.OnClickListener cancelListener;

    public XYChooseSearchView(Context context) {
        this(context, null);
    }

    public XYChooseSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XYChooseSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Each call appends a new cancel view at the end of the row, so calling setShowCancel(true)
     * twice yields two buttons; clicks reach whatever cancelListener is set at click time, or
     * nothing if it is null.
     */
    private void addCancelButton() {
       MXThemeTextCompoundDrawableTextView cancel = new MXThemeTextCompoundDrawableTextView(getContext());
       cancel.setText("取消");
       cancel.setTextSize(17);
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
       // A 14 dp gap from the search box, converted to pixels for the current screen density.
       params.leftMargin = WindowUtils.dip2px(getContext(), 14);
       addView(cancel, params);
       cancel.setOnClickListener(v -> {
           if (cancelListener != null){
               cancelListener.onClick(v);
           }
       });
    }

    private void initView(@Nullable AttributeSet attrs) {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        Resources resources = getResources();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so its XML root layout params are dropped and the params
        // given to addView apply instead.
        View layout = layoutInflater.inflate(R.layout.xy_choose_search_layout, null);
        // Zero width with weight 1 makes the search box take all width left over after the
        // optional cancel button; height comes from the search bar dimension.
        addView(layout, new LayoutParams(0, (int) resources.getDimension(R.dimen.mx_search_bar_height),1));

        // These lookups run after addView because findViewById on this view finds only children
        // already attached to it.
        searchEditText = (EditText) findViewById(R.id.searchName);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (textWatcher != null)
                    textWatcher.afterTextChanged(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null)
                    textWatcher.beforeTextChanged(s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is decided from the new length, so any text change, including setText
                // calls, shows or hides the clear icon.
                removeIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (textWatcher != null)
                    textWatcher.onTextChanged(s, start, before, count);
            }
        });
        removeIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged above, so the external watcher sees
                // the clear before clearListener runs.
                searchEditText.setText("");
                removeIcon.setVisibility(View.GONE);
                if (clearListener != null)
                    clearListener.onClick(v);
            }
        });
        // With null attrs the defaults apply: focusable true and no hint.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.XYChooseSearchView);
        boolean focusAble = typedArray.getBoolean(R.styleable.XYChooseSearchView_MXEditTextFocus, true);
        final String beText = typedArray.getString(R.styleable.XYChooseSearchView_MXEditTextHint);
        typedArray.recycle();
        searchEditText.setFocusable(focusAble);
        searchEditText.setHint(beText);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public EditText getInputEditText() {
        return searchEditText;
    }

    public void setSearchIconVisible(boolean visible){
        if(visible){
            searchIcon.setVisibility(VISIBLE);
        } else {
            searchIcon.setVisibility(GONE);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setClearListener(View.OnClickListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setEditTextOnClickListener(OnClickListener clickListener) {
      // The field stops taking focus, so a tap goes to the click listener instead of starting text
      // input.
      searchEditText.setFocusable(false);
      searchEditText.setOnClickListener(clickListener);
    }

    public void setHint(CharSequence charSequence) {
        searchEditText.setHint(charSequence);
    }

    public void setHint(@StringRes int stringRes) {
        searchEditText.setHint(getContext().getResources().getString(stringRes));
    }

    /**
     * 设置键盘下拉框回车监听
     * @param onEditorActionListener 键盘下拉框回车监听器
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        searchEditText.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * 设置是否显示取消按钮
     * @param isShow 是否显示
     */
    public void setShowCancel(boolean isShow) {
        // False adds nothing and does not remove a button added earlier.
        if(isShow){
            addCancelButton();
        }
    }

    public void setTextContent(String itemText) {
        if(searchEditText != null) {
            searchEditText.setText(itemText);
            // Places the cursor after the new text; itemText must be non-null because its length
            // is read.
            searchEditText.setSelection(itemText.length());
        }
    }
}
