/*
 * Header for a mini-program page with two layouts: a lone exit icon, or a more button paired with
 * a close button, switched by setMenuVisible. The host supplies click callbacks, float support and
 * a menu flag through setters and getters. When showFloatPopMenu and isAppSupportFloat are both
 * true, exit and close go through doCloseAction instead of straight to their callbacks.
 * doCloseAction either opens a drop-down menu offering exit or floating, or calls the floating
 * callback, or calls the exit or close callback. OnPopMenuListener hears when that menu opens and
 * closes.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXSmallProgramHeader extends LinearLayout {
    private ImageView leftMore;
    private ImageView rightClose;
    private ImageView exitIcon;
    private View.OnClickListener mOnMore;
    private View.OnClickListener mOnClose;
    private View.OnClickListener mOnExit;
    private View.OnLongClickListener mOnCloseLongClick;
    private OnPopMenuListener onPopMenuListener;
    private View.OnClickListener showFloating;
    /**
     * Passed to doCloseAction to choose between the exit and close callbacks when no floating
     * callback is set.
     */
    private static final int KEY_EXIT = 1;
    private static final int KEY_CLOSE = 2;

    private MXWebCloseTopRightPopMenu rightPopMenu;
    /**
     * Only written to the exit log line.
     */
    private String appId;
    // 应用是否支持浮窗
    private boolean isAppSupportFloat;

    // 关闭时是否展示浮窗弹出菜单
    private boolean showFloatPopMenu;


    public interface OnPopMenuListener {
        void popMenu(boolean isVisible);
    }

    public MXSmallProgramHeader(Context context) {
        this(context, null);
    }

    public MXSmallProgramHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSmallProgramHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        init(context);
    }

    /**
     * Routes an exit or close press when the float menu is enabled; imgPop is the icon the
     * drop-down is anchored to.
     */
    private void doCloseAction(Context context, View mView, ImageView imgPop, final int key) {
        // 显示关闭二级菜单
        if (ResourceUtils.getBooleanByName(context, "mx_web_mini_programs_float_on")) {
            // Guarded so that a second tap while the menu is open does not show it again, yet the
            // listener is still told it is visible.
            if (!rightPopMenu.isShowing()) {
                rightPopMenu.showAsDropDown(imgPop);
            }
            if (onPopMenuListener != null) {
                onPopMenuListener.popMenu(true);
            }

        }
        // 关闭应用
        else {
            // A set floating callback takes priority over both exit and close here.
            if (showFloating != null) {
                showFloating.onClick(mView);
            } else {
                switch (key) {
                    case KEY_EXIT:
                        if (mOnExit != null) {
                            mOnExit.onClick(mView);
                        }
                        break;
                    case KEY_CLOSE:
                        if (mOnClose != null) {
                            mOnClose.onClick(mView);
                        }
                        break;
                }
            }
        }
    }


    private void init(final Context ctx) {

        View view = inflate(ctx, R.layout.mx_small_program_header, this);
        leftMore = view.findViewById(R.id.small_left_more);
        rightClose = view.findViewById(R.id.small_right_close);
        exitIcon = view.findViewById(R.id.small_exit_icon);

        // Starts in the single exit-icon layout until the host calls setMenuVisible(true).
        setMenuVisible(false);

        rightPopMenu = new MXWebCloseTopRightPopMenu(ctx);
        // Fires on every way the menu closes, including after an item tap, so the host always gets
        // popMenu(false).
        rightPopMenu.setOnDismissListener(() -> {
            if (onPopMenuListener != null) {
                onPopMenuListener.popMenu(false);
            }
        });
        rightPopMenu.setOnItemClickListener(new MXWebCloseTopRightPopMenu.OnItemClickListener() {
            @Override
            public void onExit(View v) {
                MXLog.i("mpd", "[MXSmallProgramHeader][onExit](MPD) 退出应用：" + appId);
                // setMenuVisible shows exactly one of exitIcon and rightClose, so at most one of
                // these two callbacks runs.
                if (exitIcon != null && exitIcon.getVisibility() == View.VISIBLE && mOnExit != null) {
                    mOnExit.onClick(v);
                }
                if (rightClose != null && rightClose.getVisibility() == View.VISIBLE && mOnClose != null) {
                    mOnClose.onClick(v);
                }
            }

            @Override
            public void onFloating(View v) {
                // A float list of 3 entries is treated as full: the user gets a toast and no
                // floating callback runs.
                if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 3) {
                    MXLog.i("mpd", "[MXSmallProgramHeader][onFloating](MPD) 浮窗应用数已达上限，请退出其他应用. " +
                            "size: " + MiniProgramsBallHelper.getInstance().getFloatListSize());
                    KitCommonUtils.showToast(ctx, ctx.getString(R.string.mx_web_float_max_count_limit), Toast.LENGTH_LONG);
                    return;
                }
                if (showFloating != null) {
                    showFloating.onClick(v);
                }
            }
        });


        exitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are needed; otherwise the press goes straight to the exit callback.
                if (showFloatPopMenu && isAppSupportFloat) {
                    doCloseAction(ctx, v, exitIcon, KEY_EXIT);
                } else {
                    if (mOnExit != null) {
                        mOnExit.onClick(v);
                    }
                }
            }
        });

        leftMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMore != null) {
                    mOnMore.onClick(v);
                }
            }
        });

        rightClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showFloatPopMenu && isAppSupportFloat) {
                    doCloseAction(ctx, v, rightClose, KEY_CLOSE);
                } else {
                    if (mOnClose != null) {
                        mOnClose.onClick(v);
                    }
                }
            }
        });
        rightClose.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCloseLongClick != null) {
                    return mOnCloseLongClick.onLongClick(v);
                }
                // Returning false leaves the long press unconsumed, so the normal click still runs
                // on release.
                return false;
            }
        });

    }

    /**
     * 设置此控件的可见度
     *
     * @param isVisible    true-显示控件
     * @param isShowWhiteX true-显示白色X
     */
    public void setSelfVisible(boolean isVisible, boolean isShowWhiteX) {
        // GONE rather than INVISIBLE, so a hidden header takes up no space; the second flag swaps
        // all three icons to their on-white drawables.
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
        exitIcon.setImageResource(isShowWhiteX ? R.drawable.mx_app_loading_close_on_white_selector : R.drawable.mx_app_loading_close_selector);
        leftMore.setImageResource(isShowWhiteX ? R.drawable.mx_small_program_menu_on_white_selector : R.drawable.mx_small_program_menu_selector);
        rightClose.setImageResource(isShowWhiteX ? R.drawable.mx_small_program_close_on_white_selector : R.drawable.mx_small_program_close_selector);
    }

    public void setMenuVisible(boolean isVisible) {
        if (isVisible) {
            // Exit and the more/close pair are never shown together. In this branch exitIcon's
            // enabled state is left as it was.
            exitIcon.setVisibility(GONE);
            leftMore.setVisibility(VISIBLE);
            rightClose.setVisibility(VISIBLE);
            leftMore.setEnabled(true);
            rightClose.setEnabled(true);
        } else {
            exitIcon.setVisibility(VISIBLE);
            exitIcon.setEnabled(true);
            leftMore.setVisibility(GONE);
            rightClose.setVisibility(GONE);
        }
    }

    public void setMenuEnable(boolean leftEnable, boolean rightEnable) {
        // Affects only the pair; exitIcon is re-enabled only by setMenuVisible(false).
        leftMore.setEnabled(leftEnable);
        rightClose.setEnabled(rightEnable);
    }

    public void setOnMore(OnClickListener onMore) {
        mOnMore = onMore;
    }

    public void setOnClose(OnClickListener onClose) {
        mOnClose = onClose;
    }

    public void setOnExit(OnClickListener onExit) {
        mOnExit = onExit;
    }

    public void setOnPopMenuListener(OnPopMenuListener onPopMenuListener) {
        this.onPopMenuListener = onPopMenuListener;
    }

    public void setOnCloseLongClick(View.OnLongClickListener onLongClick) {
        mOnCloseLongClick = onLongClick;
    }

    public boolean isAppSupportFloat() {
        return isAppSupportFloat;
    }

    public void setAppSupportFloat(boolean isAppSupportFloat) {
        this.isAppSupportFloat = isAppSupportFloat;
    }

    public boolean isShowFloatPopMenu() {
        return showFloatPopMenu;
    }

    public void setShowFloatPopMenu(boolean showFloatPopMenu) {
        this.showFloatPopMenu = showFloatPopMenu;
    }

    public void setShowFloating(View.OnClickListener showFloating) {
        this.showFloating = showFloating;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
