/*
 * Shows web content as a dialog-style popup when isPopUpFlag is set. setContentView wraps the
 * given view in a dialog layout with a close button and an outside area, using fixed dimensions on
 * tablets. A single tap on the content opens the same launch URL full-screen in MXWebActivity with
 * the popup flag false. onCreate wires a bottom-image toggle to scroll actions, installs the
 * engine's web manager, reads the intent and loads the URL, falling back to the intent's data
 * string. Back finishes the popup, and a load error in popup mode sets the container height to 60%
 * of the display height.
 */
package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.ActionScrollView;

public class MXPopUpWebActivity extends MXWebActivity {

    //返回按钮
    private ImageButton mBtnWebViewDialog;
    //H5内容容器(LinearLayout)
    private LinearLayout dialogWebviewContainer;
    //最外层容器布局(RelativeLayout)
    private RelativeLayout dialogWebContain;
    //弹窗外侧区域容器(FrameLayout)
    private FrameLayout dialogWebOutside;

    /**
     * Masks out the screen-size bits of screenLayout and compares them with
     * SCREENLAYOUT_SIZE_LARGE. Because the size constants rise from small to xlarge, both large
     * and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Passes on only the launch URL extra and sets MXKIT_WEB_IS_POPUP to false, so the new page
     * opens full-screen. The popup itself is not finished. Returning true tells the gesture
     * detector the tap was handled.
     */
    private boolean openPage(){
        Intent intent = new Intent(this,MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
        intent.putExtra("MXKIT_WEB_IS_POPUP", false);
        startActivity(intent);
        return true;
    }

    /**
     * Both views are looked up in onCreate. setBottomWhite must run after that or the listener is
     * set on null.
     */
    private ActionScrollView scrollView;
    private ImageView bottomWhite;

    /**
     * Scroll action types 10 and 12 show the bottom image, and -1 and 1 hide it. Any other type
     * leaves its visibility unchanged.
     */
    private void setBottomWhite(){
        scrollView.setOnScrollActionListener(new ActionScrollView.OnScrollActionListener() {
            @Override
            public void onScroll(int type, int value) {
                if (type == 10){
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (type == 12){
                    bottomWhite.setVisibility(View.VISIBLE);
                } else if (type == -1){
                    bottomWhite.setVisibility(View.GONE);
                } else if (type == 1){
                    bottomWhite.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups rely on the content view already being in place once super.onCreate
        // returns.
        scrollView = (ActionScrollView) findViewById(R.id.web_scroll_view);
        bottomWhite = (ImageView) findViewById(R.id.mx_web_bottom_white);
        setBottomWhite();
        // The web manager is replaced with the engine's instance and passed to setWebManager
        // before intent data is handled and listeners are set.
        webManager = MXUIEngine.getInstance().getWebManager();
        setWebManager(webManager);
        handleIntentData();
        // Extension parameters are processed only when url is non-null and non-empty after
        // handleIntentData.
        if (url != null && !"".equals(url)) {
            handleExtParams();
        }
        initWebListener();
        // If url is still null or empty, the intent's data string is used. It may itself be null
        // when the intent has no data URI.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getDataString();
        }
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole popup and returns true, so the inherited back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        // Only the popup layout has dialogWebviewContainer. Its layout params are cast to
        // FrameLayout.LayoutParams, so its parent in the dialog layout must be a FrameLayout. For
        // example, a 2000 px display gives a height of (int)(2000 * 0.6) = 1200.
        if (isPopUpFlag) {
            FrameLayout.LayoutParams layoutParamsContainer = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
            layoutParamsContainer.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
            dialogWebviewContainer.setLayoutParams(layoutParamsContainer);
        }
    }

    @Override
    public void setContentView(View view) {
        // Only the popup path is handled here. It builds the dialog layout, places the given view
        // inside it, then installs the dialog layout as the content.
        if (isPopUpFlag) {
            //页面样式：
            dialogWebContain = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_activity_web_dialog, null);
            mBtnWebViewDialog = (ImageButton) dialogWebContain.findViewById(R.id.mx_web_close);
            dialogWebviewContainer = (LinearLayout) dialogWebContain.findViewById(R.id.mx_webView_contain);
            dialogWebOutside = (FrameLayout) dialogWebContain.findViewById(R.id.fl_mx_activity_web_dialog_outside);
            // On large or xlarge screens the content width and the outer height come from fixed
            // tablet dimensions instead of the layout's own values.
            if (isTablet(this.getApplicationContext())) {
                //设置宽度
                FrameLayout.LayoutParams containLp = (FrameLayout.LayoutParams) dialogWebviewContainer.getLayoutParams();
                containLp.width = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_width);
                //设置高度
                RelativeLayout.LayoutParams outsideLp = (RelativeLayout.LayoutParams) dialogWebOutside.getLayoutParams();
                outsideLp.height = (int) getResources().getDimension(R.dimen.mx_tablet_pop_screen_height);
            }
            //设置webView
            LinearLayout.LayoutParams containerView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialogWebviewContainer.addView(view, containerView);
            // Only onSingleTapUp is overridden, so a single tap opens the full page and other
            // gestures keep the default listener behavior.
            final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return openPage();
                }
            });
            // The touch listener returns the detector's result, so only events the detector
            // reports as handled are consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            //监听点击关闭事件
            mBtnWebViewDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Hides the soft keyboard 200 ms after the content is set, posted on the main looper.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    KitCommonUtils.hideKeyboard(getApplication(), dialogWebContain);
                }
            }, 200);
            // The dialog layout, not the passed view, becomes the activity's content.
            super.setContentView(dialogWebContain);
        }
    }
}
