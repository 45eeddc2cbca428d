/*
 * Shows who has and has not read one chat message, as two tabs backed by fragments: the first
 * lists unread recipients, the second lists readers. onCreate builds the views, then initData
 * fills both lists from the intent extras and the person cache, writes the tab titles and attaches
 * the pager. A broadcast receiver registered afterwards moves a person from the unread list to the
 * read list when a receipt for this message arrives. It then rebuilds the titles and fragments and
 * tells the adapter to refresh. The lists, titles and fragments are shared fields that stay
 * index-aligned: tab 0 is unread, tab 1 is read.
 */
package com.welbefen.kit.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.im.view.CustomViewPager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;

public class MessageReceiptActivity extends BaseActivity implements View.OnClickListener {


    private TabLayout mTabMessageReadStatus;
    private CustomViewPager customViewPager;

    /**
     * One fragment per tab, in the same order as mTabTitle; the adapter reads its page count and
     * its pages straight from this list.
     */
    private List<MessageReadDetailFragment> messageReadDetailFragments = new ArrayList<>();

    private List<String> mTabTitle = new ArrayList<>();

    /**
     * Entries shown on the unread tab, matched by person id; filled once from the intent and
     * shrunk by the receipt receiver.
     */
    private List<ConversationMessageReadDetailInfo> messageUnReadDetailInfos = new ArrayList<>();
    /**
     * Entries shown on the read tab; the receiver appends to it but skips a person id that is
     * already present.
     */
    private List<ConversationMessageReadDetailInfo> messageReadDetailInfos = new ArrayList<>();
    private List<ContactPeople> contactPeopleList;
    /**
     * Receipt data taken from the intent; if the extra is missing it stays null and both fill
     * methods return without adding anything.
     */
    private ConversationMessageReadInfo messageReadInfo;
    private BroadcastReceiver receiver = null;

    private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {


        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the fragment's hash so that a freshly built fragment gets a new id;
            // FragmentPagerAdapter tags the fragments it adds by this id, so position-based ids
            // would bring back the old fragment after a rebuild.
            return messageReadDetailFragments.get(position).hashCode();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {

            // Fragments no longer in the list report POSITION_NONE, which makes
            // notifyDataSetChanged remove their pages instead of keeping stale ones.
            if (messageReadDetailFragments.contains(object)) {
                return messageReadDetailFragments.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position) {
            return messageReadDetailFragments.get(position);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return messageReadDetailFragments.size();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receipt);
        initView();
        initData();
        // Handles read receipts that arrive while the screen is open.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.message.receipt".equals(intent.getAction())) {
                    int readUserId = intent.getIntExtra("readUserId", 0);
                    String readTime = intent.getStringExtra("readTime");
                    // messageIds is a JSON array of ids; for "[7,9]" and a message id of 9 the
                    // loop below finds a match, and for any other message id the broadcast is
                    // ignored.
                    JSONArray messageIds = JSON.parseArray(intent.getStringExtra("messageIds"));
                    boolean hasMessageId = false;
                    for (int i = 0; i < messageIds.size(); i++) {
                        if (messageIds.getIntValue(i) == messageReadInfo.getMessage_id()) {
                            hasMessageId = true;
                            break;
                        }
                    }
                    if (!hasMessageId) return;
                    // Only the first unread entry with this person id is removed; the break right
                    // after the removal also stops the for-each before it steps over the changed
                    // list.
                    for (ConversationMessageReadDetailInfo conversationMessageReadDetailInfo : messageUnReadDetailInfos) {
                        if (conversationMessageReadDetailInfo.getPersonId() == readUserId) {
                            messageUnReadDetailInfos.remove(conversationMessageReadDetailInfo);
                            break;
                        }
                    }
                    CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(MessageReceiptActivity.this, readUserId);
                    // A person missing from the cache counts as a duplicate, so nothing is added
                    // for them; because of the short-circuit in the loop, cachePerson is never
                    // dereferenced when it is null.
                    boolean isDuplicateItem = null == cachePerson;
                    for (ConversationMessageReadDetailInfo messageReadDetailInfo : messageReadDetailInfos) {
                        if (isDuplicateItem || messageReadDetailInfo.getPersonId() == cachePerson.getPersonID()) {
                            isDuplicateItem = true;
                            break;
                        }
                    }
                    if (!isDuplicateItem) {
                        ConversationMessageReadDetailInfo conversationMessageReadDetailInfo = new ConversationMessageReadDetailInfo();
                        conversationMessageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                        conversationMessageReadDetailInfo.setKeyword("READ");
                        conversationMessageReadDetailInfo.setUserName(cachePerson.getName());
                        // readTime must be a decimal long string for Long.parseLong to accept it.
                        conversationMessageReadDetailInfo.setTime(DateUtils.formatShortDate(MessageReceiptActivity.this, Long.parseLong(readTime)));
                        conversationMessageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                        messageReadDetailInfos.add(conversationMessageReadDetailInfo);
                    }
                    // initTabTitle appends, so the titles are cleared first; the fragments are
                    // rebuilt from the updated lists, and the old ones are dropped through
                    // getItemPosition.
                    messageReadDetailFragments.clear();
                    mTabTitle.clear();
                    initTabTitle();
                    for (int i = 0; i < mTabTitle.size(); ++i) {
                        MessageReadDetailFragment fragment;
                        if (i == 0) {
                            fragment = MessageReadDetailFragment.newInstance(messageUnReadDetailInfos, true);
                        } else {
                            fragment = MessageReadDetailFragment.newInstance(messageReadDetailInfos, false);
                        }
                        messageReadDetailFragments.add(fragment);
                    }
                    fragmentPagerAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.message.receipt");
        // Only senders holding the app signature permission returned by MXKit can deliver this
        // action to the receiver.
        registerReceiver(receiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is caught and printed here.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the read tab entries from getRead, where each inner list holds a person id at index 0
     * and a read time at index 1; for example [[42, t]] yields one READ entry for person 42 with
     * time t, if 42 is in the cache.
     */
    private void fillReadDetailData() {

        if (null == messageReadInfo) return;

        List<List<Integer>> readStatus = messageReadInfo.getRead();

        for (int i = 0; i < readStatus.size(); i++) {

            ConversationMessageReadDetailInfo conversationMessageReadDetailInfo = new ConversationMessageReadDetailInfo();
            List<Integer> receiptPersonInfo = readStatus.get(i);
            int readerId = receiptPersonInfo.get(0);
            int date = receiptPersonInfo.get(1);
            CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this, readerId);

            // People absent from the cache or with role code 5 are left out.
            if (null != cachePerson && cachePerson.getRole_code() != 5) {
                conversationMessageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                conversationMessageReadDetailInfo.setKeyword("READ");
                conversationMessageReadDetailInfo.setUserName(cachePerson.getName());
                conversationMessageReadDetailInfo.setTime(DateUtils.formatTimestamp(String.valueOf(date), "yyyy-MM-dd HH:mm:ss"));
                conversationMessageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                messageReadDetailInfos.add(conversationMessageReadDetailInfo);
            }
        }
    }

    /**
     * Builds one SENT entry per unread person id, all stamped with the message's sent time from
     * value, which must parse as a long.
     */
    private void fillUnreadDetailData(String value) {

        if (null == messageReadInfo) return;

        List<Integer> unReadPersonIdsList = messageReadInfo.getUnread();

        for (Integer personId : unReadPersonIdsList) {

            ConversationMessageReadDetailInfo conversationMessageReadDetailInfo = new ConversationMessageReadDetailInfo();
            CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this, personId);

            if (null != cachePerson && cachePerson.getRole_code() != 5) {
                conversationMessageReadDetailInfo.setAvatarUrl(cachePerson.getAvatar_url());
                conversationMessageReadDetailInfo.setKeyword("SENT");
                conversationMessageReadDetailInfo.setUserName(cachePerson.getName());
                conversationMessageReadDetailInfo.setTime(DateUtils.formatShortDate(this, Long.parseLong(value)));
                conversationMessageReadDetailInfo.setPersonId(cachePerson.getPersonID());
                messageUnReadDetailInfos.add(conversationMessageReadDetailInfo);
            }
        }
    }

    private void initData() {

        // conversation_id defaults to 0 when the extra is absent.
        int conid = getIntent().getIntExtra("conversation_id", 0);
        String time = getIntent().getStringExtra("sent_time");
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // With no current user the method returns before any fragments are built, so the pager is
        // left without an adapter and the tabs are never set up.
        if (null == account) return;
        String interlocutor_user_ids = ChatController.getInstance()
                .getConversationByID(this, conid, account.getCurrentIdentity().getId()).getInterlocutor_user_ids();

        if (null != interlocutor_user_ids && !"".equals(interlocutor_user_ids)) {
            contactPeopleList = new ArrayList<ContactPeople>();
            // interlocutor_user_ids is a comma-separated list; each id is resolved through the
            // person cache and ids not found there are skipped.
            String ids[] = interlocutor_user_ids.split(",");
            for (int i = 0; i < ids.length; i++) {
                CachePerson cachePerson = PersonCacheManager.getInstance().getPersonByIdString(this, ids[i]);
                if (null != cachePerson) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(cachePerson.getPersonID());
                    people.setPerson_name(cachePerson.getName());
                    people.setLogin_name(cachePerson.getLogin_name());
                    people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    people.setPinyin(cachePerson.getPinyin());
                    people.setShort_pinyin(cachePerson.getShort_pinyin());
                    people.setRole_code(cachePerson.getRole_code());
                    if (people.getRole_code() != 5) {
                        contactPeopleList.add(people);

                    }
                }
            }
        }

        messageReadInfo = (ConversationMessageReadInfo) getIntent().getSerializableExtra("receipt_person_list");
        // Both lists must be filled before initTabTitle, which reads their sizes for the counts.
        fillUnreadDetailData(time);
        fillReadDetailData();
        initTabTitle();


        messageReadDetailFragments = new ArrayList<>();
        for (int i = 0; i < mTabTitle.size(); ++i) {
            MessageReadDetailFragment fragment;
            if (i == 0) {
                fragment = MessageReadDetailFragment.newInstance(messageUnReadDetailInfos, true);
            } else {
                fragment = MessageReadDetailFragment.newInstance(messageReadDetailInfos, false);
            }
            messageReadDetailFragments.add(fragment);
        }
        // A limit equal to the tab count keeps both pages alive, so switching tabs does not
        // destroy the other fragment.
        customViewPager.setOffscreenPageLimit(mTabTitle.size());
        customViewPager.setAdapter(fragmentPagerAdapter);
        // Opens on the last tab, which is the read list, since initTabTitle always adds exactly
        // two titles.
        customViewPager.setCurrentItem(mTabTitle.size() - 1);
        mTabMessageReadStatus.setupWithViewPager(customViewPager);
    }

    /**
     * Adds exactly two titles, unread then read; each uses the count format when its list is
     * non-empty and a plain label when it is empty. It appends without clearing, so callers must
     * clear mTabTitle before calling it again.
     */
    private void initTabTitle() {
        int unReadCount = messageUnReadDetailInfos.size();
        int readCount = messageReadDetailInfos.size();
        mTabTitle.add(unReadCount == 0 ? getString(R.string.mx_message_receipt_no_read)
                : String.format(getString(R.string.mx_message_receipts_details_unread_count), messageUnReadDetailInfos.size()));
        mTabTitle.add(readCount == 0 ? getString(R.string.mx_message_receipt_read)
                : String.format(getString(R.string.mx_message_receipts_details_read_count), messageReadDetailInfos.size()));
    }

    private void initView() {
        ImageButton btn = (ImageButton) findViewById(R.id.title_left_button);
        TextView txtTitle = (TextView) findViewById(R.id.title_name);
        mTabMessageReadStatus = (TabLayout) findViewById(R.id.tl_message_receipts_tabs);
        customViewPager = (CustomViewPager) findViewById(R.id.viewpager_message_receipt_content);
        btn.setOnClickListener(this);
        txtTitle.setText(R.string.mx_conversation_message_receipts);
        // The theme color string goes through Color.parseColor, which throws
        // IllegalArgumentException if it is not a valid color; it colors the indicator and the
        // selected tab text, while unselected text uses a fixed resource color.
        String currentSkin = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
        mTabMessageReadStatus.setSelectedTabIndicatorColor(Color.parseColor(currentSkin));
        mTabMessageReadStatus.setTabTextColors(getResources().getColor(R.color.mx_message_receipt_tab_title_text_color), Color.parseColor(currentSkin));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }
}
