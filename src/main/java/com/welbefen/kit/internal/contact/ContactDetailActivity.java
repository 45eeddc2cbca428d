/*
 * Shows one person's contact detail page. onCreate reads the person id and the show-send flag from
 * the intent, resolves the signed-in identity and whether an add-friend request applies, then
 * binds views in initView. loadPersonDetail then fetches the person through PersonInfoService, and
 * its success callback calls initScreen, which fills the page and decides which action rows are
 * visible. The common-person and VIP switches send updates to the server and copy each result into
 * local stores; restoringSwitchState keeps their listeners quiet while code resets a switch.
 * Removing a contact goes through a confirmation dialog whose DeleteClickListener and
 * DeleteCallback read this activity's person, personService and currentUserId fields directly.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.MXBackLogCalendarActivity;
import com.welbefen.kit.internal.common.assist.WorkingStateManager;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.circle.PersonalCircleUI;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarDivideView;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ScreenUtils;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * The OnTouchListener part serves only the attention-tip button, which initView registers.
 */
@SuppressLint("UseSparseArrays")
public class ContactDetailActivity extends BaseActivity implements View.OnTouchListener {
    
    public static final String SEARCHED_PERSON_DETAIL = "searched_person_detail";
    
    /**
     * Screen diagonal in inches at or above which showAttentionTip widens the tip popup from 500
     * to 700 pixels.
     */
    public static final double TABLET_SCREEN_INCHES = 5.5;
    
    /**
     * Intent extra holding the person id. onCreate falls back to -999, which is also
     * currentUserId's initial value, so if both are missing the ids match and the page takes its
     * own-profile branches.
     */
    public static final String PERSON_ID_EXTRA = "person_id";
    
    /**
     * Intent extra read in onCreate. When it is false, initScreen hides the send row after every
     * other send rule has run.
     */
    public static final String SHOW_SEND_BUTTON_EXTRA = "show_send_button";
    
    /**
     * Built once in initScreen from the loaded person and the friend and VIP flags, then added to
     * contentLayout.
     */
    private ContactDetailAccountScreen accountScreen = null;
    
    private DetailMessageScreen messageScreen = null;
    
    private boolean showSendButton = true;
    
    /**
     * Sentinel -999 until onCreate reads the extra.
     */
    private int personId = -999;
    
    /**
     * Loaded detail, null until loadPersonDetail succeeds. It is package-visible so the delete
     * dialog's listener and callback can read its id.
     */
    WBPersonExtension person = null;
    
    /**
     * Whether the person is in the current user's common-person store. It is read once per load
     * and decides the common-person switch and the friend-mode rows.
     */
    private boolean isFriend = false;
    
    /**
     * Current special-attention state. The VIP listener sends its negation and flips it only on
     * success; on failure the switch is reset to it.
     */
    private boolean isVip = false;
    
    /**
     * True while a switch is set back from code, so its listener sends nothing.
     */
    private boolean restoringSwitchState = false;
    
    private LinearLayout contentLayout = null;
    
    private ImageButton titleLeftButton = null;
    
    private TextView titleNameText = null;
    
    /**
     * Created in onCreate before the load starts. DeleteClickListener and DeleteCallback also call
     * it.
     */
    PersonInfoService personService = null;
    
    /**
     * Id of the signed-in identity, or -999 when there is none; loadPersonDetail skips the friend
     * and VIP lookups in that case.
     */
    int currentUserId = -999;
    
    /**
     * True only when add-new-friend mode is on, the person is not a stored personal contact, and
     * the person is not the current user. It turns the send button into an add-friend request and
     * hides the common-person, files, circle and special-attention entries.
     */
    private boolean canAddFriend = false;
    
    /**
     * The action rows (special attention, common person, send, delete) are shown or hidden by
     * initScreen and updateActionVisibility.
     */
    private RelativeLayout specialAttentionLayout;
    
    private RelativeLayout commonPersonLayout;
    
    private LinearLayout sendLayout;
    
    private Switch commonPersonSwitch;
    
    private Switch attentionSwitch;
    
    private RelativeLayout titleBar;
    
    private TextView personNameText;
    
    private LinearLayout deleteButtonLayout;
    
    private TextView deleteButton;
    
    private TextView sendSmsButton;
    
    private ImageView filesIcon;
    
    private RelativeLayout userNameContainer;
    
    private MXAvatarOrnamentImageView avatarOrnamentView;
    
    private RelativeLayout detailContainer;
    
    private ProgressBar loadingBar;
    
    private TextView callPhoneText;
    
    private ImageView circleIcon;
    
    private ImageView statusIcon;
    
    private LinearLayout attentionCommonLayout;
    
    private LinearLayout integralLayout;
    
    private LinearLayout meritLayout;
    
    private TextView integralText;
    
    private TextView meritText;
    
    private ImageView commonPersonDivider;
    
    private ImageView backlogNewIcon;
    
    /**
     * Avatar options with 10dp rounded corners, built in onCreate and used by loadImage.
     */
    private RequestOptions requestOptions;
    
    private TextView departmentText;
    
    private TextView titleText;
    
    private MXThemeTitleBarDivideView titleDivideView;
    
    private ImageButton attentionTipButton;
    
    /**
     * Created on the first tip press together with tipText, then reused.
     */
    private PopupWindow attentionTipPopup;
    
    private TextView tipText;
    
    /**
     * Overlay that dims the avatar when the person is offline or their status is empty.
     */
    private View avatarCover;
    
    /**
     * Working-state row filled by updateUserState.
     */
    private View ownnessLayout;
    
    private TextView stateText;
    
    private ImageView ownnessIcon;
    
    private View placeView;
    
    /**
     * Request code for LargeAvatarActivity; onActivityResult matches it to apply an edited avatar.
     */
    private static final int REQUEST_AVATAR_EDIT = 1117;
    
    /**
     * Asks the server to mark the person as a common contact and shows an in-progress dialog while
     * waiting. On success it stores the person locally as a ContactPeople and sets the contact
     * refresh mark for the current user.
     */
    private void addCommonPerson() {
        personService.updateCommonPerson(true, person.getId(), new ServiceCallback(ContactDetailActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
            
            @Override
            public void success(Object result) {
                // The local store is written only after the server accepts, so a failed request
                // leaves it unchanged.
                List<ContactPeople> peopleList = new ArrayList<ContactPeople>();
                peopleList.add(toContactPeople(person));
                personService.saveCommonPeople(ContactDetailActivity.this, currentUserId, peopleList);
                MXPreferenceEngine.getInstance(ContactDetailActivity.this).saveContactRefreshMark(currentUserId);
            }
        });
    }
    
    /**
     * Places the popup's top-left corner at the anchor's right edge, one anchor height above the
     * anchor's top. For example, an anchor at screen (100, 400) sized 48x48 gives (148, 352).
     */
    private int[] getPopupLocation(View anchor, View popupView) {
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        
        anchor.getLocationOnScreen(anchorLocation);
        
        int anchor_y = anchorLocation[1];
        int anchor_x = anchorLocation[0];
        int height = anchor.getHeight();
        int width = anchor.getWidth();
        
        location[0] = anchor_x + width;
        location[1] = anchor_y - height;
        
        return location;
    }
    
    /**
     * Splits the semicolon-separated call phones. With several numbers the user picks one in a
     * bottom dialog. With one number, that dialog is used only when a dial prefix is configured
     * and the number passes isMobileNumber; otherwise a registered dial listener or the system
     * dialer takes it. Null or empty phones do nothing. For example, "a;b;" gives two entries,
     * because Java's split drops trailing empty strings.
     */
    private void dialPhone() {
        
        if (person == null) {
            return;
        }
        
        String mobile = person.getCall_phones();
        if (mobile != null && !"".equals(mobile)) {
            String[] mobiles = mobile.split(";");
            if (mobiles.length == 1) {
                String callWithPrefix = getString(R.string.mx_config_dial_plus);
                
                // A non-empty prefix resource plus a mobile-looking number sends even a single
                // number to the bottom dialog.
                if (callWithPrefix != null && !"".equals(callWithPrefix) && ListLogFormatter.isMobileNumber(mobiles[0])) {
                    ContactCallBottomDialog callDialog = new ContactCallBottomDialog(this, person.getName(), person.getAvatar_url(), mobiles);
                    if (!callDialog.isShowing()) {
                        callDialog.show();
                    }
                } else {
                    // A dial listener registered on the contact manager takes precedence over the
                    // system dialer.
                    ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if (listener != null) {
                        listener.onDial(ContactDetailActivity.this, person.getName(), person.getAvatar_url(), mobiles[0]);
                    } else {
                        KitCommonUtils.dialPhone(this, mobiles[0]);
                    }
                }
                
            } else if (mobiles.length > 1) {
                ContactCallBottomDialog callDialog = new ContactCallBottomDialog(this, person.getName(), person.getAvatar_url(), mobiles);
                if (!callDialog.isShowing()) {
                    callDialog.show();
                }
            }
        }
    }
    
    /**
     * Reads the current visibility of the send, special-attention and common/delete rows, so
     * callers must set those rows first. A deactivated person gets a suffixed name and loses every
     * action row. When none of the three groups is visible, the remaining rows are hidden.
     * Otherwise the rows are hidden if the userShow entry matching the name is marked deleted. The
     * circle icon is also hidden when work circle is off.
     */
    private void updateActionVisibility(WBPersonExtension person) {
        boolean isMessage = sendLayout.getVisibility() == View.VISIBLE;
        
        boolean isAddSpecial = specialAttentionLayout.getVisibility() == View.VISIBLE;
        
        boolean isAddCommon = commonPersonLayout.getVisibility() == View.VISIBLE || deleteButtonLayout.getVisibility() == View.VISIBLE;
        
        if (person != null && !person.isActived()) {
            String prompt = this.getResources().getString(R.string.mx_person_deleted);
            // Resource flag that picks the nickname over the real name; initScreen reads the same
            // flag.
            boolean propertyServer = ResourceUtils.getBooleanByNameOrDefault(this, "mx_person_use_nick_name", false);
            
            if (propertyServer) {
                personNameText.setText(person.getNickname() + prompt);
            } else {
                personNameText.setText(person.getName() + prompt);
            }
            
            // Clears the start, top, end and bottom drawables around the name.
            personNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            sendLayout.setVisibility(View.GONE);
            specialAttentionLayout.setVisibility(View.GONE);
            commonPersonLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
            return;
        }
        if (!isMessage && !isAddSpecial && !isAddCommon) {
            commonPersonLayout.setVisibility(View.GONE);
            specialAttentionLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
        } else {
            // the first entry whose value is the person's name decides whether the person is hidden
            List<UserDetailShow> detailShowList = person.getUserShow();
            boolean hiddenUser = false;
            if (detailShowList != null && !detailShowList.isEmpty()) {
                for (UserDetailShow userDetailShow : detailShowList) {
                    String name = person.getName();
                    if (name != null && name.equals(userDetailShow.getValue())) {
                        if (userDetailShow.isDeleted()) {
                            hiddenUser = true;
                            break;
                        }
                        break;
                    }
                }
            }
            
            if (hiddenUser) {
                commonPersonLayout.setVisibility(View.GONE);
                specialAttentionLayout.setVisibility(View.GONE);
                deleteButtonLayout.setVisibility(View.GONE);
            }
        }
        
        boolean enabled = FeatureChecker.getInstance(ContactDetailActivity.this).isWorkCircleEnabled();
        if (!enabled) {
            circleIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * Confirms removal; in add-new-friend mode the message names the person. The positive button
     * runs DeleteClickListener, which sends the request and, when finishContactDetail is true,
     * closes the page on success. The dialog is not cancelable, so back or outside taps cannot
     * close it without a choice.
     */
    private void showDeleteDialog(final boolean finishContactDetail) {
        String msg = MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ContactDetailActivity.this) ? String.format(getString(R.string.mx_ask_delete_friend), person.getName()) : getString(R.string.mx_ask_delete_person);
        new MXDialog.Builder(ContactDetailActivity.this).setTitle(R.string.mx_delete_contact).setMessage(msg).setPositiveButton(R.string.mx_delete, new DeleteClickListener(this, finishContactDetail)).setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the switch path passes false. Cancelling there turns the switch back on
                // under restoringSwitchState, so its listener does not add the person again.
                if (!finishContactDetail) {
                    restoringSwitchState = true;
                    commonPersonSwitch.setChecked(true);
                    restoringSwitchState = false;
                }
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }
    
    private void loadImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, requestOptions);
    }
    
    /**
     * Returns the revisable flag of the first userShow entry whose column matches. It returns
     * false for null input, an empty list or no match. For example, asking for "avatar" when the
     * only entry has column "email" gives false.
     */
    private boolean isFieldRevisable(WBPersonExtension wbPerson, String columnName) {
        if (wbPerson == null || columnName == null) {
            return false;
        }
        List<UserDetailShow> userShows = wbPerson.getUserShow();
        if (userShows == null || userShows.size() == 0) {
            return false;
        }
        for (UserDetailShow userDetailShow : userShows) {
            if (columnName.equals(userDetailShow.getColumn())) {
                return userDetailShow.isRevisable();
            }
        }
        return false;
    }
    
    /**
     * Called from loadPersonDetail's success callback once person is set. It fills the name,
     * department, position, working state, online status and avatar, then sets action-row
     * visibility in stages where later steps override earlier ones: active state, add-action
     * policy, add-friend versus IM send button and VIP switch, add-new-friend mode,
     * enable_actions, the chat permission bit, the show-send extra, and finally the files, circle
     * and corporate-chat buttons. Reordering the stages changes which rows end up visible.
     */
    @TargetApi(14)
    private void initScreen() {
        // Your own profile gets a fixed title instead of the name.
        if (personId == currentUserId) {
            titleNameText.setText(R.string.mx_more_current_account_info);
        } else {
            titleNameText.setText(person.getName());
        }
        boolean propertyServer = ResourceUtils.getBooleanByNameOrDefault(this, "mx_person_use_nick_name", false);
        
        if (propertyServer) {
            personNameText.setText(person.getNickname());
        } else {
            personNameText.setText(person.getName());
        }
        
        // The department and position lines stay hidden unless their resource flags are set.
        boolean isShowDepartment = ResourceUtils.getBooleanByNameOrDefault(ContactDetailActivity.this, "mx_contact_detail_show_department", false);
        if (isShowDepartment) {
            departmentText.setVisibility(View.VISIBLE);
            departmentText.setText(person.getDepartment());
        } else {
            departmentText.setVisibility(View.GONE);
        }
        
        boolean isShowCompanyPosition = ResourceUtils.getBooleanByNameOrDefault(ContactDetailActivity.this, "mx_contact_detail_show_company_position", false);
        if (isShowCompanyPosition) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(person.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        
        updateUserState();
        
        updateOnlineStatus();
        
        // Adds 8dp rounded corners to the kit's avatar options and appends the name as a query
        // parameter to the avatar URL.
        RequestOptions options = MXKit.getInstance().getAvatarDisplayImageOptions();
        options.transform(new RoundedCornersTransformation(WindowUtils.dip2px(this, 8.0F), 0));
        avatarOrnamentView.init(person.getAvatar_url() + "?name=" + person.getName(), person.getOrnament_url(), options);
        
        // When the cached avatar is non-empty and differs from the loaded one, conversation
        // avatars are updated on the global thread pool so the UI thread is not blocked.
        CachePerson cachePerson = MXAPI.getInstance(this).getCachePerson(this, person.getId());
        if (cachePerson != null) {
            String oldAvatar = cachePerson.getAvatar_url();
            String newAvatar = person.getAvatar_url();
            
            if (!TextUtils.isEmpty(oldAvatar) && !oldAvatar.equals(newAvatar)) {
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        MXAPI.getInstance(ContactDetailActivity.this).updateConversationAvatar(ContactDetailActivity.this, person.getId(), person.getAvatar_url(), currentUserId);
                    }
                });
            }
        }
        
        avatarOrnamentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // editable unless an "avatar" entry says otherwise
                boolean avatarRevisable = true;
                List<UserDetailShow> detailShowList = person.getUserShow();
                if (detailShowList != null && !detailShowList.isEmpty()) {
                    for (UserDetailShow userDetailShow : detailShowList) {
                        if ("avatar".equals(userDetailShow.getColumn())) {
                            avatarRevisable = userDetailShow.isRevisable();
                            break;
                        }
                    }
                }
                // Both flags are passed. avatar_edit_enabled is true when no avatar entry exists,
                // while avatar_revisable from isFieldRevisable is false in that case.
                Intent intent = new Intent(ContactDetailActivity.this, LargeAvatarActivity.class);
                intent.putExtra("small_avatar", person.getAvatar_url());
                intent.putExtra("large_avatar", person.getLargeAvatar_url());
                intent.putExtra("avatar_edit_enabled", avatarRevisable);
                intent.putExtra("person_id", personId);
                intent.putExtra("avatar_revisable", isFieldRevisable(person, "avatar"));
                startActivityForResult(intent, REQUEST_AVATAR_EDIT);
            }
        });
        
        // A negative integral or merit value hides its block; zero is shown.
        if (person != null && person.getIntegral() >= 0) {
            integralLayout.setVisibility(View.VISIBLE);
            integralText.setText(String.valueOf(person.getIntegral()));
        } else {
            integralLayout.setVisibility(View.GONE);
        }
        
        if (person != null && person.getMerit_score() >= 0) {
            meritLayout.setVisibility(View.VISIBLE);
            meritText.setText(String.valueOf(person.getMerit_score()));
        } else {
            meritLayout.setVisibility(View.GONE);
        }
        
        // accountScreen is created only if absent and is added to contentLayout on each call.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (accountScreen == null) {
            accountScreen = new ContactDetailAccountScreen(this, person, isFriend, isVip);
        }
        contentLayout.addView(accountScreen, layoutParams);
        
        // This is set before the VIP listener is attached below, so the initial state sends no
        // request.
        attentionSwitch.setChecked(isVip);
        // The call button shows when either the mobile or the work number is set.
        if (TextUtils.isEmpty(person.getCellvoice1()) && TextUtils.isEmpty(person.getWorkvoice())) {
            callPhoneText.setVisibility(View.GONE);
        } else {
            callPhoneText.setVisibility(View.VISIBLE);
        }
        
        // A deactivated person loses all action rows here. Later stages can show some again, but
        // the enable_actions step near the end hides them again in both of its branches.
        if (!person.isActived()) {
            commonPersonLayout.setVisibility(View.GONE);
            specialAttentionLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
            
        }
        
        // The common-person row is hidden when the contact manager disables add actions or while
        // in the add-friend state; otherwise it and the delete row show for everyone but the
        // current user.
        if (MXUIEngine.getInstance().getContactManager().isDisableUserContactAddActionEnabled() || canAddFriend) {
            commonPersonLayout.setVisibility(View.GONE);
            
        } else {
            if (personId == currentUserId) {
                commonPersonLayout.setVisibility(View.GONE);
                deleteButtonLayout.setVisibility(View.GONE);
            } else {
                commonPersonLayout.setVisibility(View.VISIBLE);
                deleteButtonLayout.setVisibility(View.VISIBLE);
            }
        }
        
        // In the add-friend state the send button opens a verification request for this person.
        if (canAddFriend) {
            sendSmsButton.setText(R.string.mx_search_add_new_friend_btn_text);
            sendSmsButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactDetailActivity.this, ContactVerificationActivity.class);
                    intent.putExtra("personal_id", person.getId());
                    startActivity(intent);
                }
            });
            
        } else {
            // With IM on, the send button opens a conversation. An existing conversation with this
            // person is refreshed into the intent; otherwise the person is cached and a new draft
            // conversation is built in memory.
            if (FeatureChecker.getInstance(ContactDetailActivity.this).isImEnabled()) {
                
                sendSmsButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Conversation conversation = null;
                        
                        conversation = ChatDatabase.getInstance(ContactDetailActivity.this).findConversationByInterlocutor(person.getId(), currentUserId, null, false);
                        
                        Intent intent = null;
                        if (conversation != null) {
                            intent = new Intent(ContactDetailActivity.this, ConversationActivity.class);
                            intent.putExtra("conversation_object", conversation);
                            KitCommonUtils.refreshConversation(ContactDetailActivity.this, conversation, intent);
                        } else {
                            CacheEngine.getInstance(ContactDetailActivity.this).saveWBPerson(person);
                            intent = new Intent(ContactDetailActivity.this, ConversationActivity.class);
                            Conversation conv = new Conversation();
                            conv.setMulti_user("false");
                            conv.setInterlocutor_user_ids(String.valueOf(person.getId()));
                            conv.setCreator_id(currentUserId);
                            conv.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                            conv.setDraft("true");
                            conv.setTop_at("");
                            conv.setCurrent_user_id(currentUserId);
                            // The id comes from the new object's hashCode, because a draft has no
                            // stored conversation id yet.
                            conv.setConversation_id(conv.hashCode());
                            
                            intent.putExtra("conversation_object", conv);
                        }
                        intent.putExtra("conversation_back", true);
                        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                        // ConversationActivity in the task instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        
                        startActivity(intent);
                    }
                });
                
                // Special attention needs the kit's contact-VIP option. Without it the row is
                // hidden and updateActionVisibility re-evaluates the remaining rows.
                boolean isVipEnabled = MXKit.getInstance().getKitConfiguration().isContactVip();
                if (isVipEnabled) {
                    attentionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (restoringSwitchState) {
                                return;
                            }
                            // Sends !isVip rather than isChecked, so each toggle requests the
                            // opposite of the stored state. isVip changes only in success, after
                            // the local VIP store is updated.
                            personService.updateVipPerson(!isVip, String.valueOf(person.getId()), new ServiceCallback(ContactDetailActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                
                                @Override
                                public void failure(MXError error) {
                                    // Resets the switch to isVip with restoringSwitchState set, so
                                    // the reset does not send another request.
                                    super.failure(error);
                                    restoringSwitchState = true;
                                    attentionSwitch.setChecked(isVip);
                                    restoringSwitchState = false;
                                }
                                
                                @Override
                                public void success(Object result) {
                                    // After a removal, if no VIP messages remain, the chat
                                    // toolbar's VIP status is switched off.
                                    if (isVip) {
                                        personService.deleteVipPerson(ContactDetailActivity.this, currentUserId, person.getId());
                                        List<ConversationMessage> vipMessags = ChatToolBarHelper.getInstance().queryVipMessages(ContactDetailActivity.this);
                                        if (vipMessags == null || vipMessags.size() <= 0) {
                                            ChatToolBarHelper.getInstance().updateToolBarVipStatus(ContactDetailActivity.this, false);
                                        }
                                    } else {
                                        List<ContactPeople> peopleList = new ArrayList<ContactPeople>();
                                        peopleList.add(toContactPeople(person));
                                        personService.saveVipPeople(ContactDetailActivity.this, currentUserId, peopleList);
                                    }
                                    isVip = !isVip;
                                }
                            });
                        }
                    });
                } else {
                    specialAttentionLayout.setVisibility(View.GONE);
                    updateActionVisibility(person);
                }
                
            } else {
                sendLayout.setVisibility(View.GONE);
                specialAttentionLayout.setVisibility(View.GONE);
                updateActionVisibility(person);
            }
        }
        
        // Add-new-friend mode replaces the common-person switch with a delete-friend button that
        // closes the page after a successful delete. Special attention and delete show only for
        // friends, and delete never shows on your own profile. Outside this mode the switch
        // mirrors isFriend and the delete button is hidden.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ContactDetailActivity.this)) {
            
            commonPersonLayout.setVisibility(View.GONE);
            commonPersonDivider.setVisibility(View.GONE);
            
            if (!this.isFriend) {
                specialAttentionLayout.setVisibility(View.GONE);
                deleteButtonLayout.setVisibility(View.GONE);
            } else {
                if (personId != currentUserId) {
                    deleteButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteButtonLayout.setVisibility(View.GONE);
                }
                
                specialAttentionLayout.setVisibility(View.VISIBLE);
                deleteButton.setText(R.string.mx_delete_friend_person);
                deleteButton.setTextColor(this.getResources().getColor(R.color.mx_viewfinder_laser));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(true);
                    }
                });
                
                if (!FeatureChecker.getInstance(ContactDetailActivity.this).isImEnabled()) {
                    specialAttentionLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.GONE);
                }
            }
        } else {
            deleteButtonLayout.setVisibility(View.GONE);
            commonPersonLayout.setVisibility(View.VISIBLE);
            if (!this.isFriend) {
                // The switch is set before its listener is attached below, so this triggers no add
                // or delete.
                commonPersonSwitch.setChecked(false);
            } else {
                commonPersonSwitch.setChecked(true);
                if (!FeatureChecker.getInstance(ContactDetailActivity.this).isImEnabled()) {
                    specialAttentionLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.GONE);
                }
            }
        }
        
        // Checking the switch adds the person through addCommonPerson. Unchecking only asks for
        // confirmation; the removal request is sent from the dialog.
        commonPersonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoringSwitchState) {
                    return;
                }
                if (isChecked) {
                    addCommonPerson();
                } else {
                    showDeleteDialog(false);
                }
            }
        });
        
        // With enable_actions off, every action row is hidden, whatever the steps above set.
        if (person.isEnable_actions()) {
            updateActionVisibility(person);
        } else {
            commonPersonLayout.setVisibility(View.GONE);
            specialAttentionLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
        }
        
        filesIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, ContactPersonalFileActivity.class);
                intent.putExtra("person_id", personId);
                startActivity(intent);
            }
        });
        
        this.circleIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, PersonalCircleUI.class);
                intent.putExtra("person_id", personId);
                intent.putExtra("circle_bg_url", person.getWorkcircle_background_url());
                intent.putExtra("username", person.getName());
                intent.putExtra("avatar_url", person.getAvatar_url());
                ContactDetailActivity.this.startActivity(intent);
            }
        });
        
        // bit 2 of the permission allows chatting with the person
        if ((person.getPermission() & 2) != 2) {
            // For example, permission 3 keeps send (3 & 2 = 2), while permission 4 hides it (4 & 2
            // = 0).
            sendLayout.setVisibility(View.GONE);
        }
        
        // Applied after the permission check, so a false extra hides the row whatever the
        // permission allows.
        if (!showSendButton) {
            sendLayout.setVisibility(View.GONE);
        }
        
        // The files icon is shown by default; it is hidden in the add-friend state or when the
        // resource flag is false.
        boolean filesEnabled = ResourceUtils.getBooleanByNameOrDefault(this, "mx_show_file_enabled", true);
        if (canAddFriend || !filesEnabled) {
            filesIcon.setVisibility(View.GONE);
        }
        
        if (canAddFriend) {
            specialAttentionLayout.setVisibility(View.GONE);
        }
        
        if (!FeatureChecker.getInstance(ContactDetailActivity.this).isWorkCircleEnabled() || canAddFriend) {
            if (circleIcon != null) {
                circleIcon.setVisibility(View.GONE);
            }
        }
        
        // The corporate chat button is hidden on your own profile; for others it opens
        // CorporateChatUI with the person's id as user_id.
        View btnChat = findViewById(R.id.btnCorporateChat);
        if (personId == currentUserId) {
            btnChat.setVisibility(View.GONE);
        } else {
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("what_purpose", "corporate_chat");
                    params.putInt("title_res", R.string.mx_corporate_group_chat);
                    params.putInt("user_id", personId);
                    ActivityUtils.startWithParams(v.getContext(), CorporateChatUI.class, params);
                }
            });
        }
    }
    
    /**
     * Binds views and themes the title bar and name container with the current skin color. It
     * reads personId and currentUserId, so onCreate must set them first. Handlers that read person
     * are bound before loading but run only on a tap, and the backlog icon becomes visible only
     * once loadPersonDetail has set person.
     */
    private void initView() {
        placeView = findViewById(R.id.mx_contact_place_view);
        titleBar = (RelativeLayout) findViewById(R.id.system_title);
        titleDivideView = (MXThemeTitleBarDivideView) findViewById(R.id.mx_system_title_divide_view);
        
        titleNameText = (TextView) findViewById(R.id.title_name);
        
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        titleDivideView.setVisibility(View.GONE);
        
        // Color.parseColor throws IllegalArgumentException for a theme color string it cannot
        // parse.
        String themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        placeView.setBackgroundColor(Color.parseColor(themeColor));
        titleBar.setBackgroundColor(Color.parseColor(themeColor));
        
        titleLeftButton.setColorFilter(getResources().getColor(R.color.mx_white));
        titleNameText.setTextColor(getResources().getColor(R.color.mx_white));
        
        // Offsets the title bar by the status bar height so it sits below the status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        params.topMargin = MXStatusBarUtils.getStatusBarHeight(this);
        titleBar.setLayoutParams(params);
        
        MXStatusBarUtils.setStatusBarMode(this, false);
        
        userNameContainer = (RelativeLayout) findViewById(R.id.container_user_name);
        
        GradientDrawable drawable = ThemeUtils.changeCircleShapeDrawableColor(this, R.drawable.mx_contact_detail_person_contain_bg, themeColor);
        userNameContainer.setBackground(drawable);
        
        avatarOrnamentView = (MXAvatarOrnamentImageView) findViewById(R.id.iv_avatarOrnament);
        personNameText = (TextView) findViewById(R.id.person_name);
        deleteButton = (TextView) findViewById(R.id.person_delete_btn);
        commonPersonSwitch = (Switch) findViewById(R.id.mx_swith_common_person);
        circleIcon = (ImageView) findViewById(R.id.mx_person_circle_icon);
        filesIcon = (ImageView) findViewById(R.id.mx_person_files_icon);
        sendSmsButton = (TextView) findViewById(R.id.send_sms);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        detailContainer = (RelativeLayout) findViewById(R.id.person_detail_contianer);
        attentionSwitch = (Switch) findViewById(R.id.mx_swith_attention);
        
        sendLayout = (LinearLayout) findViewById(R.id.send_layout);
        callPhoneText = (TextView) findViewById(R.id.call_phone);
        deleteButtonLayout = (LinearLayout) findViewById(R.id.person_delete_btn_layout);
        commonPersonLayout = (RelativeLayout) findViewById(R.id.mx_common_person);
        specialAttentionLayout = (RelativeLayout) findViewById(R.id.mx_spacial_attention);
        integralLayout = (LinearLayout) findViewById(R.id.ll_mx_contact_switch_detail_extra_info_integral);
        meritLayout = (LinearLayout) findViewById(R.id.ll_mx_contact_switch_detail_extra_info_merit);
        integralText = (TextView) findViewById(R.id.integral_content);
        meritText = (TextView) findViewById(R.id.merit_content);
        commonPersonDivider = (ImageView) findViewById(R.id.iv_contact_common_person_divider);
        
        backlogNewIcon = (ImageView) findViewById(R.id.mx_backlog_new_icon);
        
        sendSmsButton.setBackgroundResource(R.drawable.mx_contact_send_msg_btn_bg);
        GradientDrawable circleDrawable = ThemeUtils.changeCircleShapeDrawableColor(this, R.drawable.mx_contact_call_btn_bg, themeColor);
        callPhoneText.setBackground(circleDrawable);
        
        backlogNewIcon.setOnClickListener(v -> {
            MXBackLogCalendarActivity.startForPerson(ContactDetailActivity.this, personId, person.getTodo_assistant());
        });
        
        // Ignores taps before the detail has loaded.
        callPhoneText.setOnClickListener(v -> {
            
            if (person == null) {
                return;
            }
            
            dialPhone();
            
        });
        
        attentionCommonLayout = (LinearLayout) findViewById(R.id.mx_attention_and_common_person_layout);
        
        departmentText = (TextView) findViewById(R.id.mx_person_dept);
        titleText = (TextView) findViewById(R.id.mx_person_title);
        
        attentionTipButton = (ImageButton) findViewById(R.id.mx_attention_tip_btn);
        
        avatarCover = findViewById(R.id.contacts_avatar_cover);
        
        ownnessLayout = findViewById(R.id.llOwnness);
        stateText = (TextView) findViewById(R.id.tvState);
        ownnessIcon = (ImageView) findViewById(R.id.ivOwnness);
        
        float scale = WindowUtils.getDisplayMetrics(ContactDetailActivity.this).density;
        
        // Draws the watermark over the detail container, scaled by the display density.
        KitCommonUtils.addWaterMark(detailContainer, scale);
        
        // On your own profile the attention and common-person block is hidden entirely.
        if (currentUserId == personId) {
            attentionCommonLayout.setVisibility(View.GONE);
        }
        
        attentionTipButton.setOnTouchListener(this);
        
        // The calendar entries depend on personId and currentUserId, which onCreate has already
        // set.
        initCalendarEntries();
    }
    
    /**
     * Uses screen coordinates and measured size, with all edges inclusive. For example, a view at
     * (10, 20) sized 30x40 accepts x from 10 to 40 and y from 20 to 60. A null view returns false.
     */
    private boolean isInsideView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        
        int viewX1 = loc[0];
        int viewY1 = loc[1];
        
        int viewX2 = viewX1 + view.getMeasuredWidth();
        int viewY2 = viewY1 + view.getMeasuredHeight();
        
        if (y < viewY1 || y > viewY2) {
            return false;
        }
        
        if (x < viewX1 || x > viewX2) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Shows the progress bar and hides the content and send row until the fetch ends. On failure
     * the activity closes; on success it stores the person, looks up friend and VIP state when a
     * user is signed in, toggles the backlog icon, reveals the content and calls initScreen. The
     * send row is made visible here and may be hidden again by initScreen.
     */
    private void loadPersonDetail() {
        loadingBar.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        ServiceCallback callback = new ServiceCallback(this) {
            
            @Override
            public void failure(MXError error) {
                loadingBar.setVisibility(View.GONE);
                // The page closes after the error is reported, because initScreen cannot run
                // without a loaded person.
                super.failure(error);
                ContactDetailActivity.this.finish();
            }
            
            @Override
            public void success(Object result) {
                super.success(result);
                person = (WBPersonExtension) result;
                
                if (currentUserId != -999) {
                    isFriend = personService.isCommonPerson(ContactDetailActivity.this, currentUserId, personId);
                    isVip = personService.isVipPerson(ContactDetailActivity.this, currentUserId, personId);
                }
                
                if (person.getTodo_assistant() != 0) {
                    backlogNewIcon.setVisibility(View.VISIBLE);
                } else {
                    backlogNewIcon.setVisibility(View.GONE);
                }
                
                loadingBar.setVisibility(View.GONE);
                detailContainer.setVisibility(View.VISIBLE);
                sendLayout.setVisibility(View.VISIBLE);
                initScreen();
            }
        };
        personService.getPersonDetail(personId, currentUserId, callback);
    }
    
    /**
     * Copies the fields the local common and VIP stores keep. The avatar uses the DB form of the
     * URL, the mobile number comes from cellvoice1 and the work number from workvoice.
     */
    private ContactPeople toContactPeople(WBPersonExtension person) {
        ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        
        contactPeople.setPerson_id(person.getId());
        contactPeople.setPerson_name(person.getName());
        contactPeople.setPreferred_mobile(person.getPreferred_mobile());
        contactPeople.setMobile_number(person.getCellvoice1());
        contactPeople.setPinyin(person.getPinyin());
        contactPeople.setShort_pinyin(person.getShort_pinyin());
        contactPeople.setRole_code(person.getRole_code());
        contactPeople.setDept_name(person.getDepartment());
        contactPeople.setAvatar_url(person.getAvatar_urlForDB());
        contactPeople.setEmail(person.getEmail());
        contactPeople.setWork_number(person.getWorkvoice());
        contactPeople.setCall_phones(person.getCall_phones());
        contactPeople.setLogin_name(person.getLogin_name());
        contactPeople.setEmail_exts(person.getEmail_exts());
        contactPeople.setPermission(person.getPermission());
        contactPeople.setTitle(person.getTitle());
        
        return contactPeople;
    }
    
    private void launchCalendar() {
        String url = "launchApp://" + ResourceUtils.getStringByName(this, "mx_calendar_app_id");
        NativeOperation operation = new NativeOperation();
        operation.getExtParamMap().put("user_id", String.valueOf(personId));
        operation.getExtParamMap().put("type", "dayView");
        operation.construct(url);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, url, null, false);
    }
    
    /**
     * Builds the tip popup on first use and reuses it afterwards. Its width is 500 pixels, or 700
     * on screens of at least 5.5 inches, and its height wraps the text.
     */
    private void showAttentionTip(View anchor) {
        if (attentionTipPopup == null || tipText == null) {
            int popupWidth = 500;
            double screenInches = ScreenUtils.getInstance().getScreenInches(this);
            
            if (screenInches >= TABLET_SCREEN_INCHES) {
                popupWidth = 700;
            }
            tipText = new TextView(this);
            tipText.setBackgroundResource(R.drawable.mx_attention_tip_bg);
            tipText.setTextColor(getResources().getColor(R.color.mx_white));
            tipText.setText(R.string.mx_contact_detail_attention_tip);
            attentionTipPopup = new PopupWindow(tipText, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            attentionTipPopup.setBackgroundDrawable(new ColorDrawable());
        }
        
        int[] pos = getPopupLocation(anchor, tipText);
        
        // Skipped while the popup is already showing, so repeated presses do not show it again.
        if (!attentionTipPopup.isShowing()) {
            attentionTipPopup.showAtLocation(anchor, Gravity.START | Gravity.TOP, pos[0], pos[1]);
        }
    }
    
    /**
     * Shows the tip on ACTION_DOWN when the touch lands inside the attention-tip button, and
     * returns false so the button still gets its normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.mx_attention_tip_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    
                    if (!isInsideView(v, (int) event.getRawX(), (int) event.getRawY())) {
                        break;
                    }
                    showAttentionTip(v);
                    break;
            }
        }
        return false;
    }
    
    /**
     * Nothing shows unless calendar scheduling is enabled. Your own profile gets the my-calendar
     * entry; others get the group-calendar entry with its divider. Both open the same calendar day
     * view for personId.
     */
    private void initCalendarEntries() {
        if (!FeatureChecker.getInstance(this).isCalendarScheduleEnabled()) {
            return;
        }
        
        View splitter = findViewById(R.id.iv_contact_calendar_group_divider);
        RelativeLayout groupCalendarLayout = (RelativeLayout) findViewById(R.id.ll_contact_group_calendar);
        RelativeLayout myCalendarLayout = (RelativeLayout) findViewById(R.id.ll_contact_me_calendar);
        
        if (currentUserId == personId) {
            
            myCalendarLayout.setVisibility(View.VISIBLE);
            
            myCalendarLayout.setOnClickListener(v -> launchCalendar());
        } else {
            
            splitter.setVisibility(View.VISIBLE);
            groupCalendarLayout.setVisibility(View.VISIBLE);
            
            groupCalendarLayout.setOnClickListener(v -> launchCalendar());
        }
    }
    
    /**
     * Does nothing visible unless the online-status resource flag is set. An empty or offline
     * status dims the avatar with a cover and hides the ornament; mobile and web each show a
     * white-tinted icon. Any other value leaves the views as they are.
     */
    @TargetApi(17)
    private void updateOnlineStatus() {
        if (!ResourceUtils.getBooleanByNameOrDefault(this, "mx_contacts_online_status_display", false)) {
            avatarCover.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            return;
        }
        
        if (TextUtils.isEmpty(person.getOnline()) || "offline".equals(person.getOnline())) {
            avatarCover.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            avatarOrnamentView.hideAvatarOrnament();
            
        } else if ("mobile".equals(person.getOnline())) {
            
            avatarCover.setVisibility(View.GONE);
            
            // mutate() gives this drawable its own state, so the white tint does not affect other
            // uses of the same resource.
            Drawable d = getResources().getDrawable(R.drawable.mx_contacts_online_mobile).mutate();
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            
            statusIcon.setBackground(d);
            statusIcon.setVisibility(View.VISIBLE);
            
        } else if ("web".equals(person.getOnline())) {
            
            avatarCover.setVisibility(View.GONE);
            
            Drawable d = getResources().getDrawable(R.drawable.mx_contacts_online_web).mutate();
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            statusIcon.setBackground(d);
            statusIcon.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the working-state row only when there is a state, its id is not "nothing" and its name
     * is non-empty. The icon loads only when the state has one.
     */
    public void updateUserState() {
        MXWorkingStateBean state = person.getUserState();
        if (state == null) {
            ownnessLayout.setVisibility(View.GONE);
        } else {
            
            if (TextUtils.equals(state.getId(), "nothing")) {
                ownnessLayout.setVisibility(View.GONE);
            } else {
                
                String title = state.getName();
                if (TextUtils.isEmpty(title)) {
                    ownnessLayout.setVisibility(View.GONE);
                    return;
                }
                
                ownnessLayout.setVisibility(View.VISIBLE);
                stateText.setText(title);
                
                String icon = state.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    ImageLoader.getInstance().displayImage(WorkingStateManager.getInstance().getStateImageUrl(icon, false), ownnessIcon);
                }
            }
        }
    }
    
    /**
     * For the avatar request, a returned image_url re-initialises the avatar view, and a returned
     * avatar_url, if present, replaces the person's avatar. When a message screen exists, the
     * result is also passed to the circle handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR_EDIT && data != null) {
            String newAvatar = data.getStringExtra("image_url");
            if (!TextUtils.isEmpty(newAvatar)) {
                avatarOrnamentView.init(newAvatar + "?name=" + person.getName(), person.getOrnament_url());
                String avatarUrl = data.getStringExtra("avatar_url");
                if (!TextUtils.isEmpty(avatarUrl)) {
                    person.setAvatar_url(avatarUrl);
                }
            }
        }
        
        if (messageScreen != null) {
            KitCommonUtils.handleCircleActivityResult(this, messageScreen.getMessages(), messageScreen.getAdapter(), requestCode, resultCode, data, messageScreen.getGroupID());
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Order matters here: the extras and the current identity must be read before the canAddFriend
     * check and initView, and personService must exist before loadPersonDetail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_contact_switch_detail);
        
        contentLayout = (LinearLayout) findViewById(R.id.contact_detail_content);
        
        // Avatar options with 10dp rounded corners, applied on top of the kit defaults.
        requestOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions())
                .transform(new RoundedCornersTransformation(WindowUtils.dip2px(ContactDetailActivity.this, 10.0F), 0));
        Intent intent = this.getIntent();
        
        personId = intent.getIntExtra(PERSON_ID_EXTRA, -999);
        showSendButton = intent.getBooleanExtra(SHOW_SEND_BUTTON_EXTRA, true);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            currentUserId = account.getCurrentIdentity().getId();
        }
        // canAddFriend requires add-new-friend mode, no stored personal contact for the person,
        // and the person not being yourself.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ContactDetailActivity.this)) {
            if (!ChatDatabase.getInstance(ContactDetailActivity.this).hasPersonalContact(currentUserId, personId) && currentUserId != personId) {
                canAddFriend = true;
            } else {
                canAddFriend = false;
            }
        } else {
            canAddFriend = false;
        }
        
        personService = new PersonInfoService();
        
        initView();
        loadPersonDetail();
    }
    
    /**
     * Back finishes the page and consumes the key; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            
        }
        return super.onKeyDown(keyCode, event);
    }
}
