/*
 * Shows the results for a search condition passed in the intent, querying the local database once
 * on the main thread during onCreate and showing the matches through AppSearchAdapter. Tapping a
 * row passes an installing check, a one-second debounce and an optional host listener, then the
 * app is tagged with a scenario id and started through AppcenterLaunchHelper. The spinner and
 * adapter are handed to that helper, which shares them with its launch.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppSearchListActivity extends BaseActivity {
    /**
     * Intent extra key for the search condition; when the extra is missing the condition is null.
     */
    public final static String APP_SEARCH_CONDITION_KEY = "app_search_condition";

    private   ImageButton leftBtn = null;
    private   TextView title = null;
    private   ListView list;
    private String condition ;
    private AppSearchAdapter adapter;
    private  ProgressBar firstloading;
    private List<AppInfo> searchResult = new ArrayList<>();
    private long lastTimeClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_app_search_list_layout);
        title = (TextView) findViewById(R.id.title_name);
        title.setText(getResources().getString(R.string.mx_common_search_app_tip));
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (ListView)findViewById(R.id.list) ;
        firstloading = findViewById(R.id.firstloading);

        // Must run before the adapter is built and the search runs, since both read condition.
        handleIntent();

        adapter = new AppSearchAdapter(this,searchResult,condition) ;
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = searchResult.get(position);
                if(AppcenterLaunchHelper.getInstance().getInstallingApps().contains(app.getApp_id())){
                    return ;
                }
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastTimeClick < 1000) {
                    return;
                } else {
                    lastTimeClick = currentClickTime;
                }
                AppCenterManager.OnAppClickListener onAppClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                boolean continueExc = true;
                if (onAppClickListener != null) {
                    continueExc = onAppClickListener.onClick(AppSearchListActivity.this, app.getApp_id());
                }
                if (continueExc) {
                    appInstallOrUpdate(app,view,true,true);
                }
            }
        });

        // Runs after the adapter is attached so that the notify in search() updates the list.
        search();
    }

    /**
     * Without a current user and identity no search runs and the list stays empty. Otherwise the
     * query runs on the main thread, and the list is refilled in place because the adapter holds
     * the same reference.
     */
    private void search() {
        UserAccount currentUser =  CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        List<AppInfo> results =  ChatDatabase.getInstance(this).searchApps(currentUser.getCurrentIdentity().getId(),condition) ;

        searchResult.clear();
        // Tap positions index searchResult, so its order matches the rows shown.
        searchResult.addAll(results);
        adapter.notifyDataSetChanged();
   }

    void handleIntent() {
        Intent intent = getIntent();
        condition = intent.getStringExtra(APP_SEARCH_CONDITION_KEY) ;
    }

    /**
     * Skips the launch for a null row view, an app the helper is already loading, or an app whose
     * progress text contains a percent sign; otherwise it shows the first-load spinner and
     * launches.
     */
    private void appInstallOrUpdate(AppInfo app, View view, boolean needLaunch, boolean isPush) {
        if (view == null) {
            return;
        }
        if(AppcenterLaunchHelper.getInstance().loadingAppContain(app.getApp_id())){
            return ;
        }
        TextView textView = (TextView) view.findViewById(R.id.app_upgrade_progress);
        String progress = app.getProgressText();
        if ((!TextUtils.isEmpty(progress) && progress.contains("%"))) {
            return;
        }
        firstloading.setVisibility(View.VISIBLE);
        // Sets the scenario id on the AppInfo held in searchResult, so the value stays on that
        // item after this call.
        app.setScenario_id(1304);
        AppcenterLaunchHelper.getInstance().setLoadingView(firstloading);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);
        AppcenterLaunchHelper.getInstance().launch(AppSearchListActivity.this, app, isPush);
    }

}
