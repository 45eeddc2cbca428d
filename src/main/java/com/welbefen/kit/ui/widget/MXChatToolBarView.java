/*
 * Horizontal chat toolbar with three buttons (at-me, star and delay), each opening its own
 * activity with a bottom-to-top start animation and showing a selected or normal icon. The icons'
 * starting state is read from ChatToolBarHelper when the view is built. Tapping at-me or star
 * first clears that stored flag, then resets the icon after 500 ms; delay leaves its flag and icon
 * alone. updateView lets callers switch an icon by type code.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.MXChatDelayActivity;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;

public class MXChatToolBarView extends LinearLayout {

    private ImageView imgAt;
    private ImageView imgVip;
    private ImageView imgDelay;

    private Context mContext;

    public MXChatToolBarView(Context context) {
        this(context, null);
    }

    public MXChatToolBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; initView must run before initStatus because initStatus uses the
     * image views that initView looks up.
     */
    public MXChatToolBarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        initStatus();
    }

    private void initStatus() {
        imgAt.setImageResource(ChatToolBarHelper.getInstance().getConversationAtMeStatus(mContext) ? R.drawable.mx_toobar_at_selected : R.drawable.mx_toobar_at_normal);
        imgVip.setImageResource(ChatToolBarHelper.getInstance().getConversationVipStatus(mContext) ? R.drawable.mx_toolbar_star_selected : R.drawable.mx_toolbar_star_normal);
        imgDelay.setImageResource(ChatToolBarHelper.getInstance().getDelayStatus(mContext) ? R.drawable.mx_toolbar_deal_selected : R.drawable.mx_toolbar_deal_normal);
    }

    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        Resources res = getResources();
        // The inflated layout gets width 0 and weight 1 so it fills the row, with its height taken
        // from the toolbar dimension.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.mx_chat_toolbar_layout, null), new LinearLayout.LayoutParams(0, (int) res.getDimension(R.dimen.mx_chat_toolbar_height), 1));
        imgAt = findViewById(R.id.img_at);
        imgVip = findViewById(R.id.img_vip);
        imgDelay = findViewById(R.id.img_delay);
        findViewById(R.id.rv_at).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the stored flag before opening the list means a toolbar built later
                // starts with the normal icon; the delayed reset updates this one after the
                // activity has started.
                ChatToolBarHelper.getInstance().saveConversationAtMeStatus(mContext, false);
                Intent intent = new Intent(mContext, MXChatAtActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgAt.setImageResource(R.drawable.mx_toobar_at_normal);
                    }
                }, 500);
            }
        });
        findViewById(R.id.rv_attention).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as at-me, using the star flag and icon.
                ChatToolBarHelper.getInstance().saveConversationVipStatus(mContext, false);
                Intent intent = new Intent(mContext, MXChatVIPActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgVip.setImageResource(R.drawable.mx_toolbar_star_normal);
                    }
                }, 500);
            }
        });
        findViewById(R.id.rv_delay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this neither clears the delay flag nor changes its
                // icon.
                Intent intent = new Intent(mContext, MXChatDelayActivity.class);
                intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Type 16 maps to at-me, 17 to star and 20 to delay; status true picks the selected icon, and
     * any other type code changes nothing.
     */
    public void updateView(int Type,boolean status){
        switch (Type){
            case 16:
                if(status){
                    imgAt.setImageResource(R.drawable.mx_toobar_at_selected);
                }else{
                    imgAt.setImageResource(R.drawable.mx_toobar_at_normal);
                }
                break;
            case 17:
                if(status){
                    imgVip.setImageResource(R.drawable.mx_toolbar_star_selected);
                }else{
                    imgVip.setImageResource(R.drawable.mx_toolbar_star_normal);
                }
                break;
            case 20:
                if(status){
                    imgDelay.setImageResource(R.drawable.mx_toolbar_deal_selected);
                }else{
                    imgDelay.setImageResource(R.drawable.mx_toolbar_deal_normal);
                }
                break;
        }
    }
}
