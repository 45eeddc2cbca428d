/*
 * Shows the detail screen for one emoji: its enlarged image and text, plus a panel for the store
 * group it belongs to with an add or buy button. onCreate reads the intent into a WrappedEmoji and
 * binds the views, then initData decides whether to fetch production detail from EmojiService.
 * loadData then renders the preview, and updateGroupView sets the panel and button state. Pressing
 * the button either preloads the group's thumbnails and saves the group to ChatDatabase, or
 * confirms a purchase through buyGroup, which then runs the same preload. The wrappedEmoji field
 * is the shared state that the service callbacks update in place.
 */
package com.welbefen.kit.internal.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.emoji.EmojiRepository;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.dialog.EmojiDetailMoreDialog;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.EmojiService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountHolder;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;

/**
 * Handles its own clicks for the back and more buttons, the add/buy button and the group panel.
 */
public class MXEmojiDetailActivity extends RootActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the startWith helpers write them and handleIntentData reads them back.
     */
    public static final String EXTRA_EMOJI_UUID         = "key_intent_emoji_uuid";
    public static final String EXTRA_EMOJI_DATA         = "key_intent_emoji_data";
    public static final String EXTRA_EMOJI_CONVERSATION = "key_intent_emoji_conversation";
    public static final String EXTRA_WRAPPED_EMOJI      = "key_intent_wrapped_emoji";

    private TextView                    groupNameView;
    /**
     * Set from AccountHolder in onCreate before any database query; it scopes the emoji lookups
     * and inserts in ChatDatabase.
     */
    private int                         identityId;
    private Button                      addGroupButton;
    private ImageButton                 titleLeftButton;
    private EmojiService              service;
    private TextView      emojiTextView;
    private ImageView       groupThumbnailView;
    private ImageButton titleRightButton;
    private ProgressBar               progressBar;
    private View              groupContainView;
    private ImageView                                 emojiImageView;
    /**
     * Rebuilt on every tap of the more button so it always wraps the current wrappedEmoji.
     */
    private EmojiDetailMoreDialog            moreDialog;
    /**
     * Holds the emoji, its group, production detail and the group's emoji list. Service callbacks
     * overwrite only the fields that come back non-null.
     */
    private WrappedEmoji                              wrappedEmoji;
    /**
     * Button labels loaded in onCreate. onClick compares the button text with addText to choose
     * between adding and buying, so the two labels must differ.
     */
    private String addedText;
    /**
     * Starts with a placeholder price of 20 and is reformatted with the real integral in
     * updateGroupView.
     */
    private String buyText;
    private String addText;
    private String                                    emojiUuid;
    private Conversation                              conversation;
    /**
     * Label for a disabled button when the production's group state is 3.
     */
    private String lowerStateText;

    /**
     * Returns at once on a null or empty list. The step is a percentage share per finished image:
     * with a group count of 4 each callback adds 25, so after two callbacks the bar shows 50.
     * Completion is judged against group.getCount(), not the list size.
     */
    private void preloadGroupEmojis(final EmojiGroup group, List<Emoji> emojiList) {
        if (emojiList == null || emojiList.size() == 0) {
            return;
        }
        final float progressStep = 100f / group.getCount();
        final AtomicInteger counter = new AtomicInteger();
        for (Emoji emoji : emojiList) {
            String thumbnailUrl = PathUtils.toFullUrl(emoji.getThumbnail());
            ImageLoader.getInstance().preloadImage(this, thumbnailUrl, new ImageLoader.PreloadCallback() {

                // Runs from both success and error, so a failed image still moves the bar and
                // counts toward completion.
                private void updateProgress() {
                    int increased = counter.incrementAndGet();
                    float progress = progressStep * increased;
                    HttpLogHelper.logDebug("Preload", "progress: " + progress + "%");
                    progressBar.setProgress((int) progress);
                    if (counter.get() == group.getCount()) {
                        showAddedState(group);
                    }
                }

                @Override
                public void onError(Object data, Throwable error) {
                    updateProgress();
                }

                @Override
                public void onSuccess(Object data, Drawable drawable) {
                    updateProgress();
                }

            });
        }
        // The group and its emojis are written right after the preloads are started, without
        // waiting for them to finish.
        ChatDatabase.getInstance(this).insertEmojiGroup(group, identityId);
        ChatDatabase.getInstance(this).insertEmojiList(emojiList, identityId, false);
    }

    /**
     * Does nothing without an emoji. Otherwise it serializes the emoji to JSON and wraps it in a
     * message for the current conversation, which may be null when no conversation extra was
     * passed. It then hands a one-item list to the conversation selector under "forward_messages"
     * with data type 5.
     */
    private void forwardEmoji() {
        if (wrappedEmoji.mEmoji == null){
            return;
        }
        ConversationMessage cm = ChatMessageHelper.createEmojiMessage(getApplication(), conversation, JSON.toJSONString(wrappedEmoji.mEmoji));

        ArrayList<ConversationMessage> forwardMessages = new ArrayList<ConversationMessage>();
        forwardMessages.add(cm);
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", forwardMessages);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns -1 when there is no cached user or the user has no current identity.
     */
    public static int getCurrentIdentityId() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        int identityId = -1;
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            identityId = userAccount.getCurrentIdentity().getId();
        }
        return identityId;
    }

    /**
     * Final step of a successful add: hides the progress bar and shows a disabled button with the
     * added label. It then refreshes the repository so the group becomes available.
     */
    private void showAddedState(EmojiGroup group) {
        progressBar.setVisibility(View.GONE);
        addGroupButton.setText(addedText);
        addGroupButton.setEnabled(false);
        addGroupButton.setVisibility(View.VISIBLE);
        EmojiRepository.refresh(group, true);
    }

    /**
     * On success it switches the button for the progress bar and preloads the group exactly as a
     * free add does. Failure is left to the ServiceCallback base handling.
     */
    private void buyGroup(String uuid) {
        service.purchaseEmojiGroup(uuid, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object obj) {
                addGroupButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                preloadGroupEmojis(wrappedEmoji.mGroup,wrappedEmoji.mEmojiList);
            }
        });
    }

    /**
     * Returns after only a log if no emoji is known. The group comes from wrappedEmoji, or else
     * from the local database by the emoji's pack uuid. Only when both are missing is production
     * detail requested. isForceLoad is passed straight to updateGroupView, where true hides the
     * group panel.
     */
    private void loadData(boolean isForceLoad) {
        Emoji emoji = this.wrappedEmoji.mEmoji;
        if (emoji == null) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] wrappedEmoji.mEmoji is NULL!");
            return;
        }

        showEmojiPreview(emoji);

        EmojiGroup group;
        String groupUUID;

        if (wrappedEmoji.mGroup != null) {
            group = wrappedEmoji.mGroup;
            groupUUID = group.getUuid();
        }
        else {
            groupUUID = wrappedEmoji.mEmoji.getPackUuid();
            group = ChatDatabase.getInstance(this).queryEmojiGroupByUuid(groupUUID, identityId);
        }

        if (group != null) {
            updateGroupView(group, isForceLoad);
        }
        else {
            // Merges each non-null part of the response into wrappedEmoji, then redraws the group
            // panel with isForceLoad false.
            service.getEmojiProductionDetail(1, groupUUID, new ServiceCallback(this) {
                @Override
                public void success(Object obj) {
                    if (obj instanceof WrappedEmoji) {
                        WrappedEmoji wp = (WrappedEmoji) obj;
                        if (wp.mEmoji != null) {
                            wrappedEmoji.mEmoji = wp.mEmoji;
                        }
                        if (wp.mGroup != null) {
                            wrappedEmoji.mGroup = wp.mGroup;
                        }
                        if (wp.mProduction != null) {
                            wrappedEmoji.mProduction = wp.mProduction;
                        }
                        if (wp.mEmojiList != null) {
                            wrappedEmoji.mEmojiList = wp.mEmojiList;
                        }
                        updateGroupView(wrappedEmoji.mGroup, false);
                    }
                    else {
                        // A success object that is not a WrappedEmoji leaves the screen unchanged
                        // apart from this log line.
                        MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] [getEmojiProductionDetail] success obj:{}", obj);
                    }
                }

                @Override
                public void failure(MXError error) {
                    MXLog.log("emoji", "[MXEmojiDetailActivity] [setData] [getEmojiProductionDetail] error msg:{} code:{}", error.getMessage(), error.getErrorCode());
                }
            });
        }
    }

    /**
     * Passes both the thumbnail URL and the full image URL to the loader for the main image view.
     * The text label is only overwritten when the emoji yields non-empty text.
     */
    private void showEmojiPreview(Emoji emoji) {
        String source = PathUtils.toFullUrl(emoji.getThumbnail());
        String target = PathUtils.toFullUrl(emoji.getPath());

        ImageLoader.getInstance().displayImage(source, target, emojiImageView, null, null);
        String text = AccountHolder.getEmojiText(emoji, false);

        if (!TextUtils.isEmpty(text)) {
            emojiTextView.setText(text);
        }
    }

    /**
     * Hides the panel unless the group is a store group and the points store is enabled, and also
     * when isForceLoad is true. Otherwise the button has four states. An already added group gets
     * a disabled button with addedText. Group state 3 gets a disabled button with lowerStateText.
     * An integral above 0 (for example 50) gets the buy string formatted with 50. Anything else
     * gets addText.
     */
    private void updateGroupView(EmojiGroup group, boolean isForceLoad) {
        boolean enabled = AccountHolder.isStoreGroup(group);
        if (!(enabled && AccountHolder.isPointsStoreEnabled())) {
            groupContainView.setVisibility(View.INVISIBLE);
            return;
        }

        if (isForceLoad) {
            groupContainView.setVisibility(View.INVISIBLE);
            return;
        }

        groupContainView.setVisibility(View.VISIBLE);
        // The thumbnail and name are only set when present, so empty values keep what the layout
        // already shows.
        if (!TextUtils.isEmpty(group.getSurface())) {
            String thumb = PathUtils.toFullUrl(group.getSurface());
            ImageLoader.getInstance().displayImage(thumb, groupThumbnailView, MXKit.getInstance().getAvatarDisplayImageOptions());
        }

        if (!TextUtils.isEmpty(group.getName())) {
            groupNameView.setText(group.getName());
        }
        if (!AccountHolder.isGroupAdded(this, group.getUuid())) {
            addGroupButton.setVisibility(View.VISIBLE);
            if (wrappedEmoji.mProduction != null && wrappedEmoji.mProduction.getGroupState() == 3) {
                addGroupButton.setEnabled(false);
                addGroupButton.setText(this.lowerStateText);
            }
            else {
                addGroupButton.setEnabled(true);
                if (wrappedEmoji.mProduction != null && wrappedEmoji.mProduction.getIntegral() > 0) {// is buy
                    this.buyText = getString(R.string.mx_emoji_group_buy_text,
                            wrappedEmoji.mProduction.getIntegral());
                    addGroupButton.setText(this.buyText);
                }
                else {
                    addGroupButton.setText(this.addText);
                }
            }
        }
        else {
            addGroupButton.setEnabled(false);
            addGroupButton.setText(addedText);
        }
    }

    /**
     * The message embeds the button's current text, which at this point is the formatted buy label
     * with its price. Only the positive button starts the purchase.
     */
    private void showBuyConfirmDialog(final EmojiGroup group) {
        MXDialog.Builder dialog = new MXDialog.Builder(this);

        dialog.setMessage(getString(R.string.mx_emoji_buy_msg, addGroupButton.getText().toString()));

        dialog.setPositiveButton(R.string.mx_emoji_cmd_buy, (dialogInterface, which) -> {
            buyGroup(group.getUuid());
            dialogInterface.dismiss();
        });

        dialog.setNegativeButton(R.string.mx_cancel, (dialogInterface, which) -> dialogInterface.dismiss());

        dialog.create().show();
    }


    /**
     * Adds no NEW_TASK flag, unlike startWithUuid, so the caller's context must be able to start
     * an activity directly.
     */
    public static void startWithEmoji(Context context, Emoji emoji) {
        Intent intent = new Intent(context, MXEmojiDetailActivity.class);
        intent.putExtra(EXTRA_EMOJI_DATA, emoji);
        context.startActivity(intent);
    }

    /**
     * Passes a prepared WrappedEmoji, which may already carry the group, production and emoji list
     * and so can spare a database or network lookup.
     */
    public static void startWithWrappedEmoji(Context context, Conversation conversation, WrappedEmoji wrappedEmoji) {
        Intent intent = new Intent(context, MXEmojiDetailActivity.class);
        intent.putExtra(EXTRA_EMOJI_CONVERSATION, conversation);
        intent.putExtra(EXTRA_WRAPPED_EMOJI, wrappedEmoji);
        context.startActivity(intent);
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it is
     * added in that case only.
     */
    public static void startWithUuid(Context context, Conversation conversation, String uuid) {
        Intent intent = new Intent(context, MXEmojiDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_EMOJI_UUID, uuid);
        intent.putExtra(EXTRA_EMOJI_CONVERSATION, conversation);
        context.startActivity(intent);
    }

    /**
     * Relies on identityId already being set, since it may query the database. An emoji passed on
     * its own replaces any emoji inside the wrapped extra. After this, a uuid without an emoji is
     * resolved from the database, and an emoji without a uuid supplies its own uuid.
     */
    private void handleIntentData() {
        if (getIntent() == null) {
            return;
        }
        emojiUuid = getIntent().getStringExtra(EXTRA_EMOJI_UUID);
        wrappedEmoji = (WrappedEmoji) getIntent().getSerializableExtra(EXTRA_WRAPPED_EMOJI);
        if (wrappedEmoji == null) {
            wrappedEmoji = new WrappedEmoji();
        }
        if ((Emoji) getIntent().getSerializableExtra(EXTRA_EMOJI_DATA) != null) {
            wrappedEmoji.mEmoji = (Emoji) getIntent().getSerializableExtra(EXTRA_EMOJI_DATA);
        }
        if (emojiUuid == null && wrappedEmoji == null) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [handleIntentData] throw new  NullPointerException(uuid and wrappedEmoji are both null)!");
            return;
        }

        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_EMOJI_CONVERSATION);
        if (emojiUuid != null && wrappedEmoji.mEmoji == null) {
            wrappedEmoji.mEmoji = ChatDatabase.getInstance(this).getEmojiByUuid(emojiUuid, identityId);
        }
        else if (wrappedEmoji.mEmoji != null && emojiUuid == null) {
            emojiUuid = wrappedEmoji.mEmoji.getUuid();
        }
    }

    /**
     * Chooses between rendering straight away and fetching production detail first. It renders
     * without a request when the group is already added (found by group uuid, or by the emoji's
     * pack uuid when a uuid is known) or when the group is known and is not a store group.
     */
    private void initData() {
        if (wrappedEmoji.mGroup != null) {
            String groupUuid = wrappedEmoji.mGroup.getUuid();
            if (!TextUtils.isEmpty(groupUuid) && AccountHolder.isGroupAdded(this, groupUuid)) {
                MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] EmojiGroup is exist!");
                loadData(false);
                return;
            }
        }
        if (!TextUtils.isEmpty(emojiUuid) && wrappedEmoji.mEmoji != null) {
            String packUuid = wrappedEmoji.mEmoji.getPackUuid();
            if (!TextUtils.isEmpty(packUuid) && AccountHolder.isGroupAdded(this, packUuid)) {
                MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] EmojiGroup is exist!!!");
                loadData(false);
                return;
            }
        }

        // True when the group is unknown or is a store group, the two cases whose button state
        // depends on server data.
        boolean isNeedRequest = wrappedEmoji.mGroup == null || AccountHolder.isStoreGroup(wrappedEmoji.mGroup);
        if (!isNeedRequest) {
            loadData(false);
            return;
        }

        if (wrappedEmoji.mGroup != null && !TextUtils.isEmpty(wrappedEmoji.mGroup.getUuid())) {
            MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] groupUuid:{}", wrappedEmoji.mGroup.getUuid());
            // On success it merges the non-null parts and renders normally. On failure
            // loadData(true) still shows the emoji but hides the group panel.
            service.getEmojiProductionDetail(1, wrappedEmoji.mGroup.getUuid(), new ServiceCallback(this) {
                @Override
                public void success(Object obj) {
                    if (obj instanceof WrappedEmoji) {
                        WrappedEmoji wp = (WrappedEmoji) obj;
                        if (wp.mEmoji != null) {
                            wrappedEmoji.mEmoji = wp.mEmoji;
                        }
                        if (wp.mGroup != null) {
                            wrappedEmoji.mGroup = wp.mGroup;
                        }
                        if (wp.mProduction != null) {
                            wrappedEmoji.mProduction = wp.mProduction;
                        }
                        if (wp.mEmojiList != null) {
                            wrappedEmoji.mEmojiList = wp.mEmojiList;
                        }
                        loadData(false);
                    }
                    else {
                        MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] [getEmojiProductionDetail] success obj:{}", obj);
                    }
                }

                @Override
                public void failure(MXError error) {
                    loadData(true);
                    MXLog.log("emoji", "[MXEmojiDetailActivity] [initData] [getEmojiProductionDetail] error msg:{} code:{}", error.getMessage(), error.getErrorCode());
                }
            });
        }
        else {
            // With no group uuid to ask about, loadData resolves the group from the emoji's pack
            // uuid itself.
            loadData(false);
        }
    }

    /**
     * Must run before initData, because loadData and updateGroupView write into these views.
     */
    private void initView() {
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleRightButton = (ImageButton) findViewById(R.id.title_right_more);

        emojiImageView = (ImageView) findViewById(R.id.iv);
        groupThumbnailView = (ImageView) findViewById(R.id.iv_group_thumbnail);

        emojiTextView = (TextView) findViewById(R.id.tv_emoji);

        groupNameView = (TextView) findViewById(R.id.tv_group_name);

        addGroupButton = (Button) findViewById(R.id.btn_add_group);

        groupContainView = findViewById(R.id.ll_group_contain);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A maximum of 100 matches the percentage scale used in preloadGroupEmojis.
        progressBar.setMax(100);

        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        addGroupButton.setOnClickListener(this);
        groupContainView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.title_right_more) {
            moreDialog = new EmojiDetailMoreDialog(this, wrappedEmoji);
            moreDialog.setClickListener(new EmojiDetailMoreDialog.EmojiClickListener() {
                @Override
                public void addToSticker(View v, String path) {
                    try {
                        // Adds the sticker only when no payment is required; otherwise it shows a
                        // hint dialog. Any error from the check or the add is caught and logged so
                        // the screen stays open.
                        if (!AccountHolder.getInstance().isPaymentRequired(MXEmojiDetailActivity.this, wrappedEmoji)) {
                            AccountHolder.addSticker(v.getContext(), path);
                        }
                        else {
                            KitCommonUtils.showOkDialog(MXEmojiDetailActivity.this, "",
                                    getString(R.string.mx_emoji_add_pay_hint), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        }
                    }
                    catch (Throwable e) {
                        MXLog.log("emoji", "emoji detail#add to sticker error {}", e);
                    }
                }

                @Override
                public void sendEmoji() {
                    forwardEmoji();
                    moreDialog.dismiss();
                }
            });
            // Guards against showing the same dialog twice.
            if (!moreDialog.isShowing()) {
                moreDialog.show();
            }
        } else if (id == R.id.btn_add_group) {
            // A disabled button sends no clicks, so this only runs in the add or buy state. The
            // add label means a free add with an immediate preload; any other label leads to the
            // purchase confirmation.
            if (addText.equals(addGroupButton.getText().toString())) {
                addGroupButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                preloadGroupEmojis(wrappedEmoji.mGroup,wrappedEmoji.mEmojiList);
            }
            else {
                showBuyConfirmDialog(wrappedEmoji.mGroup);
            }
        } else if (id == R.id.ll_group_contain) {
            // Ignores taps until a group with a uuid is known.
            if (wrappedEmoji.mGroup == null || TextUtils.isEmpty(wrappedEmoji.mGroup.getUuid())) {
                return;
            }
            String link = "launchApp://points_Store#/expression_detail?uuid=" + wrappedEmoji.mGroup.getUuid();
            NativeOperation operation = new NativeOperation();
            operation.construct(link);
            // A missing conversation counts as a single-user one, so the scenario id is 1001
            // unless the conversation is multi-user, which gives 1002.
            boolean isGroup = conversation == null ? false: conversation.isMultiUser();
            operation.setScenarioId(isGroup ? 1002 : 1001);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, link, null, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_detail);
        // identityId, the service and the label strings are all set before handleIntentData and
        // initData, which read them. The order of the three calls that follow matters as well.
        this.identityId = AccountHolder.getIdentityId();
        this.service = new EmojiService();

        this.addText = getString(R.string.mx_emoji_group_add_text);
        this.buyText = getString(R.string.mx_emoji_group_buy_text, 20);
        this.addedText = getString(R.string.mx_emoji_group_added_text);
        this.lowerStateText = getString(R.string.mx_emoji_group_state_lower);

        handleIntentData();
        initView();
        initData();
    }
}
