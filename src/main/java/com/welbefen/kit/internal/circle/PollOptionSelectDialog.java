/*
 * Dialog that lists poll options as tappable text rows, separated by thin dividers, inside a
 * scroll view, and reports the tapped option to a listener. The constructors only store their
 * arguments. onCreate builds the rows and then binds the clicks, and the clicks can only be bound
 * after the rows exist. The dialog does not dismiss itself; the listener receives the dialog so it
 * can close it. The sizes are static fields shared by all instances.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class PollOptionSelectDialog extends Dialog {
    /**
     * 选项列表最大高度
     */
    private static int maxListHeight = 500;

    /**
     * 选项高度
     */
    private static int optionHeight = 100;

    /**
     * 选项之间分隔线的高度
     */
    private static int dividerHeight = 2;

    /**
     * 选项文本大小
     */
    private static int optionTextSize = 20;

    /**
     * 选项左边的padding距离
     */
    private static int optionPaddingLeft = 40;

    /**
     * 在dialog可以完全显示的选项数
     */
    private static int maxVisibleOptions = 5;

    /**
     * 分隔线颜色
     */
    private static String dividerColor = "#e6e6e6";


    /**
     * 用于更新列表内容
     */
    private LinearLayout optionContainer;

    private String title;
    /**
     * Must be non-null; its size and items are read in buildContent.
     */
    private List<String> options;
    /**
     * Called on every option tap without a null check, so it must be non-null.
     */
    private OptionSelectListener listener;

    private Context context;

    /**
     * Receives the dialog itself, so the caller decides whether and when to dismiss it.
     */
    public interface OptionSelectListener {
        public void onOptionSelected(PollOptionSelectDialog dlg, String option);
    }

    public PollOptionSelectDialog(Context context, String title, List<String> options,
                                  OptionSelectListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.options = options;
        this.listener = listener;
    }

    public PollOptionSelectDialog(Context context, int themeResId, String title, List<String> options,
                                  OptionSelectListener listener) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.options = options;
        this.listener = listener;
    }

    protected PollOptionSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                     String title, List<String> options, OptionSelectListener listener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.title = title;
        this.options = options;
        this.listener = listener;
    }

    private void buildContent() {
        // findViewById below works only after this layout is set.
        setContentView(R.layout.mx_circle_new_poll_select_num);
        setTitle(this.title);

        ScrollView scrollView = (ScrollView) findViewById(R.id.mx_dialog_options);
        // A ScrollView may hold only one direct child, so any existing child is cleared before
        // optionContainer is added as that child.
        scrollView.removeAllViews();

        optionContainer = new LinearLayout(this.context);
        optionContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(optionContainer);


        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        // Each row takes 100 + 2 = 102 px. Six options would need 612 px, so the list is fixed at
        // 500 px and scrolls. With five or fewer options, the layout's own height is kept.
        if(options.size()> maxVisibleOptions){
            params.height= maxListHeight;
            scrollView.setLayoutParams(params);
       }
        TextView optionView;
        View divider;





        // Each option adds two children, its row and then a divider, so n options give 2n
        // children; the last option is also followed by a divider.
        for(String option : this.options) {
            optionView = new MXVariableTextView(this.context);
            divider = new View(this.context);

            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight));
            divider.setBackgroundColor(Color.parseColor(dividerColor));


            optionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                optionHeight));
            // The tag carries the option text back to the click handler and marks rows apart from
            // dividers, which have no tag.
            optionView.setTag(option);
            optionView.setGravity(Gravity.CENTER_VERTICAL);
            optionView.setText(option);
            // The int overload of setTextSize takes scaled pixels (sp), while the heights and
            // padding here are raw pixels.
            optionView.setTextSize(optionTextSize);
            optionView.setPadding(optionPaddingLeft, 0, 0, 0);

            optionContainer.addView(optionView);

            optionContainer.addView(divider);
        }
    }

    private void bindClickListeners() {
        View childView = null;
        // The count includes the dividers; they get a listener too, but their null tag makes a
        // click on them do nothing.
        int childrenCount = optionContainer.getChildCount();

        for(int i = 0; i < childrenCount; i++) {
            childView = optionContainer.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String option = (String)v.getTag();
                    if(option != null) {
                        listener.onOptionSelected(PollOptionSelectDialog.this, option);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before bindClickListeners, which reads the optionContainer created here.
        buildContent();
        bindClickListeners();
    }
}
