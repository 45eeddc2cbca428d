/*
 * Hosts MXEditScheduleView on a translucent screen and returns its result to the caller. The
 * starting day comes from the EXTRA_DATE_PARAM long extra. The created schedule JSON, or a
 * serialized empty EditScheduleData from the edit button, goes back under EXTRA_SCHEDULE_RESULT.
 * Closing takes two steps while the soft keyboard is up: closeRequested is set and the keyboard is
 * hidden, and finish() runs only when the keyboard watcher reports it hidden.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBinding;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.EditScheduleData;
import com.welbefen.kit.utils.KeyboardUtils;

import unnamed.ActivityResourceHolder;
import unnamed.NoteLoadListener;
import io.reactivex.functions.Consumer;
import unnamed.ViewClickObservable;

/**
 * 创建日程界面
 */
public class MXWebCreateScheduleActivity extends BaseActivity {

    /**
     * 日程时间戳
     */
    public static final String EXTRA_DATE_PARAM = "DATE_PARAM_KEY";
    /**
     * 日程结果数据
     */
    public static final String EXTRA_SCHEDULE_RESULT = "SCHEDULE_RESULT_DATA";

    private ActivityWebCreateScheduleLayoutBinding binding;
    /**
     * Updated only by the keyboard watcher and false until its first report, so an early close
     * finishes at once.
     */
    private boolean keyboardShown = false;
    /**
     * Once set, the next report of a hidden keyboard finishes the activity.
     */
    private boolean closeRequested = false;
    private ActivityResourceHolder keyboardWatcher;

    /**
     * Defers finish() to the keyboard watcher while the keyboard is up, and finishes at once
     * otherwise.
     */
    private void handleClose(final View view) {
        if (keyboardShown) {
            closeRequested = true;
            KeyboardUtils.hideSoftInputFromView(view);
        } else {
            finish();
        }
    }

    /**
     * Returns 0 when there is no intent or no extra, which the editor treats as no date.
     */
    private long getDateParam() {
        long dataParam = 0;
        Intent intent = getIntent();
        if (intent != null) {
            dataParam = intent.getLongExtra(EXTRA_DATE_PARAM, 0);
        }
        return dataParam;
    }

    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    private void bindListeners() {
        // A touch on the translucent area closes the screen on ACTION_UP, following the same
        // keyboard rule as handleClose.
        binding.translucentLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Stops the parent from taking over the gesture.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        view.performClick();
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (keyboardShown) {
                                closeRequested = true;
                                KeyboardUtils.hideSoftInputFromView(view);
                            } else {
                                finish();
                            }
                        }
                        // Returning false leaves the event unconsumed.
                        return false;
                    }
                });
        ViewClickObservable.clicks(binding.ibClose)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleClose(binding.ibClose);
                    }
                });
        ViewClickObservable.clicks(binding.ibEdit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Sends an empty EditScheduleData with RESULT_CANCELED before closing.
                        final EditScheduleData scheduleData = new EditScheduleData();
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_SCHEDULE_RESULT, JSON.toJSONString(scheduleData));
                        setResult(RESULT_CANCELED, intent);
                        handleClose(binding.ibEdit);
                    }
                });
        binding.editScheduleContent.setOnCreateScheduleListener(new ScheduleCreateListener() {
            @Override
            public void onCreateSchedule(String scheduleData) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SCHEDULE_RESULT, scheduleData);
                // The create and edit paths both use RESULT_CANCELED, so the caller tells them
                // apart by the extra's content, not by the result code.
                setResult(RESULT_CANCELED, intent);
                handleClose(binding.editScheduleContent);
            }
        });
    }

    /**
     * Keeps keyboardShown current and completes a deferred close when the keyboard goes away.
     */
    private void setupKeyboardWatcher() {
        keyboardWatcher = new ActivityResourceHolder.Builder(this)
                .prepare()
                .setListener(new NoteLoadListener.Callback() {
                    @Override
                    public void onVisibilityChanged(boolean show) {
                        keyboardShown = show;
                        if (!show && closeRequested) {
                            finish();
                        }
                    }
                })
                .build();
    }

    private void initData() {
        long dateParam = getDateParam();
        // A missing extra gives 0 and an empty date chip.
        binding.editScheduleContent.setScheduleDate(dateParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the listeners and the date are attached.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_create_schedule_layout);
        bindListeners();
        initData();
        setupKeyboardWatcher();
    }

    @Override
    protected void onDestroy() {
        if (keyboardWatcher != null) {
            // Releases the watcher built in onCreate.
            keyboardWatcher.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.translucentLayout.requestLayout();
    }
}
