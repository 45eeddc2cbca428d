/*
 * Lets the user pick one working state from a server-supplied list, set its end time, edit its
 * auto reply and save it. The list is shown in two columns whose layout managers refuse vertical
 * scrolling. initData fetches the list, and distributeItems deals the entries alternately into
 * leftItems and rightItems and snapshots the active entry in originalBean. Tap listeners clear the
 * other column's selection id, so a tap leaves one row selected. Auto-reply edits round-trip
 * through MXWorkingStateAutoReplyActivity and come back in onActivityResult. saveWorkingState
 * calls the service only when the chosen row differs from the snapshot.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.WorkingStateManager;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.wheel.DateWheelPicker;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ItemChildClickListener;
import unnamed.ItemClickListener;
import unnamed.WorkingStateAdapter;

public class MXWorkingStateActivity extends BaseActivity {
    /**
     * Request code for auto-reply edits from both columns; onActivityResult tells the columns
     * apart by selected id, not by code.
     */
    private final int requestCodeEdit = 1001;
    private final int requestCodeAlt = 1002;
    /**
     * Backing rows for the two adapters; the code below mutates these lists and then notifies the
     * adapter that was built over them.
     */
    private List<MXWorkingStateBean> leftItems = new ArrayList<MXWorkingStateBean>();
    private List<MXWorkingStateBean> rightItems = new ArrayList<MXWorkingStateBean>();
    private WorkingStateAdapter leftAdapter;
    private WorkingStateAdapter rightAdapter;
    private Button saveButton;
    /**
     * Copy of the working state that was active when the list loaded; stays null until
     * distributeItems meets an active entry.
     */
    private MXWorkingStateBean originalBean;

    private void setupRecyclerViews() {
        // left
        RecyclerView lv = (RecyclerView) findViewById(R.id.rvLeft);
        // Each column's layout manager reports that it cannot scroll vertically.
        LinearLayoutManager llmLeft = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The column starts empty; rows arrive only through distributeItems after the server call
        // succeeds.
        if (leftItems != null) {
            leftItems.clear();
        }

        lv.setAdapter(leftAdapter = new WorkingStateAdapter(leftItems));
        lv.setLayoutManager(llmLeft);
        leftAdapter.addChildClickViewIds(R.id.llTime, R.id.llContent);
        leftAdapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int i) {
                // Tapping the row that is already selected does nothing; otherwise the right
                // column's highlight is cleared and this row is selected.
                MXWorkingStateBean bean = leftAdapter.getItem(i);
                String id = bean.getId();
                if (leftAdapter != null && TextUtils.equals(leftAdapter.getSelectedId(), id)) {
                    return;
                } else {
                    if (rightAdapter != null && rightAdapter.getSelectedPosition() >= 0) {
                        // The old right row is notified before its id is cleared;
                        // notifyItemChanged only schedules a rebind, which runs after the id is
                        // already empty.
                        rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                        rightAdapter.setSelectedId("");
                    }
                    if (leftAdapter != null) {
                        // After the new id is set, the position the adapter now reports as
                        // selected is redrawn, and so is the tapped row i.
                        leftAdapter.setSelectedId(id);
                        if (leftAdapter.getSelectedPosition() >= 0) {
                            leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                        }
                        leftAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
        leftAdapter.setOnItemChildClickListener(new ItemChildClickListener() {

            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                int viewId = view.getId();
                if (viewId == R.id.llTime) {//time
                    DateWheelPicker.showDateMinutePicker(MXWorkingStateActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker hands the chosen time back as a string tag on the clicked
                            // view; a missing or empty tag leaves the row unchanged.
                            if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
                                long time = DateUtils.parseChineseDateTime((String) v.getTag());
                                // End times at or before the current moment are rejected with a
                                // hint, and the row keeps its previous end time.
                                if (time <= System.currentTimeMillis()) {
                                    KitCommonUtils.showToast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
                                    return;
                                }
                                // The parsed millis are rewritten with formatDateTime, the form
                                // that saveWorkingState later reads back with parseDateTime.
                                leftItems.get(i).setEndTime(DateUtils.formatDateTime(time));
                                leftAdapter.notifyItemChanged(i);
                            }
                        }
                    }, null);
                } else if (viewId == R.id.llContent) {//auto reply setting
                    MXWorkingStateBean bean = leftAdapter.getItem(i);
                    // Opens the editor for this row's bean; the returned bean is applied only if
                    // its id equals a column's selected id.
                    MXWorkingStateAutoReplyActivity.start(MXWorkingStateActivity.this, requestCodeEdit, bean);
                }
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.rvRight);
        LinearLayoutManager llmRight = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        if (rightItems != null) {
            rightItems.clear();
        }

        rv.setAdapter(rightAdapter = new WorkingStateAdapter(rightItems));
        rv.setLayoutManager(llmRight);
        rightAdapter.addChildClickViewIds(R.id.llTime, R.id.llContent);
        rightAdapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int i) {
                MXWorkingStateBean bean = rightAdapter.getItem(i);
                String id = bean.getId();
                if (rightAdapter != null && TextUtils.equals(rightAdapter.getSelectedId(), id)) {
                    return;
                } else {
                    // Mirror of the left handler: clear the left column's highlight, then select
                    // this row.
                    if (leftAdapter != null && leftAdapter.getSelectedPosition() >= 0) {
                        leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                        leftAdapter.setSelectedId("");
                    }
                    if (rightAdapter != null) {
                        rightAdapter.setSelectedId(id);
                        if (rightAdapter.getSelectedPosition() >= 0) {
                            rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                        }
                        rightAdapter.notifyItemChanged(i);
                    }
                }
            }
        });
        rightAdapter.setOnItemChildClickListener(new ItemChildClickListener() {

            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                int viewId = view.getId();
                if (viewId == R.id.llTime) {//time
                    DateWheelPicker.showDateMinutePicker(MXWorkingStateActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same time check as the left column, applied to rightItems.
                            if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
                                long time = DateUtils.parseChineseDateTime((String) v.getTag());
                                if (time <= System.currentTimeMillis()) {
                                    KitCommonUtils.showToast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
                                    return;
                                }
                                rightItems.get(i).setEndTime(DateUtils.formatDateTime(time));
                                rightAdapter.notifyItemChanged(i);
                            }
                        }
                    }, null);
                } else if (viewId == R.id.llContent) {//auto reply setting
                    MXWorkingStateBean bean = rightAdapter.getItem(i);
                    MXWorkingStateAutoReplyActivity.start(MXWorkingStateActivity.this, requestCodeEdit, bean);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored; this includes leaving the editor through its
        // exit dialog.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == requestCodeEdit) {
                Serializable extra = data.getSerializableExtra(MXWorkingStateAutoReplyActivity.EXTRA_EDIT_BEAN);
                if (extra != null && extra instanceof MXWorkingStateBean) {
                    MXWorkingStateBean bean = (MXWorkingStateBean) extra;
                    // The edited bean replaces the entry at the selected position of whichever
                    // column has its id selected, with the left column checked first.
                    if (TextUtils.equals(leftAdapter.getSelectedId(), bean.getId())) {
                        if (leftAdapter.getSelectedPosition() >= 0) {
                            leftItems.set(leftAdapter.getSelectedPosition(), bean);
                            leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                        }
                    } else if (TextUtils.equals(rightAdapter.getSelectedId(), bean.getId())) {
                        if (rightAdapter.getSelectedPosition() >= 0) {
                            rightItems.set(rightAdapter.getSelectedPosition(), bean);
                            rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.mx_activity_working_state);
        saveButton = (Button) findViewById(R.id.title_right_save_button);
        saveButton.setVisibility(View.VISIBLE);
        TextView title_view = (TextView) findViewById(R.id.title_name);
        ImageButton left_btn = (ImageButton) findViewById(R.id.title_left_button);
        title_view.setText(R.string.mx_working_state);
        left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveWorkingState();
            }
        });
        // Adapters must exist before initData, because its asynchronous success path calls
        // distributeItems, which uses both adapters.
        setupRecyclerViews();
        initData();
    }

    /**
     * Compares id, end time, active flag, auto-reply content and auto-reply flag. A null on either
     * side counts as unchanged, so with no active entry loaded or nothing selected, save simply
     * closes the screen.
     */
    private boolean hasChanged(MXWorkingStateBean originalBean, MXWorkingStateBean currentBean) {
        if (originalBean == null || currentBean == null) {
            return false;
        }
        if (!TextUtils.equals(originalBean.getId(), currentBean.getId())) {
            return true;
        }
        if (!TextUtils.equals(originalBean.getEndTime(), currentBean.getEndTime())) {
            return true;
        }

        if (originalBean.isActived() != currentBean.isActived()) {
            return true;
        }

        if (!TextUtils.equals(originalBean.getAutoApplyContent(), currentBean.getAutoApplyContent())) {
            return true;
        }

        if (originalBean.isAutoApply() != currentBean.isAutoApply()) {
            return true;
        }

        return false;
    }

    /**
     * Copies the five fields into a separate bean instead of keeping the list item, so later edits
     * to that item do not also change the snapshot.
     */
    private void saveOriginal(MXWorkingStateBean data) {
        if (originalBean == null) {
            originalBean = new MXWorkingStateBean();
        }
        originalBean.setActived(data.isActived());
        originalBean.setAutoApply(data.isAutoApply());
        originalBean.setAutoApplyContent(data.getAutoApplyContent());
        originalBean.setEndTime(data.getEndTime());
        originalBean.setId(data.getId());
    }

    private void saveWorkingState() {
        // left choice
        MXWorkingStateBean choiceBean = null;
        // The left column's selection wins; the right column is used only when the left has no
        // selected position or an empty selected id.
        if (leftAdapter.getSelectedPosition() >= 0 && !TextUtils.isEmpty(leftAdapter.getSelectedId())) {
            choiceBean = leftItems.get(leftAdapter.getSelectedPosition());
        } else if (rightAdapter.getSelectedPosition() >= 0 && !TextUtils.isEmpty(rightAdapter.getSelectedId())) {
            choiceBean = rightItems.get(rightAdapter.getSelectedPosition());
        }

        if (choiceBean != null) {
            // The choice is marked active before the comparison; for the entry that was active at
            // load this matches the snapshot, so only the other fields decide.
            choiceBean.setActived(true);
        }

        if (!hasChanged(originalBean, choiceBean)) {
            finish();
            return;
        }

        // choiceBean is non-null here because hasChanged returned true. A missing end time
        // defaults to two hours ahead: 120 * 60 * 1000 = 7,200,000 ms added to the current millis.
        if (TextUtils.isEmpty(choiceBean.getEndTime())) {
            choiceBean.setEndTime(DateUtils.formatDateTime((System.currentTimeMillis() + 120 * 60 * 1000)));
        }

        // Checked again at save time, since a time that was in the future when picked can be in
        // the past by now.
        long endMills = DateUtils.parseDateTime(choiceBean.getEndTime());
        if (endMills <= System.currentTimeMillis()) {
            KitCommonUtils.showToast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
            return;
        }

        if (choiceBean != null) {
            // target holds the choice for use inside the callback.
            MXWorkingStateBean target = choiceBean;
            UserService service = new UserService();
            service.modifyWorkingState(false, target, new ServiceCallback(MXWorkingStateActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                    getResources()
                            .getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                }

                @Override
                public void success(Object data) {
                    // On success the choice becomes the manager's current working state. A
                    // broadcast guarded by the kit's signature permission then carries the label
                    // to show: the generic set text for NOTHING_ID, otherwise the state's name.
                    WorkingStateManager.getInstance().saveWorkingState(target);

                    //send broadcast
                    Intent intent = new Intent("mxkit_contact_me_refresh_sate");
                    if (TextUtils.equals(target.getId(), MXWorkingStateActivity.NOTHING_ID)) {
                        intent.putExtra("data", getString(R.string.mx_working_state_set));
                    } else {
                        intent.putExtra("data", target.getName());
                    }
                    sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    KitCommonUtils.showToast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_save_success), Toast.LENGTH_SHORT);
                    finish();
                }
            });
        }
    }

    /**
     * Deals entries by index parity: with five entries, indices 0, 2 and 4 go left and 1 and 3 go
     * right. Each active entry is saved to the manager, snapshotted and selected in its column; if
     * several are active, the last one processed becomes originalBean. Null or empty input leaves
     * both columns empty.
     */
    private void distributeItems(List<MXWorkingStateBean> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            MXWorkingStateBean bean = dataList.get(i);
            if (i % 2 == 0) {
                leftItems.add(dataList.get(i));
                if (bean.isActived()) {
                    WorkingStateManager.getInstance().saveWorkingState(bean);
                    saveOriginal(bean);
                    leftAdapter.setSelectedId(bean.getId());
                }
            } else {
                rightItems.add(dataList.get(i));
                if (bean.isActived()) {
                    WorkingStateManager.getInstance().saveWorkingState(bean);
                    saveOriginal(bean);
                    rightAdapter.setSelectedId(bean.getId());
                }
            }
        }
        // One full refresh of each column after the loop, rather than per-row inserts.
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    private void initData() {
        UserService service = new UserService();
        service.getAllWorkingStates(new ServiceCallback(MXWorkingStateActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }

            @Override
            public void success(Object data) {
                // The response text is parsed as a JSON array of MXWorkingStateBean; null or empty
                // text leaves both columns empty.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    List<MXWorkingStateBean> list = JSON.parseArray(data.toString(), MXWorkingStateBean.class);
                    distributeItems(list);
                }
            }
        });
    }

    public static final String ON_JOB_ID = "on_job";
    /**
     * Compared with the chosen bean's id in saveWorkingState to pick the broadcast text.
     */
    public static final String NOTHING_ID = "nothing";
}
