/*
 * Lists the public accounts the current user has not subscribed to in one category and opens their
 * detail pages. onCreate reads the category id into listType and creates ConversationService, then
 * calls reloadData, which asks getUnsubscribedOcus for the current identity. The reply, minus
 * owners of type "2", becomes the owners list shown through OcuOwnerListAdapter. When a detail
 * screen returns RESULT_OK, sendSuccessIntent broadcasts a refresh, stores RESULT_OK in resultCode
 * and finishes; both back paths pass resultCode to setResult, so the caller learns whether
 * anything changed.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.OcuOwnerListAdapter;

@SuppressLint("UseSparseArrays")
public class ContactQueryByStarActivity extends BaseActivity {

    private ListView resultList = null;

    private ImageButton leftButton = null;

    private TextView titleText = null;

    private ImageView noDataIcon = null;

    private ProgressBar loadingProgress = null;

    private List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();


    private OcuOwnerListAdapter adapter = null;

    private ConversationService service = null;

    /**
     * Starts at 0, which is Activity.RESULT_CANCELED, and becomes RESULT_OK only in
     * sendSuccessIntent.
     */
    private int resultCode = 0;

    /**
     * Identifies the detail request when its result comes back in onActivityResult.
     */
    private static final int REQUEST_CODE_DETAIL = 1003;
    /**
     * Category id from the launching intent, -1 when the extra is absent, passed unchanged to
     * getUnsubscribedOcus.
     */
    private int listType;

    private ImageButton searchButton;

    /**
     * Started for a result so that the detail screen's outcome returns to onActivityResult under
     * REQUEST_CODE_DETAIL.
     */
    private void openOwnerDetail(ConversationOCUOwner owner) {
        Intent intent = new Intent(this, ContactDetailPublicActivity.class);
        intent.putExtra("person_id", owner.getPublic_person_id());
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }


    /**
     * Clears the current list before loading; on success the callback replaces the owners
     * reference with the reply's list.
     */
    private void reloadData() {
        this.owners.clear();
        loadOwners();
    }

    private void loadOwners() {
        loadingProgress.setVisibility(View.VISIBLE);
        CacheManager cacheManager = CacheManager.getInstance();
        UserAccount userAccount = cacheManager.getCurrentUser();
        // No request is sent unless there is both a current user and a current identity.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            service.getUnsubscribedOcus(userAccount.getCurrentIdentity().getId(), listType, new ServiceCallback(this) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loadingProgress.setVisibility(View.GONE);
                    noDataIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(Object result) {
                    // The owners field now refers to the reply's list, which the new adapter and
                    // the item click listener both read; the cast is unchecked.
                    owners = (List<ConversationOCUOwner>) result;
                    // owners of type "2" are left out of the list
                    List<ConversationOCUOwner> temp = new ArrayList<ConversationOCUOwner>();
                    // Collecting first and removing afterwards keeps the list from changing while
                    // it is being indexed; e.g. owners with types "1", "2", "1" end up as the two
                    // type "1" owners, with removal matching by equals.
                    for (int i = 0; i < owners.size(); i++) {
                        if ("2".equals(owners.get(i).getOcuType())) {
                            temp.add(owners.get(i));
                        }
                    }
                    for (ConversationOCUOwner e : temp) {
                        if (owners.contains(e)) {
                            owners.remove(e);
                        }
                    }
                    // The adapter is rebuilt before the empty check, so an empty reply still
                    // replaces any rows shown earlier.
                    prepareViewData();
                    loadingProgress.setVisibility(View.GONE);
                    if (owners.isEmpty()) {
                        noDataIcon.setVisibility(View.VISIBLE);
                    } else {
                        noDataIcon.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    private void initView() {
        setContentView(R.layout.mx_contact_search_star);
        noDataIcon = (ImageView) findViewById(R.id.nodata);
        loadingProgress = (ProgressBar) findViewById(R.id.firstloading);
        resultList = (ListView) findViewById(R.id.contact_list);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.mx_search_public);
        searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
        // Reads a boolean resource by name, falling back to false when it is not defined, so the
        // search button stays hidden by default.
        boolean isShowSearch = ResourceUtils.getBooleanByNameOrDefault(this, "mx_ocu_search_show", false);
        if (isShowSearch) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactQueryByStarActivity.this, CommonSearchActivity.class);
                ArrayList<String> types = new ArrayList<>();
                types.add("unsubOcu");
                intent.putStringArrayListExtra("search_types", types);
                // Passes 5 to setShowResultNum on the shared CommonSearchEngine instance before
                // the search screen starts; the value is set there rather than carried in the
                // intent.
                CommonSearchEngine.getInstance().setShowResultNum(5);
                intent.putExtra("tip_content", getResources().getString(R.string.mx_common_search_ocu_tip_content_text));
                intent.putExtra("tip_title", getResources().getString(R.string.mx_common_search_ocu_tip_title_text));
                startActivity(intent);
            }
        });
    }


    private void prepareViewData() {

        adapter = new OcuOwnerListAdapter(this, owners);
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Only a RESULT_OK reply to the detail request triggers sendSuccessIntent; the resultCode
     * parameter shadows the field of the same name, which this method does not change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                sendSuccessIntent();

                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Intent intent = getIntent();
        listType = intent.getIntExtra(ContactPublicGridActivity.OCU_CATEGORY_ID_EXTRA, -1);
        service = new ConversationService();
        // Registered before reloadData so that taps always index the current owners list.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationOCUOwner owner = owners.get(position);
                openOwnerDetail(owner);
            }

        });

        reloadData();

    }


    /**
     * Back hands the stored resultCode to the caller, which is RESULT_CANCELED unless a detail
     * screen reported success.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                ContactQueryByStarActivity.this.setResult(resultCode);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sends the "com.welbefen.refresh.ocuinfos" broadcast with isNeedReoload set to true,
     * delivered only to receivers holding the permission from getAppSignaturePermission. It then
     * stores and sets RESULT_OK before finishing, so the caller receives RESULT_OK.
     */
    public void sendSuccessIntent() {
        Intent intent = new Intent("com.welbefen.refresh.ocuinfos");
        intent.putExtra("isNeedReoload", true);
        sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        resultCode = Activity.RESULT_OK;
        setResult(Activity.RESULT_OK);
        finish();
    }
}
