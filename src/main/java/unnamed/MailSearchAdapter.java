/*
 * Binds mail search hits to list rows, showing a name, avatar, subject, preview text, date, thread
 * count and markers for attachments, unread, answered or forwarded, and flagged mail. getView
 * parses the address lists stored in each SearchResult and loads the stored Message through
 * getMessageAt and openFolder to read BCC recipients and the real folder. The folder predicates
 * then decide which address names the row (getDisplayName) and whose avatar is looked up
 * (getContactAvatarKey). Avatar lookup runs on one background thread in AvatarLoadTask, which
 * posts bindSenderAvatar back to the main looper. When a non-empty query is set, its first
 * case-insensitive match in subject, name, preview or attachment name is drawn in the theme
 * colour.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.FontSizes;
import com.welbefen.kit.mail.k9.helper.MessageHelper;
import com.welbefen.kit.mail.k9.helper.StringHelper;
import com.welbefen.kit.mail.k9.helper.SubjectHelper;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.preferences.AvatarColorPreferences;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MailSearchAdapter extends BaseAdapter {
    /**
     * Backing list. The constructor and setResults store the caller's list itself, so clear()
     * empties that same list.
     */
    private List<SearchResult> results = new ArrayList<>();
    /**
     * Child views looked up once per inflated row and kept as the row's tag, so a recycled row is
     * rebound without findViewById; position holds the index last bound into it.
     */
    class ViewHolder {
        public TextView avatarText;
        public ImageView avatarDefault;
        public TextView mSubjectView;
        public TextView mPreviewView;
        public TextView mFromView;
        public TextView mRecipientView;
        public ImageView flaggedIcon;
        public TextView mDateView;
        public TextView mThreadCountView;
        public ImageView mAttachmentIcon;
        public TextView unreadFlagView;
        public TextView statusFlagView;
        public CheckBox mSelectedCheckBox;
        public LinearLayout container;
        public int position = -1;
    }
    /**
     * One worker thread, so avatar lookups run one at a time in the order rows were bound, away
     * from the UI thread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private int mode;
    /**
     * When false, getView forces the thread count to 0, which hides the count badge and leaves
     * subject prefixes in place.
     */
    private boolean threaded;
    /**
     * Read once when the adapter is built. Zero leaves the preview text out of the preview line,
     * although the view itself still gets at least one line.
     */
    private int previewLines = MXMail.messageListPreviewLines();
    private Context context;
    String accountUuid;
    private String folderName;
    private Account account;

    /**
     * Applied to the date, sender, thread count and preview views only when a row is first
     * inflated.
     */
    private FontSizes mFontSizes = MXMail.getFontSizes();
    private String searchQuery;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * These three icons are loaded once in the constructor and shared by every row; getView picks
     * one from the answered and forwarded state.
     */
    private Drawable answeredIcon;
    private Drawable forwardedIcon;
    private Drawable forwardedAnsweredIcon;

    public MailSearchAdapter(Context context, Account account, List<SearchResult> results,
                                String accountUuid, String folderName) {
        this.context = context;
        this.folderName = folderName;
        this.results = results;
        this.accountUuid = accountUuid;
        this.account = account;
        answeredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_answered_small);
        forwardedIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_small);
        forwardedAnsweredIcon = context.getResources().getDrawable(R.drawable.mx_mail_ic_email_forwarded_answered_small);
    }
    
    /**
     * The account is resolved from accountUuid alone; the position argument is not consulted, so
     * every row uses the same account.
     */
    private Account getAccount(int position){
        return AccountManager.getInstance(context).getAccount(accountUuid);
    }

    /**
     * Looks up the local folder by id and opens it. Any exception is logged and turned into null,
     * which getMessageAt reads as "no message for this row".
     */
    private Folder openFolder(Account account, long folderId) {
        Folder folder = null;
        try {
            LocalStore.LocalFolder localFolder = account.getLocalStore().getFolderById(folderId);
            folder = localFolder;
            localFolder.open(1);
        } catch (Exception e) {
            MXLog.e("MXMail", "getFolderNameById() failed.", e);
            folder = null;
        }
        return folder;
    }

    /**
     * A "to me" sigil takes precedence over "cc me"; when neither applies the empty string is
     * returned, so the preview text starts with only the space getView appends.
     */
    private String getRecipientSigil(boolean toMe, boolean ccMe) {
        if (toMe) {
            return context.getString(R.string.mx_mail_messagelist_sent_to_me_sigil);
        } else if (ccMe) {
            return context.getString(R.string.mx_mail_messagelist_sent_cc_me_sigil);
        } else {
            return "";
        }
    }

    /**
     * Runs on the main thread because it changes views. With no url it shows a one-character text
     * avatar in a colour remembered per name; with a url it loads the image with rounded corners
     * into avatarDefault and hides the text. Examples: "alice" shows "A", "7days" shows "7".
     */
    private void bindSenderAvatar(String name, TextView avatarText, ImageView avatarDefault,
            final String url) {
        if (TextUtils.isEmpty(url)) {
            avatarText.setVisibility(View.VISIBLE);
            avatarDefault.setVisibility(View.GONE);
            String string = null;

            // Checks run in order: a leading letter is uppercased, then a leading digit is kept,
            // then a leading Chinese character uses the rule below, then any other real name shows
            // its first character unchanged.
            if (!TextUtils.isEmpty(name) && com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil.isLetter(name
                    .subSequence(0, 1))) {
                string = name.subSequence(0, 1).toString().toUpperCase();
                avatarText.setText(string);
            } else if (!TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name.subSequence(0, 1))) {
                string = name.subSequence(0, 1).toString();
                avatarText.setText(string);
            } else if (!TextUtils.isEmpty(name) && com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil
                    .isChinese(name.subSequence(0, 1))) {
                // such names show their last character, taken before any "_"
                if (name.contains("_")) {
                    // Because the first character is Chinese, the segment before the first "_" is
                    // never empty, so taking its last character cannot go out of range.
                    String[] strings = name.split("_");
                    string = strings[0].subSequence(strings[0].length() - 1, strings[0].length()).toString();
                    avatarText.setText(string);
                } else {
                    string = name.subSequence(name.length() - 1, name.length()).toString();
                    avatarText.setText(string);
                }
            } else if (name != null && !context.getResources().getString(R.string.mx_mail_message_list_display_name_without_person).equals(name) && !"".equals(name)) {
                string = name.subSequence(0, 1).toString();
                avatarText.setText(string);
            } else {
                name = null;
            }

            if (name == null) {
                avatarDefault.setVisibility(View.VISIBLE);
                avatarText.setVisibility(View.GONE);
            } else {
                // The first time a name is seen a colour is picked and saved under that name, so
                // every later row with the same name gets the same colour. The avatar background
                // is cast to GradientDrawable, so the row layout must give it that kind of
                // background.
                String colorString = AvatarColorPreferences.getInstance().getColor(context, name);
                if (colorString != null) {
                    avatarText.setTextColor(Color.parseColor(colorString));
                    ((GradientDrawable)avatarText.getBackground()).setStroke(4, Color.parseColor(colorString));
                } else {
                    String defaultColor = AvatarColorPreferences.getInstance().pickColor();
                    avatarText.setTextColor(Color.parseColor(defaultColor));
                    ((GradientDrawable)avatarText.getBackground()).setStroke(4, Color.parseColor(defaultColor));
                    AvatarColorPreferences.getInstance().saveColor(context, name, defaultColor);
                }
            }
        } else {
            // With a url the same ImageView that holds the default picture receives the loaded
            // image, so it is made visible and the text avatar hidden.
            int cornerRadius = MXKit.getInstance().getAvatarRoundPixels();
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCornersTransformation(cornerRadius, 0));
            ImageLoader.getInstance().displayImage(ImageUtil.getImageUrl(url), avatarDefault, options);
            avatarText.setVisibility(View.GONE);
            avatarDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list shared with the caller and refreshes the list view.
     */
    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * For inbox, sent and outbox it returns the address of the first entry in the first non-empty
     * list, taken in to, cc, bcc order; for every other folder it returns the first sender's
     * address. Only that first non-empty list is tried: if its first entry has no address, the
     * result is null even when cc or bcc hold addresses. Any exception is logged and null is
     * returned.
     */
    public  String getContactAvatarKey(Address[] senders, Address[] toMailAddrs,
                                       Address[] ccMailAddrs, Address[] bccMailAddrs, String folderName) {
        String contactAvatarKey = null;

        try {
            if (isInboxFolder(folderName) || isSentFolder(folderName) || isOutboxFolder(folderName)) {
                if (toMailAddrs != null && toMailAddrs.length > 0) {
                    if (toMailAddrs[0].getAddress() != null) {
                        contactAvatarKey = toMailAddrs[0].getAddress();
                    }
                } else if (ccMailAddrs != null && ccMailAddrs.length > 0) {
                    if (ccMailAddrs[0].getAddress() != null) {
                        contactAvatarKey = ccMailAddrs[0].getAddress();
                    }
                } else if (bccMailAddrs != null && bccMailAddrs.length > 0) {
                    if (bccMailAddrs[0].getAddress() != null) {
                        contactAvatarKey = bccMailAddrs[0].getAddress();
                    }
                }
            } else {
                if (senders != null && senders.length > 0) {
                    if (senders[0].getAddress() != null) {
                        contactAvatarKey = senders[0].getAddress();
                    }
                }
            }
        }catch (Exception ex){
            MXLog.log("mxmail", "[MailSearchAdapter] [getContactAvatarKeyByFolderName] get AddressBox error {} ",ex);
        }
        return contactAvatarKey;
    }

    /**
     * Drafts is tested first, so a folder matching drafts never reaches the inbox rules. Inbox,
     * sent and outbox show the first recipient's personal name or address, in to, cc, bcc order,
     * or the "without person" string when all three are empty. Trash, archive, "Deleted Messages",
     * unread and spam show "me" for own mail, else the first sender. Other folders show
     * senderList. The result can be null, for example in spam when senders is empty.
     */
    public  String getDisplayName
            (boolean isFromMe, String senderList, Address[] senders,  Address[] toMailAddrs, Address[] ccMailAddrs,
             Address[] bccMailAddrs, String currentFolderName) {
        String displayName = null;

        if (isDraftsFolder(currentFolderName)) {
            if (isFromMe)
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            else
                displayName = senderList;
        } else if (isInboxFolder(currentFolderName) || isSentFolder(currentFolderName) || isOutboxFolder(currentFolderName)) {
            if (toMailAddrs != null && toMailAddrs.length > 0) {
                if (toMailAddrs[0].getPersonal() != null) {
                    displayName = toMailAddrs[0].getPersonal();
                } else if (toMailAddrs[0].getAddress() != null) {
                    displayName = toMailAddrs[0].getAddress();
                }
            } else if (ccMailAddrs != null && ccMailAddrs.length > 0) {
                if (ccMailAddrs[0].getPersonal() != null) {
                    displayName = ccMailAddrs[0].getPersonal();
                } else if (ccMailAddrs[0].getAddress() != null) {
                    displayName = ccMailAddrs[0].getAddress();
                }
            } else if (bccMailAddrs != null && bccMailAddrs.length > 0) {
                if (bccMailAddrs[0].getPersonal() != null) {
                    displayName = bccMailAddrs[0].getPersonal();
                } else if (bccMailAddrs[0].getAddress() != null) {
                    displayName = bccMailAddrs[0].getAddress();
                }
            } else {
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_without_person);
            }
        } else if (isSpecialFolder(currentFolderName) || isUnreadFolder(currentFolderName) || isSpamFolder(currentFolderName)) {
            if (isFromMe)
                displayName = context.getResources().getString(R.string.mx_mail_message_list_display_name_me);
            else {
                if (senders != null && senders.length > 0) {
                    if (senders[0].getPersonal() != null) {
                        displayName = senders[0].getPersonal();
                    } else if (senders[0].getAddress() != null) {
                        displayName = senders[0].getAddress();
                    }
                }
            }
        } else {
            displayName = senderList;
        }
        return displayName;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever results are replaced.
        return i;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View rowView = null;
        if (view == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.mx_mail_messages_list_item, null);
            // A layout resource is used as the view id here, which is why the ResourceType lint
            // check is suppressed.
            rowView.setId(R.layout.mx_mail_messages_list_item);
            holder.mDateView = (TextView) rowView.findViewById(R.id.date);
            mFontSizes.setViewTextSize(holder.mDateView, mFontSizes.getDateSize());
            holder.avatarText = (TextView) rowView.findViewById(R.id.tv_mail_message_list_item_avatar);
            holder.avatarDefault = (ImageView) rowView.findViewById(R.id.tv_mail_message_list_item_avatar_default);
            holder.flaggedIcon = (ImageView) rowView.findViewById(R.id.iv_mail_list_flagged);
            holder.mAttachmentIcon = (ImageView) rowView.findViewById(R.id.mx_mail_attachment_flag);
            holder.unreadFlagView = (TextView) rowView.findViewById(R.id.subject_unread_flag);
            holder.statusFlagView = (TextView) rowView.findViewById(R.id.mail_status_flag);
            holder.mFromView = (TextView) rowView.findViewById(R.id.from);
            mFontSizes.setViewTextSize(holder.mFromView, mFontSizes.getSenderSize());
            holder.mThreadCountView = (TextView) rowView.findViewById(R.id.thread_count);
            mFontSizes.setViewTextSize(holder.mThreadCountView, mFontSizes.getThreadCountSize());
            holder.mPreviewView = (TextView) rowView.findViewById(R.id.preview);
            // Guarantees at least one line, so a previewLines of 0 still leaves room for
            // attachment-match text.
            holder.mPreviewView.setLines(Math.max(this.previewLines, 1));
            mFontSizes.setViewTextSize(holder.mPreviewView, mFontSizes.getPreviewSize());
            holder.mSubjectView = (TextView) rowView.findViewById(R.id.subject);
            holder.mSelectedCheckBox = (CheckBox) rowView.findViewById(R.id.selected_checkbox);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ViewHolder) rowView.getTag();
        }
        Account account = getAccount(i);
        String senders = results.get(i).getSender_list();
        String to = results.get(i).getTo_list();
        String cc = results.get(i).getCc_list();
        Address[] fromAddrs = Address.parse(senders);
        Address[] toAddrs = Address.parse(to);
        Address[] ccAddrs = Address.parse(cc);
        // Each flag is true when the parsed list contains one of the account's identities; toMe
        // and ccMe choose the sigil, and fromMe affects the name, the "me" label and the unread
        // marker.
        boolean fromMe = MessageHelper.getInstance(context)
                .containsIdentity(account, fromAddrs);
        boolean toMe = MessageHelper.getInstance(context)
                .containsIdentity(account, toAddrs);
        boolean ccMe = MessageHelper.getInstance(context)
                .containsIdentity(account, ccAddrs);
        CharSequence displaySenders = MessageHelper.getInstance(context).getDisplaySenders(account, fromAddrs, toAddrs);

        // The stored time is formatted by DateUtils for the date column.
        long datetime = results.get(i).getData();
        String date = DateUtils.formatDate(datetime);

        int threadCount = results.get(i).getThread_count();
        if (!this.threaded) {
            threadCount = 0;
        }

        String subject = results.get(i).getSubject();
        if (StringHelper.isNullOrEmpty(subject)) {
            subject = context.getString(R.string.mx_mail_general_no_subject);
        } else if (threadCount > 1) {
            subject = SubjectHelper.stripPrefixes(subject);
        }

        // The flags are stored as ints; only the exact value 1 counts as set.
        boolean read = results.get(i).getRead() == 1 ? true : false;
        boolean flagged = results.get(i).getFlagged() == 1 ? true : false;
        boolean answered = results.get(i).getAnswer() == 1 ? true : false;
        // The message is fetched from the local store on every bind. When it is null, bccAddrs
        // stays null and the forwarded lookup receives a null id.
        Message message = getMessageAt(i);
        Address[] bccAddrs = null;
        String messageId = null;
        if (message != null) {
            try {
                bccAddrs = message.getRecipients(Message.RecipientType.BCC);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            messageId = message.getMessageId();
        }
        boolean forwarded = MailPreferences.isForwarded(context, messageId);
        String currentFolderName = folderName;
        // A flagged message is named by the rules of its own folder rather than the adapter's. For
        // example, a flagged inbox message listed in this search is named and given an avatar by
        // the inbox rules.
        if (message != null && message.getFolder() != null) {
            if (message.isSet(Flag.FLAGGED)) {
                currentFolderName = message.getFolder().getName();
            } else {
                currentFolderName = folderName;
            }
        }
        String displayName = null;

        // This first name, built from the trimmed sender list, is only handed to the avatar task;
        // a failure is logged and leaves it null, which makes the avatar show the default image.
        try {
            displayName = getDisplayName(fromMe, displaySenders.toString().trim(), fromAddrs, toAddrs,
                    ccAddrs, bccAddrs, currentFolderName);
        } catch (Exception ex) {
            MXLog.log("mxmail", "display avatar error {} ", senders);
        }

        String contactAvatarKey = getContactAvatarKey(fromAddrs, toAddrs, ccAddrs, bccAddrs, currentFolderName);
        AvatarLoadTask avatarLoadTask = new AvatarLoadTask(context, holder.avatarText, holder.avatarDefault, contactAvatarKey, displayName);
        // The avatar appears later, when the task posts its result to the main thread.
        executor.execute(avatarLoadTask);
        boolean hasAttachments =  results.get(i).getAttachment_count() > 0 ? true : false;

        holder.position = i;

        holder.mSelectedCheckBox.setVisibility(View.GONE);

        String sigil = getRecipientSigil(toMe, ccMe);

        // Despite its name this builder holds the sigil and preview text, which end up in
        // mPreviewView, not the subject view.
        SpannableStringBuilder subjectSpannable = new SpannableStringBuilder(sigil);

        if(previewLines >0) {
            String previewString = results.get(i).getPreview();
            String preview_link = context.getResources().getString(R.string.mx_mail_preview_link);
            String preview_link_button = context.getResources().getString(R.string.mx_mail_preview_link_button);
            if (!TextUtils.isEmpty(previewString)) {
                // The preview link and button strings are removed from the stored preview before
                // display.
                previewString = previewString.replace(preview_link, "").replace(preview_link_button, "");
            }
            if (previewString != null)
                subjectSpannable.append(" ").append(previewString);
        }

        // Only the first case-insensitive match is coloured, and the span length is the query's
        // length. For the subject "Weekly Report" and the query "report", start is 7 and the span
        // covers 7 to 13.
        if (!TextUtils.isEmpty(searchQuery) &&
                subject.toLowerCase().contains(searchQuery.toLowerCase())) {
            String currentMessageSubject = subject;
            SpannableString spannableString = new SpannableString(currentMessageSubject);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int start = currentMessageSubject.toLowerCase().indexOf(searchQuery.toLowerCase());
            spannableString.setSpan(colorSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mSubjectView.setText(spannableString);
        } else {
            holder.mSubjectView.setText(subject);
        }

        // Computed again from the untrimmed sender list, this time for the name shown in
        // mFromView.
        displayName = getDisplayName(fromMe, displaySenders.toString(),
                fromAddrs, toAddrs, ccAddrs, bccAddrs, currentFolderName);

        if (!TextUtils.isEmpty(searchQuery) && displayName != null &&
                displayName.toLowerCase().contains(searchQuery.toLowerCase())) {
            String from = displayName;
            SpannableString spannableString = new SpannableString(from);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int start = from.toLowerCase().indexOf(searchQuery.toLowerCase());
            spannableString.setSpan(colorSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mFromView.setText(spannableString);
        } else {
            holder.mFromView.setText(displayName);
        }

        String subjectStr = subjectSpannable.toString().trim();
        // The match is tested on the trimmed text, and its position is taken from the same
        // trimmed text.
        if (!TextUtils.isEmpty(searchQuery) &&
                subjectStr.toLowerCase().contains(searchQuery.toLowerCase())) {
            int start = subjectStr.toLowerCase().indexOf(searchQuery.toLowerCase());
            // long previews are cut so that the match stays visible
            if (start > 50) {
                // Example: a match at index 80 of a 200-character text keeps the last 120
                // characters and prefixes "...", so the match is found again at index 3 and
                // coloured from 3 to 3 plus the query length.
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
                StringBuilder s = new StringBuilder();
                String sub = subjectStr.substring(start, subjectStr.length());
                s.append("...");
                s.append(sub);
                SpannableString spannableString = new SpannableString(s.toString().trim());
                start = s.toString().trim().toLowerCase().indexOf(searchQuery.toLowerCase());
                spannableString.setSpan(colorSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mPreviewView.setText(spannableString);
            } else {
                SpannableString spannableString = new SpannableString(subjectStr);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
                start = subjectStr.toLowerCase().indexOf(searchQuery.toLowerCase());
                spannableString.setSpan(colorSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mPreviewView.setText(spannableString);
            }
        } else {
            holder.mPreviewView.setText(subjectStr, TextView.BufferType.SPANNABLE);
        }

        String attachmentName = results.get(i).getAttachment_name();
        // A match in the attachment name replaces whatever the preview view was given above with
        // "..." plus the attachment name, highlighted at the match.
        if (!TextUtils.isEmpty(searchQuery) && !TextUtils.isEmpty(attachmentName) &&
                attachmentName.toLowerCase().contains(searchQuery.toLowerCase())) {
            String attachMentHeader = new StringBuilder("...").append(results.get(i).getAttachment_name()).toString();
            SpannableString spannableString = new SpannableString(attachMentHeader);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(MXThemeSkinPreferenceUtil.getThemeColor(context));
            int start = attachMentHeader.toLowerCase().indexOf(searchQuery.toLowerCase());
            spannableString.setSpan(colorSpan, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mPreviewView.setText(spannableString);
        }

        if (threadCount > 1) {
            holder.mThreadCountView.setText(Integer.toString(threadCount));
            holder.mThreadCountView.setVisibility(View.VISIBLE);
        } else {
            holder.mThreadCountView.setVisibility(View.GONE);
        }

        holder.mDateView.setText(date);
        if (hasAttachments) {
            holder.mAttachmentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mAttachmentIcon.setVisibility(View.GONE);
        }

        // The unread dot is shown only for unread mail not sent by the account, and only when the
        // adapter's folder is not exactly "Draft".
        if (!read && !fromMe && (folderName == null || !folderName.equals("Draft"))) {
            holder.unreadFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadFlagView.setVisibility(View.GONE);
        }

        Drawable answeredDrawable = null;
        if (forwarded && answered) {
            answeredDrawable = forwardedAnsweredIcon;
        } else if (answered) {
            answeredDrawable = answeredIcon;
        } else if (forwarded) {
            answeredDrawable = forwardedIcon;
        }

        // A status icon takes the unread dot's place, so answered or forwarded rows never show the
        // unread marker.
        if (answeredDrawable != null) {
            holder.statusFlagView.setVisibility(View.VISIBLE);
            holder.unreadFlagView.setVisibility(View.GONE);
            holder.statusFlagView.setCompoundDrawablesRelativeWithIntrinsicBounds(answeredDrawable, null, null, null);
        } else {
            holder.statusFlagView.setVisibility(View.GONE);
            holder.statusFlagView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        if (flagged) {
            holder.flaggedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flaggedIcon.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Returns null for position -1 or an empty list; otherwise it opens the folder named by the
     * result's folder id and fetches the message by uid, turning a missing folder or a fetch error
     * into null.
     */
    public Message getMessageAt(int accountPosition) {
        if(accountPosition == -1)
            return null;

        if(results!=null && results.size() == 0)
            return null;

        String mUid = results.get(accountPosition).getUid();
        Folder mFolder = openFolder(getAccount(accountPosition), results.get(accountPosition).getFolder_id());
        if (mFolder == null) {
            return null;
        }

        try {
            Message message = mFolder.getMessage(mUid);
            return message;
        } catch (MessagingException e) {
            MXLog.e("MXMail", "Something went wrong while fetching a message", e);
            return null;
        }
    }

    /**
     * True for the account's trash or archive folder, or for "Deleted Messages" compared
     * case-insensitively; a null name gives false.
     */
    public boolean isSpecialFolder(String folderName) {
        if ((folderName != null && folderName.equals(this.account.getTrashFolderName()))
                || (folderName != null && folderName.equals(this.account.getArchiveFolderName()))
                || "Deleted Messages".equalsIgnoreCase(folderName))
            return true;
        else
            return false;
    }

    public boolean isOutboxFolder(String folderName) {
        return ((folderName != null && folderName.equals(this.account.getOutboxFolderName())));
    }

    public boolean isDraftsFolder(String folderName) {
        return ((folderName != null && folderName.equals(this.account.getDraftsFolderName())));
    }

    public boolean isSentFolder(String folderName) {
        return folderName != null && folderName.equals(this.account.getSentFolderName());
    }

    /**
     * These predicates compare exactly against the folder names configured on the account; a null
     * name is never a match.
     */
    public boolean isInboxFolder(String folderName) {
        return folderName != null && folderName.equals(this.account.getInboxFolderName());
    }

    public boolean isSpamFolder(String folderName) {
        return folderName != null && folderName.equals(this.account.getSpamFolderName());
    }

    /**
     * Compares against the localized "unread" folder label; a null name gives false.
     */
    public boolean isUnreadFolder(String folderName) {
        String unreadString = context.getString(R.string.mx_mail_folder_unread);
        return unreadString.equals(folderName);
    }

    /**
     * Carries the row's views, the contact key and the display name from getView to the executor
     * thread.
     */
    class AvatarLoadTask implements Runnable {
        private Context context;
        private TextView avatarText;
        private ImageView avatarDefault;
        private String url;
        private String name;

        public AvatarLoadTask(Context context, TextView avatarText, ImageView avatarDefault, String url, String name) {
            this.context = context;
            this.avatarText = avatarText;
            this.avatarDefault = avatarDefault;
            this.name = name;
            this.url = url;
        }

        @Override
        public void run() {
            // Without a current user account and identity nothing is posted, so the avatar views
            // are not rebound by this task.
            UserAccount userAccount = CacheManager.getInstance().getUserAccount();
            if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                // The cached avatar is looked up by the current identity's id, its network id and
                // the contact key chosen in getView.
                final String contact_avatar = MXMail.getInstance().getCacheContactAvatar(context, userAccount.getCurrentIdentity().getId(),
                        userAccount.getCurrentIdentity().getNetwork_id(), url);
                // bindSenderAvatar changes views, so its call is posted to a handler on the main
                // looper.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindSenderAvatar(name, avatarText, avatarDefault, contact_avatar);
                    }
                });
            }
        }
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, unlike clear().
     */
    public void setResults(List<SearchResult> results) { this.results = results;}

    /**
     * Read on every later getView; a null or empty query turns off all highlighting.
     */
    public void setSearchQuery(String searchQuery){
        this.searchQuery = searchQuery;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode(){
        return mode;
    }

    /**
     * Read by getView; false hides thread counts and keeps subject prefixes.
     */
    public void setThreaded(boolean enabled) {
        threaded = enabled;
    }
}
