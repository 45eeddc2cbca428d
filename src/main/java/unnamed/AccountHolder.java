/*
 * A single shared object that serves the current account and the emoji features built on it.
 * Account and identity ids are read from CacheManager on each call, with -1 when there is none.
 * The built-in group and the user's own stickers are stored under the account id, and store packs
 * under the identity id, all through ChatDatabase. installLocalEmojis reads the bundled asset,
 * replaces the built-in group and records the installed version per account in shared preferences.
 * Reading the asset also fills the static KEY_TO_RES map, which getResId and toSpannable use to
 * draw keys such as "[smile]" as images. The remaining helpers parse emoji message bodies,
 * normalise or encode text, paste with a length limit and decode base64 data-URI icons.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiDescription;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.emoji.EmojiRepository;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.EmojiService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The current account as the chat and emoji code asks for it, and the emoji support built on it:
 * the built-in group (installed from the asset mx_emoji/emoji.json: a JSON array of
 * {key, name, description_cn, description_en, res} where res names a drawable), the user's
 * own stickers and store packs kept in ChatDatabase, emoji messages (whose body is the emoji's
 * JSON), and text in which built-in emoji keys like "[smile]" are drawn as images.
 */
public class AccountHolder {

    /**
     * Group type values; sortGroups orders by them, so the built-in group (0) comes before the
     * user's stickers (1) and the store packs (2).
     */
    public static final int GROUP_TYPE_DEFAULT = 0;
    public static final int GROUP_TYPE_CUSTOM = 1;
    public static final int GROUP_TYPE_STORE = 2;

    /**
     * UUID of the built-in group. It also prefixes each built-in emoji's uuid, and isSendForbidden
     * and canShowEmojiDetail compare pack uuids against it.
     */
    private static final String DEFAULT_GROUP_UUID = "mx_default_emoji";
    private static final String LOCAL_EMOJI_ASSET = "mx_emoji/emoji.json";
    /**
     * Stored per account once installation succeeds; raising it makes isInstalled(context,
     * getCurrentVersion()) false for accounts that installed an older value.
     */
    private static final int LOCAL_EMOJI_VERSION = 1;
    private static final String PREFS = "mx_emoji";
    private static final int MAX_CUSTOM_EMOJI_COUNT = 300;
    private static final long CUSTOM_EMOJI_MAX_SIZE = 2L * 1024 * 1024;
    /**
     * A '[' followed by 1 to 8 characters that are neither brackets nor whitespace, then ']'.
     * "[smile]" matches; "[a b]" and the 11-character "[toolongname]" do not; in "[[x]]" only the
     * inner "[x]" matches.
     */
    private static final Pattern EMOJI_KEY = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");

    private static final AccountHolder INSTANCE = new AccountHolder();

    /** Built-in emoji key -> drawable name, filled from the installed default group. */
    private static final Map<String, String> KEY_TO_RES = new ConcurrentHashMap<>();

    private AccountHolder() {
    }

    public static AccountHolder getInstance() {
        return INSTANCE;
    }

    public static AccountHolder getAccountInstance() {
        return INSTANCE;
    }

    // ---- the current account

    public UserAccount getCurrentUser() {
        return CacheManager.getInstance().getCurrentUser();
    }

    /** The account id, or -1 without a user. */
    public static int getCurrentAccountId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        return account == null ? -1 : account.getAccount_id();
    }

    /** The id of the current identity, or -1 without one. */
    public static int getCurrentUserId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        return account == null || account.getCurrentIdentity() == null ? -1 : account.getCurrentIdentity().getId();
    }

    public static int getIdentityId() {
        return getCurrentUserId();
    }

    // ---- groups

    public static int getCurrentVersion() {
        return LOCAL_EMOJI_VERSION;
    }

    public static boolean isInstalled(Context context, int version) {
        // The key is "installed_" plus the account id ("installed_-1" with no user); the default 0
        // means any version of 1 or more counts as not installed.
        return prefs(context).getInt("installed_" + getCurrentAccountId(), 0) >= version;
    }

    public static boolean isDefaultGroup(EmojiGroup group) {
        return group != null && group.getType() == GROUP_TYPE_DEFAULT;
    }

    public static boolean isStoreGroup(EmojiGroup group) {
        return group != null && group.getType() == GROUP_TYPE_STORE;
    }

    /** The user's own stickers change as a whole (add, delete, move), so their pages are rebuilt. */
    public static boolean needsFullRefresh(EmojiGroup group) {
        // The group must not be null; unlike isDefaultGroup, this has no null check.
        return group.getType() == GROUP_TYPE_CUSTOM;
    }

    /** No points store is connected to this client. */
    public static boolean isPointsStoreEnabled() {
        return false;
    }

    public static EmojiGroup getDefaultGroup(Context context) {
        // The built-in group row of this account. When it is absent, a new unsaved group carrying
        // only uuid and type is returned, which installLocalEmojis then inserts.
        EmojiGroup group = ChatDatabase.getInstance(context).queryEmojiGroupByUuid(DEFAULT_GROUP_UUID, getCurrentAccountId());
        if (group == null) {
            group = new EmojiGroup();
            group.setUuid(DEFAULT_GROUP_UUID);
            group.setType(GROUP_TYPE_DEFAULT);
        }
        return group;
    }

    public static EmojiGroup getCustomEmojiGroup(Context context) {
        return ChatDatabase.getInstance(context).getCustomEmojiGroup(getCurrentAccountId());
    }

    public String getCustomEmojiGroupUuid(Context context) {
        EmojiGroup group = getCustomEmojiGroup(context);
        return group == null ? null : group.getUuid();
    }

    public static int getMaxCustomEmojiCount(Context context) {
        return MAX_CUSTOM_EMOJI_COUNT;
    }

    public long getCustomEmojiMaxSize() {
        return CUSTOM_EMOJI_MAX_SIZE;
    }

    public static boolean isGroupAdded(Context context, String groupUuid) {
        return ChatDatabase.getInstance(context).hasEmojiGroup(groupUuid);
    }

    /** Built-in group first, then the user's stickers, then the packs in name order. */
    public static List<EmojiGroup> sortGroups(ArrayList<EmojiGroup> groups) {
        // Sorts in place by type, then by name; String.valueOf turns a null name into "null" so
        // the comparison cannot throw. The same list is returned.
        Collections.sort(groups, (a, b) -> {
            int byType = Integer.compare(a.getType(), b.getType());
            return byType != 0 ? byType : String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
        });
        return groups;
    }

    /** The identity's groups (store packs), and the account's: the built-in group and the user's stickers; each once. */
    public List<EmojiGroup> getLocalGroups(Context context) {
        // Identity groups come first, then each account group not already present as judged by
        // EmojiGroup.equals; the result is not sorted here.
        List<EmojiGroup> groups = ChatDatabase.getInstance(context).queryEmojiGroups(getCurrentUserId());
        for (EmojiGroup group : ChatDatabase.getInstance(context).queryEmojiGroups(getCurrentAccountId())) {
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }

    public List<Emoji> getEmojis(Context context, EmojiGroup group) {
        if (group == null) {
            return null;
        }
        // The user's stickers go through getCustomEmojis. The built-in group is read by account
        // id, and any other group by identity id.
        if (group.getType() == GROUP_TYPE_CUSTOM) {
            return getCustomEmojis(context);
        }
        return ChatDatabase.getInstance(context).queryEmojisByGroupUuid(group.getUuid(), isDefaultGroup(group) ? getCurrentAccountId() : getCurrentUserId());
    }

    public List<Emoji> getRecentEmojis(Context context) {
        return ChatDatabase.getInstance(context).listRecentEmojis(getCurrentAccountId());
    }

    public static void saveRecentEmojis(List<Emoji> emojis) {
        Context context = com.welbefen.kit.MXKit.getAppContext();
        if (context != null) {
            ChatDatabase.getInstance(context).updateEmojiLastUseTimes(emojis, getCurrentAccountId());
        }
    }

    public boolean needsReinstall(Context context) {
        return !ChatDatabase.getInstance(context).hasEmojiGroup(DEFAULT_GROUP_UUID);
    }

    /** Installs the built-in group for the current account from the bundled asset. */
    public void installLocalEmojis(Context context) {
        int accountId = getCurrentAccountId();
        List<Emoji> emojis = readLocalEmojis(context);
        // With no user (-1) or an empty or unreadable asset, nothing is written and the version is
        // not recorded, so isInstalled stays false and installation can be retried.
        if (accountId < 0 || emojis.isEmpty()) {
            return;
        }
        EmojiGroup group = getDefaultGroup(context);
        group.setCount(emojis.size());
        ChatDatabase db = ChatDatabase.getInstance(context);
        // The old built-in emojis are deleted before the group and its list are inserted again, so
        // reinstalling does not duplicate rows.
        db.deleteEmojisByGroup(DEFAULT_GROUP_UUID, true);
        db.insertEmojiGroup(group, accountId);
        db.insertEmojiList(emojis, accountId, false);
        // The version is written last, only after the database writes have run.
        prefs(context).edit().putInt("installed_" + accountId, LOCAL_EMOJI_VERSION).apply();
    }

    private static List<Emoji> readLocalEmojis(Context context) {
        List<Emoji> emojis = new ArrayList<>();
        try (InputStream in = context.getAssets().open(LOCAL_EMOJI_ASSET)) {
            // The buffer is sized by available(); the loop reads until the buffer is full or the
            // stream ends, and only the bytes actually read are decoded.
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            JSONArray array = JSON.parseArray(new String(data, 0, read, StandardCharsets.UTF_8));
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                Emoji emoji = new Emoji();
                emoji.setKey(o.getString("key"));
                // Each built-in emoji's uuid is the group uuid, a colon and its key; for example,
                // key "[smile]" gives "mx_default_emoji:[smile]".
                emoji.setUuid(DEFAULT_GROUP_UUID + ":" + o.getString("key"));
                emoji.setName(o.getString("name"));
                emoji.setPackUuid(DEFAULT_GROUP_UUID);
                // Path holds the drawable name from "res", which getResId resolves through
                // getIdentifier.
                emoji.setPath(o.getString("res"));
                EmojiDescription description = new EmojiDescription();
                description.setCn(o.getString("description_cn"));
                description.setEn(o.getString("description_en"));
                emoji.setDescription(description);
                emoji.setSmall(true);
                emojis.add(emoji);
                // A side effect that fills the key-to-drawable map. Entries added before a later
                // parse failure stay in both the map and the returned list.
                KEY_TO_RES.put(emoji.getKey(), emoji.getPath());
            }
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged; the caller gets whatever was read
            // before, possibly an empty list.
            MXLog.log("emoji", "no built-in emoji data: {}", e.getMessage());
        }
        return emojis;
    }

    /** Sticker packs are synchronised only through the store, which this client does not reach. */
    public boolean syncRemoteEmojis(Context context) {
        return false;
    }

    // ---- the user's stickers

    public List<Emoji> getCustomEmojis(Context context) {
        return ChatDatabase.getInstance(context).getCustomEmojis(context, getCurrentAccountId());
    }

    public void saveCustomEmojis(Context context, List<Emoji> emojis) {
        // Replaces the whole set: the sticker group's emojis are deleted first, then the given
        // list is inserted, so the stored set ends up equal to emojis.
        ChatDatabase.getInstance(context).deleteEmojisByGroup(getCustomEmojiGroupUuid(context), false);
        ChatDatabase.getInstance(context).insertEmojiList(emojis, getCurrentAccountId(), false);
    }

    public void deleteEmojis(Context context, int accountId, List<Emoji> selected, List<Emoji> all) {
        ChatDatabase.getInstance(context).deleteEmojiList(accountId, selected);
        // The in-memory list is trimmed to match the deletion in the database.
        all.removeAll(selected);
    }

    /** Moves the selected stickers to the front, keeping their order. */
    public void moveEmojis(Context context, int accountId, List<Emoji> selected, List<Emoji> all) {
        // Example: all [A, B, C, D] with selected [C, A] becomes [C, A, B, D]. Every row in the
        // list is then deleted and reinserted in that new order.
        all.removeAll(selected);
        all.addAll(0, selected);
        ChatDatabase db = ChatDatabase.getInstance(context);
        db.deleteEmojiList(accountId, all);
        db.insertEmojiList(all, accountId, false);
    }

    /**
     * Adds the sticker with that uuid (the id of its picture's file) to the user's stickers on the
     * server, then stores it with the stickers' group, as the sticker manager does.
     */
    public static void addSticker(final Context context, String uuid) {
        new EmojiService().addCustomEmojiByFileId(uuid, true, new ServiceCallback(context) {
            @Override
            public void success(Object result) {
                // Any result that is not a WrappedEmoji is ignored, and nothing is stored.
                if (!(result instanceof WrappedEmoji)) {
                    return;
                }
                Emoji emoji = ((WrappedEmoji) result).mEmoji;
                EmojiGroup group = ((WrappedEmoji) result).mGroup;
                // The new emoji is tied to the uuid of the group returned by the server before it
                // is inserted.
                emoji.setPackUuid(group.getUuid());
                ChatDatabase db = ChatDatabase.getInstance(context);
                db.insertEmoji(emoji, getCurrentAccountId());
                // The group row is inserted when the account has no sticker group yet, and updated
                // otherwise.
                if (getCustomEmojiGroup(context) == null) {
                    db.insertEmojiGroup(group, getCurrentAccountId());
                } else {
                    db.updateEmojiGroup(group, getCurrentAccountId());
                }
                // The repository is refreshed, then the toast is shown, only after both database
                // writes.
                EmojiRepository.refresh(group, true);
                KitCommonUtils.showToastResId(context, R.string.mx_emoji_added, Toast.LENGTH_SHORT);
            }
        });
    }

    public boolean isSameEmoji(Emoji a, Emoji b) {
        return a != null && a.equals(b);
    }

    /** Store stickers need the sticker licence; built-in emojis never do. */
    public boolean isSendForbidden(Context context, WrappedEmoji emoji) {
        if (emoji == null || emoji.mEmoji == null) {
            // A missing emoji counts as forbidden.
            return true;
        }
        boolean builtIn = DEFAULT_GROUP_UUID.equals(emoji.mEmoji.getPackUuid());
        // Built-in emojis are always allowed; any other pack requires the "sticker" feature to be
        // enabled.
        return !builtIn && !FeatureChecker.getInstance(context).isFeatureEnabled("sticker");
    }

    public boolean isPaymentRequired(Context context, WrappedEmoji emoji) {
        // Payment is required only when the production has a positive integral price and its group
        // is absent or not yet added.
        return emoji != null && emoji.mProduction != null && emoji.mProduction.getIntegral() > 0
                && (emoji.mGroup == null || !isGroupAdded(context, emoji.mGroup.getUuid()));
    }

    /** Whether the user's stickers already hold the image with this SHA-1. */
    public static boolean isStickerAdded(Context context, String sha1) {
        // An empty or null SHA-1 returns false without querying the database.
        return !TextUtils.isEmpty(sha1) && ChatDatabase.getInstance(context).hasCustomEmoji(sha1);
    }

    /** {width, height} of the emoji's image. */
    public static int[] getEmojiSize(Emoji emoji) {
        return new int[]{emoji.getWidth(), emoji.getHeight()};
    }

    public static Emoji createDeleteEmoji(Context context) {
        Emoji emoji = new Emoji();
        emoji.setDelete(true);
        return emoji;
    }

    /** The drawable of a built-in emoji key, or 0. */
    public static int getResId(Context context, String key) {
        String res = key == null ? null : KEY_TO_RES.get(key);
        // The asset is read lazily only when the map is empty, for example in a new process before
        // any install. A missing key in a non-empty map does not trigger a reread.
        if (res == null && key != null && KEY_TO_RES.isEmpty()) {
            readLocalEmojis(context);
            res = KEY_TO_RES.get(key);
        }
        // getIdentifier returns 0 when no drawable has that name, so unknown or missing keys all
        // give 0.
        return res == null ? 0 : context.getResources().getIdentifier(res, "drawable", context.getPackageName());
    }

    // ---- emoji messages (body = the emoji's JSON)

    public static WrappedEmoji parseEmoji(String body) {
        Emoji emoji = parseEmotion(body);
        if (emoji == null) {
            return null;
        }
        WrappedEmoji wrapped = new WrappedEmoji();
        wrapped.mEmoji = emoji;
        return wrapped;
    }

    public static Emoji parseEmotion(String body) {
        // Only bodies whose trimmed text starts with "{" are handed to fastjson; plain text and
        // parse errors both give null.
        if (TextUtils.isEmpty(body) || !body.trim().startsWith("{")) {
            return null;
        }
        try {
            return JSON.parseObject(body, Emoji.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** "[name]" of the emoji (its Chinese description when it has no name); "" for null. */
    public static String getEmotionName(Emoji emoji, boolean english) {
        return emoji == null ? "" : "[" + getEmojiText(emoji, english) + "]";
    }

    /**
     * The description in the requested language is preferred, and the name is used only when it is
     * empty. A null name becomes "null" through String.valueOf. For example, the English
     * description "Smile" gives "[Smile]" in getEmotionName.
     */
    public static String getEmojiText(Emoji emoji, boolean english) {
        EmojiDescription d = emoji.getDescription();
        String text = d == null ? null : english ? d.getEn() : d.getCn();
        return TextUtils.isEmpty(text) ? String.valueOf(emoji.getName()) : text;
    }

    public static String getEmojiUuid(ConversationMessage message) {
        // A uuid stored on the message wins; otherwise it is read from the emoji JSON in the body.
        if (!TextUtils.isEmpty(message.getEmojiUuid())) {
            return message.getEmojiUuid();
        }
        Emoji emoji = parseEmotion(message.getBody_text());
        return emoji == null ? null : emoji.getUuid();
    }

    public static String buildEmojiBody(ConversationMessage message) {
        return message.getBody_text();
    }

    public boolean canShowEmojiDetail(Context context, ConversationMessage message) {
        Emoji emoji = parseEmotion(message.getBody_text());
        // Details are only offered for parsed emojis with a uuid that are not from the built-in
        // pack.
        return emoji != null && !TextUtils.isEmpty(emoji.getUuid()) && !DEFAULT_GROUP_UUID.equals(emoji.getPackUuid());
    }

    // ---- text with built-in emoji keys

    public static SpannableStringBuilder toSpannable(Context context, CharSequence text, float textSize) {
        // A null text becomes an empty builder, so callers always get a non-null result.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Matcher m = EMOJI_KEY.matcher(builder);
        // Images are 1.2 times the text size, rounded; for example, a 14 px text size gives 16.8,
        // drawn as 17 × 17 px.
        int size = Math.round(textSize * 1.2f);
        while (m.find()) {
            int resId = getResId(context, m.group());
            // Keys without a built-in drawable, such as "[hello]", stay as plain text.
            if (resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId, null);
            drawable.setBounds(0, 0, size, size);
            // The span covers the whole key, brackets included, and the text itself is unchanged,
            // so copying still yields "[smile]". EXCLUSIVE_EXCLUSIVE keeps text typed at either
            // edge out of the image.
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder toSpannable(Context context, String text, float textSize) {
        return toSpannable(context, (CharSequence) text, textSize);
    }

    public static SpannableStringBuilder toSpannable(Context context, Spanned text, float textSize) {
        return toSpannable(context, (CharSequence) text, textSize);
    }

    public static SpannableStringBuilder formatText(Context context, String text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static SpannableStringBuilder formatText(Context context, SpannableString text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static SpannableStringBuilder formatSpannable(Context context, SpannableStringBuilder text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static SpannableStringBuilder formatHtml(Context context, Spanned text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static SpannableStringBuilder formatRichText(Context context, Spanned text, float textSize, boolean withEmoji) {
        // Without emoji, the text is copied into a builder with its existing spans and no keys are
        // drawn.
        return withEmoji ? toSpannable(context, text, textSize) : new SpannableStringBuilder(text);
    }

    public static Spannable buildSpannable(Context context, String text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static CharSequence convertToSpannable(Context context, String text, float textSize, boolean withEmoji,
            boolean withHtml) {
        // HTML is resolved first, so the key search runs over the displayed text rather than over
        // the markup.
        CharSequence source = withHtml && text != null ? Html.fromHtml(text) : text;
        return withEmoji ? toSpannable(context, source, textSize) : new SpannableStringBuilder(source == null ? "" : source);
    }

    public static SpannableStringBuilder renderText(Context context, String text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static SpannableStringBuilder toEmojiText(Context context, String text, float textSize) {
        return toSpannable(context, text, textSize);
    }

    public static CharSequence toDisplayText(Context context, String text, float textSize) {
        return toSpannable(context, Html.fromHtml(text == null ? "" : text), textSize);
    }

    /** The text with HTML resolved to plain text; emoji keys stay as they are. */
    public String toDisplayText(Context context, String text) {
        return toPlainText(text);
    }

    public static String toPlainText(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }

    /** The text as it is to be stored: HTML line breaks and non-breaking spaces made plain. */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        // Only the exact lowercase "<br>" becomes a newline. Both the "&nbsp;" entity and the
        // U+00A0 character become plain spaces.
        return text.replace("<br>", "\n").replace("&nbsp;", " ").replace('\u00a0', ' ');
    }

    /** Pasted or searched text with zero-width characters removed and non-breaking spaces made plain. */
    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        // Removes the zero-width space U+200B and the byte order mark U+FEFF, and turns U+00A0
        // into a plain space.
        return text.replace("\u200b", "").replace("\ufeff", "").replace('\u00a0', ' ');
    }

    /** The text for a web page: built-in emoji keys are already readable names ("[smile]"). */
    public static String convertEmoji(Context context, String text) {
        return text;
    }

    public static boolean isBlank(Spanned text) {
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }

    /** The URL with its non-ASCII characters (and, with keepReserved false, all reserved ones) encoded. */
    public static String encode(String url, boolean keepReserved) {
        if (url == null) {
            return null;
        }
        try {
            if (!keepReserved) {
                // Form encoding of the whole string: "a b/c" becomes "a+b%2Fc".
                return URLEncoder.encode(url, "UTF-8");
            }
            StringBuilder sb = new StringBuilder();
            for (char c : url.toCharArray()) {
                // Only characters above 127 and spaces are encoded, one char at a time, and the
                // "+" form encoding gives for a space becomes "%20". "a b/é" becomes
                // "a%20b/%C3%A9".
                if (c > 127 || c == ' ') {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the Java platform, so this fallback returns the input
            // unchanged.
            return url;
        }
    }

    /** Inserts text at the cursor (replacing the selection), cut to what fits in maxLength. */
    public static void insertText(EditText editText, String text, int maxLength) {
        pasteWithLimit(editText, text, maxLength, true);
    }

    public static void pasteWithLimit(EditText editText, String text, int maxLength, boolean withEmoji) {
        if (editText == null || text == null) {
            return;
        }
        Editable editable = editText.getText();
        // The selection ends may come in either order; min and max sort them, and start is clamped
        // to at least 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // Room is the limit minus the length that remains once the selection is removed. Example:
        // a limit of 10, 8 characters of text and 3 selected give 10 - 5 = 5, so "abcdefg" is cut
        // to "abcde".
        int room = maxLength - (editable.length() - (end - start));
        // When no room is left, the field is not changed at all.
        if (room <= 0) {
            return;
        }
        // The text is cut by char count before emoji spans are applied, so a key split at the
        // limit stays plain text.
        String insert = text.length() > room ? text.substring(0, room) : text;
        CharSequence value = withEmoji ? toSpannable(editText.getContext(), insert, editText.getTextSize()) : insert;
        // Math.max keeps the replaced range from ending before it starts.
        editable.replace(start, Math.max(start, end), value);
    }

    // ---- inline icons of cards ("data:image/...;base64,...")

    public static boolean isInlineIcon(String icon) {
        return icon != null && icon.startsWith("data:image") && icon.contains("base64,");
    }

    public static Bitmap decodeInlineIcon(Context context, String icon, int sizePx) {
        try {
            // The 7 skips the length of "base64,". This assumes isInlineIcon holds; bad base64 or
            // a missing marker throws and is turned into null below.
            byte[] data = Base64.decode(icon.substring(icon.indexOf("base64,") + 7), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // An undecodable image gives null, and a size of 0 or less returns the bitmap at its
            // own size. Otherwise it is scaled to a sizePx square without keeping the aspect
            // ratio.
            return bitmap == null || sizePx <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so the preferences file "mx_emoji" is the same one
        // whatever Context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
