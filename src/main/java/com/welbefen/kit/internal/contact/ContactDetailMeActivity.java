/*
 * Shows the signed-in user's own profile as a vertical list of rows built at runtime. onCreate
 * reads the current identity id, starts the detail request through PersonInfoService and fills
 * realCheckValues from a stored RealCheckInfo. On success, initScreen calls populateUserDetails,
 * which adds one row per UserDetailShow entry, then optional real-name rows, and finally inserts
 * score rows under the avatar row. Editable rows open an edit or avatar screen for a result, and
 * onActivityResult writes the returned value into both the model and the remembered value view. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, updates the
 * working-state row text.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.RealCheckInfo;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.common.MXWorkingStateActivity;
import com.welbefen.kit.internal.common.assist.WorkingStateManager;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

@SuppressLint("UseSparseArrays")
public class ContactDetailMeActivity extends BaseActivity
{
    /**
     * Profile returned by the detail request; it stays null until the success callback, and every
     * row-building method dereferences it.
     */
    private WBPersonExtension personInfo = null;

    private ImageButton backButton = null;

    private TextView titleView = null;

    private PersonInfoService contactService = null;

    /**
     * Placeholder until onCreate replaces it with the current identity id; loadPersonInfo passes
     * it as both arguments of getPersonDetail.
     */
    private int currentIdentityId = -999;

    /**
     * Assigned in initScreen rather than initView, so it is null until the first successful detail
     * response.
     */
    private LinearLayout contentContainer = null;

    /**
     * 未使用.
     */
    private boolean unusedFlag = false;

    private LayoutInflater layoutInflater = null;

    /**
     * Maps a column key to its value TextView, only for revisable ordinary rows; updateDetailValue
     * looks the view up here. It is cleared before rows are rebuilt.
     */
    private Map<String, TextView> valueViews = new HashMap<String, TextView>();

    private ImageView avatarView = null;

    private ProgressBar loadingProgress;

    private String flagCodeH = "H";

    private String flagCodeS = "S";

    private String flagCodeF = "F";

    /**
     * 实名认证是否可用
     */
    private boolean verifyEnabled = true;

    /**
     * Keys are localized label strings. One entry means not verified or failed, three entries mean
     * verified with document type and number.
     */
    private Map<String, String> realCheckValues = new HashMap<String, String>();

    private RealCheckInfo realCheckInfo = null;

    private MXKit.OnVerifyClickListener verifyClickListener = null;

    /**
     * Null until addWorkingStateItem runs; the refresh receiver checks for null before writing to
     * it.
     */
    private TextView workingStateView;

    private BroadcastReceiver refreshReceiver;

    private RequestOptions avatarOptions;

    private static final int UNUSED_REQUEST_CODE_A = 12;

    private static final int UNUSED_REQUEST_CODE_B = 14;

    /**
     * Request code for EditAccountChangeItemActivity; onActivityResult reads change_column and
     * change_value from its result.
     */
    private static final int REQUEST_CODE_EDIT_ITEM = 15;

    /**
     * Child index the avatar row takes in contentContainer. Score rows are inserted at
     * insertPosition + 1 and + 2; it stays 0 when no avatar column is shown.
     */
    private int insertPosition = 0;

    /**
     * Request code for LargeAvatarActivity; the result carries image_url and avatar_url.
     */
    private static final int REQUEST_CODE_AVATAR = 16;

    private String cachedString;

    /**
     * Adds the integral and merit score rows directly under the avatar row. A negative value hides
     * that row. The merit row goes right after the integral row, or right after the avatar row
     * when the integral row is hidden.
     */
    private void addScoreItems()
    {
        if (personInfo.getIntegral() >= 0)
        {
            // add integral info.
            View persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            // The same simple-item layout serves both score rows; the arrow is hidden because
            // these rows have no click handler.
            TextView valueView = (TextView) persionItemView.findViewById(R.id.item_value);
            ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);
            TextView nameView = (TextView) persionItemView.findViewById(R.id.item_name);
            arrowView.setVisibility(View.GONE);
            nameView.setText(R.string.mx_contact_detail_me_integral);
            valueView.setText(String.valueOf(personInfo.getIntegral()));
            // Rows are inserted by index rather than appended, so they land under the avatar even
            // though this runs after every other row exists.
            contentContainer.addView(persionItemView, insertPosition + 1);
        }
        if (personInfo.getMerit_score() >= 0)
        {
            // add merit_score info.
            View persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            TextView valueView = (TextView) persionItemView.findViewById(R.id.item_value);
            ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);
            TextView nameView = (TextView) persionItemView.findViewById(R.id.item_name);
            arrowView.setVisibility(View.GONE);
            valueView.setText(String.valueOf(personInfo.getMerit_score()));
            nameView.setText(R.string.mx_contact_detail_me_merit_score);
            // The merit index depends on whether the integral row went in. Example: avatar at
            // index 0, integral 12, merit 5 puts integral at 1 and merit at 2; with integral -1,
            // merit goes to 1.
            contentContainer.addView(persionItemView, personInfo.getIntegral() >= 0 ? insertPosition + 2 : insertPosition + 1);
        }
    }

    private void addWorkingStateItem()
    {
        // Without a state object no working-state row is added, and the refresh receiver then has
        // no view to update.
        MXWorkingStateBean workingState = personInfo.getUserState();
        if (workingState == null)
        {
            return;
        }
        // Stores the state in the WorkingStateManager singleton before showing it.
        WorkingStateManager.getInstance().saveWorkingState(workingState);
        View persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
        LinearLayout itemContainer = (LinearLayout) persionItemView.findViewById(R.id.item_container);
        workingStateView = (TextView) persionItemView.findViewById(R.id.item_value);
        ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);
        TextView nameView = (TextView) persionItemView.findViewById(R.id.item_name);
        nameView.setText(getString(R.string.mx_working_state));
        // The id "nothing" shows the prompt to set a state. An empty name with any other id leaves
        // the layout's default value text.
        if (TextUtils.equals(workingState.getId(), "nothing"))
        {
            workingStateView.setText(getString(R.string.mx_working_state_set));
        }
        else if (!TextUtils.isEmpty(workingState.getName()))
        {
            workingStateView.setText(workingState.getName());
        }
        arrowView.setVisibility(View.VISIBLE);
        // Opens the state picker as a plain activity, not for a result; a chosen state comes back
        // through the refresh broadcast handled in onCreate.
        itemContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ContactDetailMeActivity.this, MXWorkingStateActivity.class);
                startActivity(intent);
            }
        });
        // Appended at the current end of the list. populateUserDetails calls this right after
        // adding the configured row, so it appears directly below that row.
        contentContainer.addView(persionItemView);
    }

    private void loadImage(String imageUrl, ImageView imageView)
    {
        // Returns without loading once the activity is finishing, so a late success callback does
        // not start an image request.
        if (isFinishing())
        {
            return;
        }
        ImageLoader.getInstance().displayImage(imageUrl, imageView, avatarOptions);
    }

    /**
     * 显示个人的详细信息.
     */
    private void populateUserDetails()
    {
        String column;
        String value;
        String text;

        List<UserDetailShow> personDetailShowList = this.personInfo.getUserShow();

        // With a null or empty list no profile rows are built, but the real-name and score steps
        // below still run.
        if (personDetailShowList != null && !personDetailShowList.isEmpty())
        {
            this.valueViews.clear();
            for (final UserDetailShow userDetailShow : personDetailShowList)
            {
                View persionItemView = null;

                column = userDetailShow.getColumn();
                value = userDetailShow.getValue();
                // Values are trimmed for display; the untrimmed value stays in the UserDetailShow
                // and is what the edit screen receives.
                if (value != null)
                {
                    value = value.trim();
                }

                // 头像
                if ("avatar".equals(column))
                {
                    persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item_avatar, null);
                    this.avatarView = (ImageView) persionItemView.findViewById(R.id.avatar);
                    // The display name goes on as a query parameter, e.g. avatar_url "/u/7.png"
                    // and name "Li" give "/u/7.png?name=Li".
                    loadImage(this.personInfo.getAvatar_url() + "?name=" + this.personInfo.getName(), avatarView);
                    ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);
                    if (userDetailShow.isRevisable())
                    {
                        arrowView.setVisibility(View.VISIBLE);
                        LinearLayout itemContainer = (LinearLayout) persionItemView.findViewById(R.id.item_container);
                        itemContainer.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // 修改头像.
                                Intent intent = new Intent(ContactDetailMeActivity.this, LargeAvatarActivity.class);
                                // The avatar screen gets the small and large URLs and the person
                                // id; avatar_revisable is always true here because this branch
                                // runs only for revisable avatars.
                                intent.putExtra("small_avatar", personInfo.getAvatar_url());
                                MXLog.log("mxdebug", "[ContactDetailMeActivity] small avatar url is {} ", personInfo.getAvatar_url());
                                intent.putExtra("large_avatar", personInfo.getLargeAvatar_url());
                                MXLog.log("mxdebug", "[ContactDetailMeActivity] large avatar url is {} ", personInfo.getLargeAvatar_url());
                                intent.putExtra("person_id", personInfo.getId());
                                intent.putExtra("avatar_revisable", true);
                                startActivityForResult(intent, REQUEST_CODE_AVATAR);
                            }
                        });
                    }
                    else
                    {
                        arrowView.setVisibility(View.INVISIBLE);
                    }
                    // Read before the row is added at the end of the loop, so it equals the avatar
                    // row's own index, e.g. 0 when the avatar comes first.
                    insertPosition = contentContainer.getChildCount();
                }
                else if ("qrcode".equals(column))
                {
                    persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item_qr, null);
                    LinearLayout itemContainer = (LinearLayout) persionItemView.findViewById(R.id.item_container);
                    ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);

                    itemContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 显示二维码信息.
                            Intent intent = new Intent(ContactDetailMeActivity.this, ContactDetailMeQRActivity.class);
                            intent.putExtra("user_avatar", personInfo.getAvatar_url());
                            intent.putExtra("user_name", personInfo.getName());
                            startActivity(intent);
                        }
                    });
                }
                // 条目显示
                else
                {
                    persionItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
                    LinearLayout itemContainer = (LinearLayout) persionItemView.findViewById(R.id.item_container);
                    LinearLayout itemValueContainer = (LinearLayout) persionItemView.findViewById(R.id.item_value_container);
                    TextView valueView = (TextView) persionItemView.findViewById(R.id.item_value);
                    ImageView arrowView = (ImageView) persionItemView.findViewById(R.id.item_arrow);
                    // ID numbers are masked by KitCommonUtils, matched either by column key or by
                    // the label 身份证号.
                    if (TextUtils.equals(column, "id_number") || "身份证号".equals(userDetailShow.getName()))
                    {
                        KitCommonUtils.setMaskedText(valueView, value);
                    }
                    else
                    {
                        valueView.setText(value);
                    }
                    valueView.setVisibility(View.VISIBLE);
                    if (userDetailShow.isRevisable())
                    {
                        // When a verify listener is registered, the phone and name rows are shown
                        // without an arrow and get no click handler. They are still put into
                        // valueViews below.
                        if (("cellvoice1".equals(column) || ("name".equals(column))) && this.verifyClickListener != null)
                        {
                            arrowView.setVisibility(View.GONE);
                        }
                        else
                        {
                            arrowView.setVisibility(View.VISIBLE);
                            itemContainer.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // 修改名片.
                                    Intent intent = new Intent(ContactDetailMeActivity.this, EditAccountChangeItemActivity.class);
                                    // Passes the column key, label and current value. Because the
                                    // listener holds the same UserDetailShow, a value saved by
                                    // updateDetailValue is what the next edit opens with.
                                    intent.putExtra("edit_item", userDetailShow.getColumn());
                                    intent.putExtra("item_name", userDetailShow.getName());
                                    intent.putExtra("item_value", userDetailShow.getValue());
                                    startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM);
                                }
                            });
                        }
                        this.valueViews.put(userDetailShow.getColumn(), valueView);
                    }
                    else
                    {
                        arrowView.setVisibility(View.GONE);
                    }
                }

                ImageView divider = (ImageView) persionItemView.findViewById(R.id.item_divider);

                // Only the first row added to the container hides its top divider; all later rows
                // keep theirs.
                if (contentContainer.getChildCount() == 0)
                {
                    divider.setVisibility(View.GONE);
                }

                TextView nameView = (TextView) persionItemView.findViewById(R.id.item_name);

                text = userDetailShow.getName();
                if (text != null)
                {
                    text = text.trim();
                }
                nameView.setText(text + "");

                contentContainer.addView(persionItemView);
                // The column after which the working-state row appears comes from a string
                // resource; if no column matches it, no working-state row is shown.
                if (TextUtils.equals(column, ResourceUtils.getStringByName(this, "mx_mine_working_state_show_under_key")))
                {
                    // 在配置指定的条目下方显示工作状态
                    addWorkingStateItem();
                }
            }
        }
        // 实名认证为空，不作认证操作
        if (this.verifyClickListener != null && realCheckValues != null && realCheckValues.size() != 0)
        {
            addRealCheckItems();
        }
        // Runs last so insertPosition is final and the rows it inserts by index exist.
        addScoreItems();
    }

    /**
     * 添加实名认证相关条目
     */
    private void addRealCheckItems()
    {
        // One row per map entry. A single entry gives one row whose meaning depends on stored
        // data; three entries give status, document type and number, chosen by loop index rather
        // than map order.
        for (int i = 0; i < realCheckValues.size(); i++)
        {
            View checkItemView = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            LinearLayout itemContainer = (LinearLayout) checkItemView.findViewById(R.id.item_container);
            final TextView valueView = (TextView) checkItemView.findViewById(R.id.item_value);
            ImageView arrowView = (ImageView) checkItemView.findViewById(R.id.item_arrow);
            TextView nameView = (TextView) checkItemView.findViewById(R.id.item_name);
            // 没有实名认证
            if (realCheckValues.size() == 1)
            {
                arrowView.setVisibility(View.VISIBLE);
                itemContainer.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (verifyEnabled)
                        {
                            if (verifyClickListener != null)
                            {
                                // The host's verify callback receives the login name and password
                                // held by MXAppLauncher.
                                verifyClickListener.onClick(MXAppLauncher.getInstance().getLoginName(), MXAppLauncher.getInstance().getPassword());
                            }
                        }
                        else
                        {
                            KitCommonUtils.showToast(ContactDetailMeActivity.this, "" + getString(R.string.verify_notice), Toast.LENGTH_SHORT);
                        }
                    }
                });
                nameView.setText(getString(R.string.real_check));
                valueView.setText(realCheckValues.get(getString(R.string.real_check)));
                // Registers on the MXKit singleton. When verification ends, this row's text
                // changes to not_verify and verifyEnabled turns off.
                MXKit.getInstance().setOnVerifyCompleteListener(new MXKit.OnVerifyCompleteListener()
                {

                    @Override
                    public void onComplete()
                    {
                        // 认证流程结束后更新显示并禁止再次发起
                        valueView.setText(getString(R.string.not_verify));
                        verifyEnabled = false;
                    }
                });
            }
            // 已经实名验证
            else
            {
                arrowView.setVisibility(View.GONE);
                valueView.setVisibility(View.VISIBLE);
                if (i == 0)
                {
                    nameView.setText(getString(R.string.real_check));
                    valueView.setText(realCheckValues.get(getString(R.string.real_check)));
                }
                else if (i == 1)
                {
                    nameView.setText(getString(R.string.card_name));
                    valueView.setText(realCheckValues.get(getString(R.string.card_name)));
                }
                else if (i == 2)
                {
                    nameView.setText(getString(R.string.card_num));
                    String numString = realCheckValues.get(getString(R.string.card_num));
                    // Keeps the first 4 characters, then ten asterisks, then everything from index
                    // 14. An 18-character number shows its first and last 4 characters; numbers of
                    // 14 characters or fewer leave the value text unset.
                    if (!TextUtils.isEmpty(numString) && numString.length() > 14)
                    {
                        valueView.setText(numString.substring(0, 4) + "**********" + numString.substring(14));
                    }
                }
            }
            ImageView divider = (ImageView) checkItemView.findViewById(R.id.item_divider);
            // Same divider rule as the profile rows: only a row that would be first in the
            // container hides its divider.
            if (contentContainer.getChildCount() == 0)
            {
                divider.setVisibility(View.GONE);
            }
            contentContainer.addView(checkItemView);
        }
    }

    /**
     * 请求个人详细信息
     */
    private void loadPersonInfo()
    {
        // The progress bar is hidden only in the success branch below.
        loadingProgress.setVisibility(View.VISIBLE);
        ServiceCallback callback = new ServiceCallback(this)
        {
            @Override
            public void success(Object ret)
            {
                super.success(ret);
                // The result is cast to WBPersonExtension, and the full screen is built from it in
                // initScreen.
                personInfo = (WBPersonExtension) ret;
                initScreen();
                loadingProgress.setVisibility(View.GONE);
            }
        };

        contactService.getPersonDetail(currentIdentityId, currentIdentityId, callback);
    }

    /**
     * 设置实名认证类参数
     */
    private void loadRealCheckInfo()
    {
        if (!realCheckValues.isEmpty())
        {
            realCheckValues.clear();
        }
        // Stored per account under "chk_key" plus the account id and read back through
        // MXAPI.readObj.
        final String accountStatus_key = "chk_key" + MXAPI.getInstance(this).currentUser().getAccountId();
        MXAPI.getInstance(this);
        realCheckInfo = (RealCheckInfo) MXAPI.readObj(accountStatus_key);
        // No stored object means never verified; a certificate number means verified; an object
        // without a number means the check failed.
        if (realCheckInfo == null)
        {
            realCheckValues.put(getResources().getString(R.string.real_check), getString(R.string.not_verify));
        }
        else if (!TextUtils.isEmpty(realCheckInfo.getCertificateNo()))
        {
            realCheckValues.put(getResources().getString(R.string.real_check), getString(R.string.verified));
            realCheckValues.put(getResources().getString(R.string.card_name), getString(R.string.id_card));
            realCheckValues.put(getResources().getString(R.string.card_num), realCheckInfo.getCertificateNo());
        }
        else
        {
            // 审核失败状态
            realCheckValues.put(getResources().getString(R.string.real_check), getString(R.string.verify_failed));
        }
    }

    /**
     * 更新已修改条目的显示值.
     */
    private void updateDetailValue(String column, String value)
    {
        // Department edits are ignored here, so their rows keep showing the old value.
        if ("department".equals(column))
        {
            return;
        }

        List<UserDetailShow> users = this.personInfo.getUserShow();

        if (users == null || users.isEmpty())
        {
            return;
        }
        for (UserDetailShow user : users)
        {
            // Only the first entry with the matching column is updated, and the method returns
            // right after it.
            if (column.equals(user.getColumn()))
            {
                // Updates the model as well as the view, so a later edit of the same row starts
                // from the new value.
                user.setValue(value);
                TextView valueView = this.valueViews.get(column);
                // Rows without a stored view, such as non-revisable ones, get only their model
                // updated.
                if (valueView != null)
                {
                    // A null or whitespace-only value clears the displayed text instead of showing
                    // blanks.
                    if (value == null || "".equals(value.trim()))
                    {
                        valueView.setText("");
                    }
                    else
                    {
                        if (TextUtils.equals(column, "id_number") || "身份证号".equals(user.getName()))
                        {
                            KitCommonUtils.setMaskedText(valueView, value);
                        }
                        else
                        {
                            valueView.setText(value);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * 初始化屏幕.
     */
    private void initScreen()
    {
        titleView.setText(R.string.mx_more_current_account_info);
        // Looked up here, so contentContainer is available to every population method called from
        // this path.
        contentContainer = (LinearLayout) this.findViewById(R.id.detail_content_container);
        populateUserDetails();
    }

    /**
     * 初始化Activity视图.
     */
    private void initView()
    {
        titleView = (TextView) this.findViewById(R.id.title_name);
        backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        loadingProgress = (ProgressBar) findViewById(R.id.firstloading);
        // Read once, before any rows are built; whether it is null decides both the real-name rows
        // and the click behavior of the phone and name rows.
        this.verifyClickListener = MXKit.getInstance().getOnVerifyClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cancelled or failed results change nothing; the result intent is used only when
        // resultCode is RESULT_OK.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_AVATAR)
            {
                MXLog.log("mxmail", "[ContactDetailMeActivity] [onActivityResult] fill avatar with url {} ", intent.getStringExtra("image_url"));
                // image_url is only displayed, while avatar_url is stored in personInfo, so the
                // next avatar tap passes the new small URL to LargeAvatarActivity.
                loadImage(intent.getStringExtra("image_url"), avatarView);
                this.personInfo.setAvatar_url(intent.getStringExtra("avatar_url"));
            }
            else if (requestCode == REQUEST_CODE_EDIT_ITEM)
            {
                String newValue = intent.getStringExtra("change_value");
                updateDetailValue(intent.getStringExtra("change_column"), newValue);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_person_detail_me);
        this.layoutInflater = LayoutInflater.from(this);
        // The avatar options from MXKit are combined with a disabled disk cache, so avatar loads
        // on this screen skip Glide's disk cache.
        avatarOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions()).diskCacheStrategy(DiskCacheStrategy.NONE);

        // The identity id must be set before loadPersonInfo below sends the request.
        this.currentIdentityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        this.contactService = new PersonInfoService();

        // initView has to run first: it finds loadingProgress, which loadPersonInfo shows, and
        // reads the verify listener used when rows are built.
        initView();
        loadPersonInfo();
        loadRealCheckInfo();
        // 接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("mxkit_contact_me_refresh_sate");
        refreshReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts with no action or an empty data extra are ignored, as is any
                // broadcast that arrives before the working-state row exists.
                if (TextUtils.isEmpty(intent.getAction()))
                {
                    return;
                }
                if ("mxkit_contact_me_refresh_sate".equals(intent.getAction()))
                {
                    String stateName = intent.getStringExtra("data");
                    if (workingStateView == null || TextUtils.isEmpty(stateName))
                    {
                        return;
                    }
                    workingStateView.setText(stateName);
                }
            }
        };
        // Registered with MXKit's signature permission as the broadcaster permission, so only
        // senders holding it reach this receiver.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);

    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate; onDestroy is the only place the receiver is
        // removed.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back finishes the activity directly and consumes the event, so the base class never
            // sees the key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
