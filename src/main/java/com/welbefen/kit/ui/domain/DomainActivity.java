/*
 * Shows the domains the current user has joined and lets the user switch to one. onCreate builds
 * the views, then getJoinedDomains fetches the list through DomainService and the callback hands
 * it to the adapter. onResume fetches again, so the list is refreshed each time the screen comes
 * back. Tapping a row stores that domain's id as the current domain through MXKit and closes the
 * screen. The find icon opens DomainRecommendActivity, and a RESULT_OK from it closes this screen
 * too.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;

import java.util.ArrayList;
import java.util.List;

/**
 * 域列表界面
 */
public class DomainActivity extends RootActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced wholesale by each successful fetch rather than filled in place, so onItemClick
     * indexes the same list the adapter was last given in loadData.
     */
    private List<Domain> mDomainLists = new ArrayList<Domain>();
    private DomianAdapter mDomianAdapter;
    private DomainService mDomainService;

    /**
     * On failure the service error message is shown as a toast, and the list keeps its previous
     * contents.
     */
    private void getJoinedDomains() {
        mDomainService.getJoinedDomains(new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                KitCommonUtils.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                mDomainLists = (List<Domain>) object;
                // loadData must run after the field is reassigned, because the adapter still holds
                // the list it was given earlier.
                loadData();
            }
        });
    }

    private void initView() {
        TextView name = (TextView) findViewById(R.id.title_name);
        name.setText(R.string.mx_domain);

        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView domain_find = (ImageView) findViewById(R.id.iv_domain_find);
        domain_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DomainActivity.this, DomainRecommendActivity.class);
                // Request code 1 is not checked in onActivityResult. Any RESULT_OK returned here
                // closes this screen, which is how a domain switch made further down the chain
                // also closes the domain list.
                startActivityForResult(intent, 1);

            }
        });

        ListView mDomainListView = (ListView) findViewById(R.id.lv_activity_domain);
        mDomainListView.setOnItemClickListener(this);
        mDomianAdapter = new DomianAdapter(this, mDomainLists);
        mDomainListView.setAdapter(mDomianAdapter);
    }

    private void loadData() {
        mDomianAdapter.setmDomainLists(mDomainLists);
        mDomianAdapter.notifyDataSetChanged();
    }

    public static void startDomainActivity(Activity activity) {
        Intent intent = new Intent(activity, DomainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain);
        mDomainService = new DomainService();
        initView();
        // onResume runs right after onCreate and calls getJoinedDomains as well, so the first
        // display triggers two fetches.
        getJoinedDomains();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDomainLists, which matches the adapter's rows because loadData gives
        // the adapter this same list.
        MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
        KitCommonUtils.showToast(this, getResources().getString(R.string.mx_domain_switch_to_selected), Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getJoinedDomains();
    }
}
