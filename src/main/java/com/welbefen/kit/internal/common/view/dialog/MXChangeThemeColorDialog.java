/*
 * Theme colour picker that lays out two rows of round swatches, five per row, with a check mark
 * over the swatch matching the current colour. onCreate inflates the layout and then runs
 * initView, initData and initEvent in that order, so views exist before swatches are built and
 * listeners are attached. Tapping a swatch stores its colour string in mCurrentThemeColor, moves
 * the check mark and enables the confirm button. Confirm passes that string to the yes listener
 * and dismisses. Back and outside taps are disabled, so only the two buttons close it.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ThemeUtils;

public class MXChangeThemeColorDialog extends Dialog {
    private TextView yes;
    private TextView no;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private String yesStr;
    private String noStr;
    private LinearLayout themeColorLayout01;
    private LinearLayout themeColorLayout02;

    /**
     * Paired with colors2: initData indexes both arrays with the same i, bounded by
     * colors1.length, so colors2 needs at least as many entries.
     */
    private int[] colors1 = {R.color.theme_color01,R.color.theme_color02,R.color.theme_color03,R.color.theme_color04,R.color.theme_color05};
    private int[] colors2 = {R.color.theme_color06,R.color.theme_color07,R.color.theme_color08,R.color.theme_color09,R.color.theme_color10};
    /**
     * Passed straight into the layout params, so this size is in pixels, not dp.
     */
    private final int CIRCLR_WIDTH = 100;
    /**
     * Becomes true once a swatch is tapped or matches the starting colour, and decides whether
     * confirm is enabled.
     */
    private boolean hasChooseItem = false;
    /**
     * Holds the colour string from ThemeUtils.colorToHexString for the chosen swatch, or the
     * constructor's value until a tap. It is handed to onYesClick.
     */
    private String mCurrentThemeColor;

    public MXChangeThemeColorDialog(Context context, String currentThemeColor) {
        super(context, R.style.mx_common_dialog);
        mCurrentThemeColor = currentThemeColor;
        setCancelable(false);//设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mxchange_theme_color);
        setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog

        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);
        themeColorLayout01 = (LinearLayout) findViewById(R.id.theme_color_layout01);
        themeColorLayout02 = (LinearLayout) findViewById(R.id.theme_color_layout02);
        // Clearing existing children ensures child index i in each row matches array index i,
        // which refreshView relies on.
        if(themeColorLayout01 != null){
            themeColorLayout01.removeAllViews();
        }
        if(themeColorLayout02 != null){
            themeColorLayout02.removeAllViews();
        }
    }

    /**
     * 初始化数据，若没有设置，则显示默认值
     */
    private void initData() {
        // Reset before the swatches are built; dynamicAddView sets it back to true if a swatch
        // matches the starting colour.
        hasChooseItem = false;
        if (!TextUtils.isEmpty(yesStr)) {
            yes.setText(yesStr);
        }
        if (!TextUtils.isEmpty(noStr)) {
            no.setText(noStr);
        }

        // Each pass adds swatch i to both rows, so child i of row one is colors1[i] and child i of
        // row two is colors2[i].
        for(int i = 0 ; i < colors1.length ; i++){
            int colorsId01 = colors1[i];
            dynamicAddView(themeColorLayout01,colorsId01);
            int colorsId02 = colors2[i];
            dynamicAddView(themeColorLayout02,colorsId02);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    // If no swatch was tapped, this passes the colour originally given to the
                    // constructor.
                    yesOnclickListener.onYesClick(mCurrentThemeColor);
                }
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
                dismiss();
            }
        });
    }

    /**
     * 设置确定按钮和取消被点击的接口
     */
    public void setYesOnclickListener(String yesStr, onYesOnclickListener onYesOnclickListener) {
        // A null label keeps the earlier or layout text. Labels are applied in initData, so set
        // them before the dialog is first shown.
        if (yesStr != null) {
            this.yesStr = yesStr;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public void setNoOnclickListener(String noStr, onNoOnclickListener onNoOnclickListener) {
        if (noStr != null) {
            this.noStr = noStr;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick(String selectedColor);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
    /**
     * Confirm is enabled and black only while a colour is chosen; otherwise it is disabled and
     * grey.
     */
    private void  updateYesBtn(){
        if(hasChooseItem){
            yes.setEnabled(true);
            yes.setTextColor(getContext().getResources().getColor(R.color.mx_black));
        }else{
            yes.setEnabled(false);
            yes.setTextColor(getContext().getResources().getColor(R.color.gray_90));
        }
    }
    /**
     * Builds one swatch cell: a RelativeLayout holding the coloured circle as child 0 and the
     * check mark as child 1, the order refreshView depends on.
     */
    private void dynamicAddView(LinearLayout layout, int colorsId){
        final String selectedColor = ThemeUtils.colorToHexString(getContext(), colorsId);//当前图标的字符串颜色
        //内布局
        RelativeLayout innerLayout = new RelativeLayout(getContext());
        // Zero width with weight 1 makes the five cells in a row share its width equally.
        LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        innerLayout.setLayoutParams(innerLayoutParams);
        //按钮
        View view01 = new View(getContext());
        RelativeLayout.LayoutParams view01Params = new RelativeLayout.LayoutParams(CIRCLR_WIDTH, CIRCLR_WIDTH );
        view01Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view01.setBackground(ThemeUtils.changeCircleShapeDrawableColor(getContext(), R.drawable.mx_common_circle_shape, colorsId));
        view01.setLayoutParams(view01Params);
        view01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChooseItem = true;
                mCurrentThemeColor = selectedColor;
                refreshView(mCurrentThemeColor);
                updateYesBtn();
            }
        });
        innerLayout.addView(view01);
        //勾
        ImageView imageView01 = new ImageView(getContext());
        imageView01.setBackgroundResource(R.drawable.mx_icon_color_seleced);
        // The match ignores letter case, so strings differing only in upper versus lower case
        // still count. An empty or null starting colour hides every check.
        if(!TextUtils.isEmpty(mCurrentThemeColor) && TextUtils.equals(mCurrentThemeColor.toLowerCase(), selectedColor.toLowerCase())){
            hasChooseItem = true;
            imageView01.setVisibility(View.VISIBLE);
        }else {
            imageView01.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams imageView01Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageView01Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView01.setLayoutParams(imageView01Params);
        innerLayout.addView(imageView01);

        layout.addView(innerLayout);
        // Runs after each swatch is added. The last call leaves confirm disabled unless some
        // swatch matched the starting colour.
        updateYesBtn();
    }
    /**
     * Shows the check mark only in cells whose colour string equals currentColor exactly. The
     * argument always comes from colorToHexString, so it has the same format as the strings
     * compared here.
     */
    private void refreshView(String  currentColor){
        for(int i = 0 ; i < colors1.length ; i++){
            String color =  ThemeUtils.colorToHexString(getContext(),colors1[i]);
            if(currentColor.equals(color)){
                RelativeLayout innerLayout = (RelativeLayout) themeColorLayout01.getChildAt(i);
                innerLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }else {
                RelativeLayout innerLayout = (RelativeLayout) themeColorLayout01.getChildAt(i);
                innerLayout.getChildAt(1).setVisibility(View.GONE);
            }
        }
        for(int i = 0 ; i < colors2.length ; i++){
            String color =  ThemeUtils.colorToHexString(getContext(),colors2[i]);
            if(currentColor.equals(color)){
                RelativeLayout innerLayout = (RelativeLayout) themeColorLayout02.getChildAt(i);
                innerLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }else {
                RelativeLayout innerLayout = (RelativeLayout) themeColorLayout02.getChildAt(i);
                innerLayout.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }
}
