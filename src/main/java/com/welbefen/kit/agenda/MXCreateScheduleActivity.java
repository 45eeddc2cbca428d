/*
 * Creates a schedule entry from text typed into, or prefilled in, the schedule edit view. The view
 * reports a JSON payload that is parsed into AddScheduleData and copied into a BacklogData with a
 * creation time in seconds, the text and an optional yyyy-MM-dd date. That BacklogData is
 * submitted through BacklogCreator; on success a toast is shown and the screen closes. Every close
 * request waits for the soft keyboard: while it is showing, the request only hides it and sets
 * pendingFinish. The keyboard observer then finishes the activity once it reports the keyboard
 * hidden.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.AddScheduleData;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.KeyboardUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ActivityResourceHolder;
import unnamed.BacklogCreator;
import unnamed.BacklogData;
import unnamed.NoteLoadListener;

public class MXCreateScheduleActivity extends BaseActivity {

    /**
     * Attached only when the text is non-empty. Otherwise getStringExtra yields null, and that
     * null is what onCreate passes to setScheduleTextMessage.
     */
    private static final String EXTRA_CONVERSATION_TEXT = "CONVERSATION_TEXT_MESSAGE_KEY";
    private ActivityCreateScheduleLayoutBinding    binding;
    private ActivityResourceHolder keyboardPopup;
    private boolean                             pendingFinish    = false;
    /**
     * Mirrors the last keyboard callback. It is false until the first one arrives, so a close
     * requested before then finishes at once.
     */
    private boolean                             keyboardShowing  = false;
    /**
     * Start of the debounce window; 0 means the first submission is always accepted.
     */
    private long                                lastSubmitTime   = 0L;

    @SuppressLint("ClickableViewAccessibility")
    private void  setupListeners() {
        binding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                // Only ACTION_UP closes, using the same keyboard-first rule as the back button.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (keyboardShowing) {
                        pendingFinish = true;
                        KeyboardUtils.hideSoftInputFromView(v);
                    } else {
                        finish();
                    }
                }
                return false;
            }
        });
        binding.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardShowing) {
                    pendingFinish = true;
                    KeyboardUtils.hideSoftInputFromView(v);
                } else {
                    finish();
                }
            }
        });
        binding.editScheduleContent.setOnCreateScheduleListener(new ScheduleCreateListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onCreateSchedule(String scheduleJson) {

                // Debounce: submissions within 1000 ms of the last accepted one are dropped, and
                // only accepted ones move the window. If one is accepted at 5000 ms, a call at
                // 5800 or at 6000 is ignored, and one at 6001 is accepted.
                if (System.currentTimeMillis() - lastSubmitTime <= 1000)return;
                lastSubmitTime = System.currentTimeMillis();
                AddScheduleData addScheduleData = JSON.parseObject(scheduleJson,AddScheduleData.class);
                AddScheduleData.ScheduleContent scheduleContent = addScheduleData.getValue();

                BacklogData backlogData = new BacklogData();
                // Stored in whole seconds: 12345678 ms becomes 12345.
                backlogData.setCreatedAt(System.currentTimeMillis()/1000);
                backlogData.setText(scheduleContent.getText());

                // A date of 0 is treated as no date, and the backlog is sent without one.
                if (scheduleContent.getDate() != 0)
                {
                    backlogData.setDate(formatDate(scheduleContent.getDate(),new SimpleDateFormat("yyyy-MM-dd")));
                }
                backlogData.toString();
                BacklogCreator.addBacklog(backlogData, new ServiceCallback(MXCreateScheduleActivity.this, false, null, null){
                    @Override
                    public void success(Object arg0) {
                        // Only success is overridden here. It runs the same keyboard-first close,
                        // and the toast is shown even while that close waits for the keyboard.
                        if (keyboardShowing) {
                            pendingFinish = true;
                            KeyboardUtils.hideSoftInputFromView(binding.editScheduleContent);
                        } else {
                            MXCreateScheduleActivity.this.finish();
                        }
                        String ss = context.getResources().getString(R.string.mx_create_schedule_success);
                        KitCommonUtils.showToast(context,ss,Toast.LENGTH_SHORT);
                    }
                });

            }
        });

    }

    //监听键盘显隐，键盘收起后再关闭页面
    private void setupKeyboardPopup(){
        // The listener records each keyboard change and completes a close that was deferred while
        // the keyboard was up.
        keyboardPopup = new ActivityResourceHolder.Builder(this).observeKeyboard().setOnKeyboardChangeListener(new NoteLoadListener.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(boolean showing) {
                keyboardShowing = showing;
                if (!showing && pendingFinish) {
                    finish();
                }
            }
        }).build();
    }

    public static void start(Activity context, String extra) {
        Intent intent = new Intent(context, MXCreateScheduleActivity.class);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra(EXTRA_CONVERSATION_TEXT, extra);
        }
        context.startActivity(intent);

    }


    /**
     * Interprets date as epoch milliseconds. With yyyy-MM-dd the time of day is dropped, using the
     * format's default time zone.
     */
    public String formatDate(long date, @NonNull DateFormat dateFormat) {
        Date rDate = new Date(date);  // 确保是毫秒钟

        return dateFormat.format(rDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setScheduleTextMessage and setupListeners, which both
        // reach views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_schedule_layout);
        binding.editScheduleContent.setScheduleTextMessage(getIntent().getStringExtra(EXTRA_CONVERSATION_TEXT));
        setupListeners();
        setupKeyboardPopup();


    }

    @Override
    protected void onDestroy() {
        if (keyboardPopup != null) {
            // Releases the observer built in setupKeyboardPopup; the null check covers a destroy
            // that happens before it was built.
            keyboardPopup.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.translucentLayout.requestLayout();
    }
}
