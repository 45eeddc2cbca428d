/*
 * Searches domains for the typed text and lets the user join a result or switch to one already
 * joined. Each text change stores the trimmed input as the only entry of conditionList and calls
 * refreshDomainLists. The callback drops any reply whose query is no longer that entry, so slow
 * replies to earlier keystrokes cannot overwrite newer results. Accepted results are copied into
 * the list the adapter shares, and setDomainState marks those the current user already belongs to
 * as not joinable. Joining and switching work as in the recommendation screen, and a switch ends
 * with RESULT_OK so the screens that opened this one can close.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianSearchAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class DomainSearchActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter from initView onward and only cleared or refilled, never reassigned;
     * row positions from clicks index into it.
     */
    private List<Domain> mDomainLists = new ArrayList<Domain>();

    /**
     * Holds at most one entry: the trimmed text of the latest non-empty input, or nothing after
     * the field is emptied. Replies are checked against it.
     */
    private List<String> conditionList = new ArrayList<String>();

    private DomianSearchAdapter mDomianSearchAdapter;

    private LinearLayout mLlNoData;

    private LinearLayout mLlDefaultTip;

    private ListView mLvDomain;

    /**
     * Spinner shown while a search request is outstanding.
     */
    private ProgressBar firstloading;

    private DomainService mDomainService;

    private ImageView mIvClearInput;

    private EditText mEtSearch;

    /**
     * Takes the Domain itself rather than a position, so it still works if a newer search has
     * refilled the list while the join was in flight. Adds the domain to the cached user's current
     * identity and saves the user, and does nothing when either is missing.
     */
    private void addDomain(Domain domain) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        UserIdentity mCurrentUserIdentity = user.getCurrentIdentity();
        if (mCurrentUserIdentity == null)
            return;
        mCurrentUserIdentity.addDomain(domain);
        user.setCurrentIdentity(mCurrentUserIdentity);
        CacheManager.getInstance().saveUser(user);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title_name);
        tvTitle.setText(R.string.mx_domain_find);
        mIvClearInput = (ImageView) findViewById(R.id.iv_domain_search_clear);
        mEtSearch = (EditText) findViewById(R.id.et_domain_search_input);

        TextView tvCancel = (TextView) findViewById(R.id.cancel_btn);
        ImageButton imbBack = (ImageButton) findViewById(R.id.title_left_button);
        mLlNoData = (LinearLayout) findViewById(R.id.nodata);
        mLlDefaultTip = (LinearLayout) findViewById(R.id.default_tips);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        mIvClearInput.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        imbBack.setOnClickListener(this);

        mLvDomain = (ListView) findViewById(R.id.lv_activity_domain_search);
        mDomianSearchAdapter = new DomianSearchAdapter(this, mDomainLists);
        mLvDomain.setAdapter(mDomianSearchAdapter);
        mLvDomain.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after) {
            }

            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count) {
                // Trimming means input made only of spaces is treated as empty.
                String input = s.toString().trim();
                // Empty input resets the screen to its tips state. Clearing conditionList also
                // makes any non-null reply still in flight be discarded, since no query can be
                // found in an empty list.
                if (TextUtils.isEmpty(input)) {
                    conditionList.clear();
                    mDomainLists.clear();
                    mLvDomain.setVisibility(View.GONE);
                    mIvClearInput.setVisibility(View.GONE);
                    mLlDefaultTip.setVisibility(View.VISIBLE);
                    mLlNoData.setVisibility(View.GONE);
                    return;
                }
                // Replacing rather than appending keeps only the newest query live. For example,
                // typing "a" then "ab" sends two searches, and conditionList becomes ["ab"]; when
                // the "a" reply arrives later the contains check fails and it is ignored.
                conditionList.clear();
                conditionList.add(input);
                mIvClearInput.setVisibility(View.VISIBLE);
                refreshDomainLists(input);
                mLlDefaultTip.setVisibility(View.GONE);
            }
        });
        // Posting to the main looper with a 200 ms delay makes the keyboard request run after
        // initView and onCreate have returned, not during setup.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mImm = (InputMethodManager) DomainSearchActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                mImm.showSoftInput(mEtSearch, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    private void joinDomain(final View view, final int position) {
        DomainService domainService = new DomainService();
        // The Domain object is captured now because a newer search may clear and refill the list
        // before the join reply arrives.
        final Domain domain = mDomainLists.get(position);
        String domainId = Integer.toString(domain.getId());
        domainService.joineDomain(this, domainId, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                // On failure no toast is shown, unlike the recommendation screen.
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                addDomain(domain);
                // The row view is touched only if the same object still sits at that position. The
                // == comparison rejects a list refilled with different objects, even ones with the
                // same id.
                if (position < mDomainLists.size() && mDomainLists.get(position) == domain) {
                    DomianSearchAdapter.ViewHolder holder = (DomianSearchAdapter.ViewHolder) view.getTag();
                    holder.tvDomainJoinOrQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
                    holder.tvDomainJoinOrQuit.setSelected(false);
                }
                // The flag is set on the captured object whether or not it is still shown.
                domain.setDomainCanJoined(false);
                mDomianSearchAdapter.notifyDataSetChanged();
                KitCommonUtils.showToast(mContext, mContext.getResources().getString(R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadData() {
        // setDomainState must run before the adapter is refreshed, so rows for domains already
        // joined are drawn with the right flag.
        setDomainState(mDomainLists);
        mDomianSearchAdapter.setmDomainInfo(mDomainLists);
        mDomianSearchAdapter.notifyDataSetChanged();
    }

    private void refreshDomainLists(final String input) {
        // Shown before the request and hidden again in both callbacks.
        firstloading.setVisibility(View.VISIBLE);
        mDomainService.searchDomain(this, input, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                firstloading.setVisibility(View.GONE);
                mLvDomain.setVisibility(View.GONE);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                firstloading.setVisibility(View.GONE);
                // A null reply goes straight to the no-data view without the query check below.
                if (object != null) {
                    List<Domain> lists = (List<Domain>) object;
                    // Ignore results for a query that is no longer the current input
                    if (!conditionList.contains(input)) {
                        return;
                    }
                    // An empty reply shows the no-data panel but leaves mDomainLists holding the
                    // previous results.
                    if (!lists.isEmpty()) {
                        mDomainLists.clear();
                        mDomainLists.addAll(lists);
                        mLvDomain.setVisibility(View.VISIBLE);
                        mLlNoData.setVisibility(View.GONE);
                        loadData();
                    } else {
                        mLvDomain.setVisibility(View.GONE);
                        mLlNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLvDomain.setVisibility(View.GONE);
                    mLlNoData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Marks each result whose id equals the id of any domain in the current user's list as not
     * joinable. It never sets the flag to true, so other results keep the value from the service.
     * Example: results with ids 3 and 7 and a user domain with id 7 leave 3 unchanged and set 7 to
     * false. Returns without changes when there is no current user, and compares every result with
     * every user domain.
     */
    private void setDomainState(List<Domain> list) {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null)
            return;
        List<MXDomain> myDomains = currentUser.getDomains();
        for (int i = 0; i < list.size(); i++) {
            int id = list.get(i).getId();
            for (int j = 0; j < myDomains.size(); j++) {
                if (myDomains.get(j).getId() == id) {
                    list.get(i).setDomainCanJoined(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button
                || v.getId() == R.id.cancel_btn) {
            finish();
        } else if (v.getId() == R.id.iv_domain_search_clear) {
            // Setting empty text fires onTextChanged with empty input, which clears the lists and
            // conditionList and shows the tips; the no-data panel is hidden here as well.
            mEtSearch.setText("");
            mLlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain_search);
        mDomainService = new DomainService();
        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Same choice as in DomainRecommendActivity: a joinable row gets a confirm dialog that
        // only its buttons can close, and any other row switches the current domain at once.
        if (mDomainLists.get(position).isDomainCanJoined()) {
            MXDialog.Builder builder = new MXDialog.Builder(DomainSearchActivity.this);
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
            builder.setCancelable(false);
            builder.show();
        } else {
            MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
            KitCommonUtils.showToast(this, getResources().getString(R.string.mx_domain_switch_to_selected), Toast.LENGTH_SHORT);
            // DomainRecommendActivity receives this RESULT_OK, passes it on and finishes, and
            // DomainActivity then finishes too.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The edit text's window token lets the keyboard opened in initView be closed whenever the
        // screen leaves the foreground.
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }
}
