package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.appstore.GTaskDetailsInfo;
import com.welbefen.kit.internal.common.bean.appstore.GTaskInfo;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * @Desc: 统一待办入口view
 */
public class MXUnifiedToDoView extends FrameLayout {

    private TextView toDoCount, toReadCount, toSendCount, toDoLogo;

    public MXUnifiedToDoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MXUnifiedToDoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXUnifiedToDoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    /**
     * All three entries launch the same router URL and differ only in the "type" ext parameter: 1,
     * 2 or 3.
     */
    private void initView(Context context){
        final View inflate = View.inflate(context, R.layout.mx_new_appcenter_todo, null);
        addView(inflate);
        RelativeLayout todoAll = inflate.findViewById(R.id.rl_app_center_todo);
        FrameLayout fl_to_read = inflate.findViewById(R.id.fl_app_center_to_read);
        FrameLayout fl_to_send = inflate.findViewById(R.id.fl_app_center_to_send);
        toDoCount = inflate.findViewById(R.id.tv_todo_count);
        toReadCount = inflate.findViewById(R.id.tv_to_read_count);
        toSendCount = inflate.findViewById(R.id.tv_to_send_count);
        toDoLogo = inflate.findViewById(R.id.tv_app_center_todo_logo);
        // Looked up once by resource name and captured by all three click listeners.
        String routerUrl = ResourceUtils.getStringByName(context, "mx_unified_to_do_router_url");
        todoAll.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.getExtParamMap().put("type", "1");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, routerUrl, null, false);

        });
        fl_to_read.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.getExtParamMap().put("type", "2");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation,routerUrl, null, false);
        });
        fl_to_send.setOnClickListener(v -> {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.getExtParamMap().put("type", "3");
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation,routerUrl, null, false);
        });

    }

    /**
     * A null or empty task list leaves the view untouched, counts included. Otherwise the summary
     * rows are rebuilt from scratch, the logo is hidden, and titles are numbered from 1.
     */
    @SuppressLint("SetTextI18n")
    final void addChildView(Context context, GTaskInfo gTaskInfo) {

        final JSONArray taskList = gTaskInfo.getTaskList();
        if (taskList != null && taskList.size()!=0) {
            final LinearLayout linearLayout = findViewById(R.id.ll_app_center_todo_details);
            linearLayout.removeAllViews();
            linearLayout.setVisibility(VISIBLE);
            toDoLogo.setVisibility(GONE);
            for (int i = 0; i < taskList.size(); i++) {
                final View inflate = View.inflate(context, R.layout.mx_item_new_appcenter_todo_summary, null);
                TextView tvTitle = inflate.findViewById(R.id.tv_todo_title);
                final String taskJson = taskList.getJSONObject(i).toString();
                // Each entry is serialized and parsed again into GTaskDetailsInfo just to read its
                // title.
                final GTaskDetailsInfo gTaskDetailsInfo = JSON.parseObject(taskJson, GTaskDetailsInfo.class);
                tvTitle.setText((i + 1) + ". " + gTaskDetailsInfo.getTitle());
                linearLayout.addView(inflate);
            }

            if (toDoCount != null) {
                toDoCount.setText(getUnifiedCount(gTaskInfo.getNeedToDoNum()));
            }
            if (toReadCount != null) {
                toReadCount.setText(getUnifiedCount(gTaskInfo.getNeedToReadNum()));
            }
            if (toSendCount != null) {
                toSendCount.setText(getUnifiedCount(gTaskInfo.getLaunchNum()));
            }
        }

    }

    /**
     * Caps the display at two digits, for example 99 shows "99" and 150 shows "99+".
     */
    private String getUnifiedCount(int num) {
        return num <= 99 ? String.valueOf(num) : "99+";
    }

    /**
     * 请求接口填充数据
     *
     * @param context
     */
    public void requestToDoData(Context context) {
        // Runs on the global pool. A String result is parsed into GTaskInfo and posted to the main
        // looper before touching views. Null data and failures leave the view unchanged.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> new AppCenterService().searchGTasksMobile(3, new ServiceCallback(context) {
            @Override
            public void success(Object data) {
                if (data != null) {
                    GTaskInfo gTaskInfo = JSON.parseObject((String) data, GTaskInfo.class);
                    new Handler(context.getMainLooper()).post(() -> addChildView(context, gTaskInfo));
                }

            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        }));
    }


}
