/*
 * Lists recommended domains and lets the user join one or switch to one already joined. onCreate
 * sets up the list and requests recommendations once; the results are copied in place into
 * mDomainLists, the list the adapter already holds. Tapping a joinable row asks for confirmation
 * in a dialog and then joins through DomainService. After that, the domain is added to the cached
 * user's current identity and the row is redrawn as joined. Tapping any other row makes it the
 * current domain and finishes with RESULT_OK, and a RESULT_OK coming back from
 * DomainSearchActivity is passed on the same way.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianRecommendAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class DomainRecommendActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter from initView onward and only cleared and refilled, never
     * reassigned, so the adapter and the click handlers see the same rows.
     */
    private List<Domain> mDomainLists = new ArrayList<Domain>();

    private DomianRecommendAdapter mDomianRecommendAdapter;

    private LinearLayout mLlNodata;
    private ListView mLvDomain;

    private DomainService mDomainService;

    /**
     * Records a successful join in the locally cached user: the domain at position is added to the
     * current identity, the identity is set back and the user is saved through CacheManager. Does
     * nothing when there is no cached user or no current identity, so the join reported by the
     * service is then not reflected in the cache.
     */
    private void addDomain(int position) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        UserIdentity mCurrentUserIdentity = user.getCurrentIdentity();
        if (mCurrentUserIdentity == null)
            return;
        mCurrentUserIdentity.addDomain(mDomainLists.get(position));
        user.setCurrentIdentity(mCurrentUserIdentity);
        CacheManager.getInstance().saveUser(user);
    }

    private void getRecommandDomains() {
        mDomainService.recommendDomain(this, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                // No toast is shown here, unlike joinDomain; loadData is not called, so the list
                // and no-data views keep the visibility they had.
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                List<Domain> domains = (List<Domain>) object;
                // Clearing and refilling, rather than assigning the reply, keeps the reference the
                // adapter was built with in initView.
                mDomainLists.clear();
                mDomainLists.addAll(domains);
                loadData();
            }
        });
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText(R.string.mx_domain_find);
        LinearLayout llSearch = (LinearLayout) findViewById(R.id.search_btn);
        llSearch.setOnClickListener(this);
        ImageButton imbBack = (ImageButton) findViewById(R.id.title_left_button);
        imbBack.setOnClickListener(this);
        mLlNodata = (LinearLayout) findViewById(R.id.nodata);
        mLvDomain = (ListView) findViewById(R.id.lv_activity_domain_search);
        mDomianRecommendAdapter = new DomianRecommendAdapter(this, mDomainLists);
        mLvDomain.setAdapter(mDomianRecommendAdapter);
        mLvDomain.setOnItemClickListener(this);
    }

    /**
     * The view and position are captured at click time and used when the callback runs; the view's
     * tag must be the adapter's ViewHolder for the row patch below.
     */
    private void joinDomain(final View view, final int position) {
        DomainService domainService = new DomainService();
        String domainId = Integer.toString(mDomainLists.get(position).getId());
        domainService.joineDomain(this, domainId, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                KitCommonUtils.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The cache is updated first, then the tapped row is patched directly: its label
                // becomes the exit text and is unselected. The domain is also flagged as no longer
                // joinable, so a later tap switches to it instead of offering to join again.
                addDomain(position);
                DomianRecommendAdapter.ViewHolder holder = (DomianRecommendAdapter.ViewHolder) view.getTag();
                holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
                holder.tvDomainJoinOrQuit.setSelected(false);
                mDomainLists.get(position).setDomainCanJoined(false);
                mDomianRecommendAdapter.notifyDataSetChanged();
                KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadData() {
        // Chooses between the list and the no-data panel: three recommendations show the list,
        // while an empty reply shows only the no-data panel.
        if (mDomainLists != null && mDomainLists.size() > 0) {
            mLvDomain.setVisibility(View.VISIBLE);
            mLlNodata.setVisibility(View.GONE);
        } else {
            mLvDomain.setVisibility(View.GONE);
            mLlNodata.setVisibility(View.VISIBLE);
        }
        mDomianRecommendAdapter.setmDomainLists(mDomainLists);
        mDomianRecommendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DomainSearchActivity returns RESULT_OK only after switching domain. Passing it on lets
        // DomainActivity close too, so one selection unwinds the whole chain of screens.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        } else if (v.getId() == R.id.search_btn) {
            Intent it = new Intent(this, DomainSearchActivity.class);
            // Request code 1 is not inspected when the result comes back; only resultCode matters.
            startActivityForResult(it, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_recommend);
        mDomainService = new DomainService();
        initView();
        getRecommandDomains();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The flag decides the action: true offers to join through a dialog, and false switches to
        // the domain straight away.
        if (mDomainLists.get(position).isDomainCanJoined()) {
            MXDialog.Builder builder = new MXDialog.Builder(DomainRecommendActivity.this);
            builder.setMessage(getString(R.string.mx_domain_switch_to_not_joined_message));
            builder.setNegativeButton(
                    getString(R.string.mx_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton(
                    getString(R.string.mx_domain_join),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            joinDomain(view, position);
                        }
                    });
            builder.create();
            // With cancelling turned off, back or an outside tap does not close the dialog; the
            // user must pick cancel or join.
            builder.setCancelable(false);
            builder.show();
        } else {
            MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
            KitCommonUtils.showToast(this, getResources().getString(R.string.mx_domain_switch_to_selected), Toast.LENGTH_SHORT);
            // RESULT_OK tells DomainActivity, which started this screen, to close as well.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
