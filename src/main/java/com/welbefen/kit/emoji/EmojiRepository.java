/*
 * Keeps a process-wide singleton cache that maps each EmojiGroup to pages of emojis, in insertion
 * order, built from AccountHolder data. init sets the initializing flag, clears the cache and runs
 * syncEmojis. syncEmojis installs local emojis when needed, builds the pages, and syncs remote
 * emojis when the sticker feature is on, sending a broadcast if anything changed. Reads through
 * getGroupMap rebuild the cache from local data whenever it is empty outside init. Used emojis
 * collect in a recent set until buildRecentPages merges them into page 0 of the default group, and
 * listeners hear about full or single-group refreshes.
 */
package com.welbefen.kit.emoji;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import unnamed.ChatDatabase;
import unnamed.AccountHolder;

/**
 * 表情数据的内存缓存与加载
 */
public final class EmojiRepository {
    private static final String TAG = "EmojiRepo";

    private static EmojiRepository instance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final EmojiRepository instance = new EmojiRepository();
    }

    /**
     * Keeps the list's existing order and appends each source emoji that is not already present by
     * equals; every check is a linear scan.
     */
    private static void addAllUnique(final List<Emoji> emojis, final Emoji[] source) {
        for (final Emoji e : source) {
            if (!emojis.contains(e))
                emojis.add(e);
        }
    }

    public static Collection<Emoji[][]> getAllPages() {
        // A read-only view over the live map, so later loads show through it.
        return Collections.unmodifiableCollection(instance().groupPages.values());
    }

    public static List<EmojiGroup> getGroups(boolean filterByRecommend) {
        // In filtered mode the result is a one-element list holding the default group. If that
        // group is not cached, local emojis are installed, the default group is fetched, and its
        // pages are loaded if still absent.
        if (filterByRecommend) {
            EmojiGroup recommendedGroup = null;
            for (EmojiGroup group : getGroupMap().keySet()) {
                if (AccountHolder.isDefaultGroup(group)) {
                    recommendedGroup = group;
                    break;
                }
            }
            if (recommendedGroup == null) {
                final Application app = MXKit.getApp();
                AccountHolder.getInstance().installLocalEmojis(app);
                recommendedGroup = AccountHolder.getDefaultGroup(app);
                if (!getGroupMap().containsKey(recommendedGroup)) {
                    loadGroup(recommendedGroup, true);
                }
            }
            return Collections.singletonList(recommendedGroup);
        } else {
            // In unfiltered mode every cached group is returned, in the order
            // AccountHolder.sortGroups gives.
            return AccountHolder.sortGroups(new ArrayList<>(getGroupMap().keySet()));
        }
    }

    /**
     * 返回所有EmojiGroup及其所有页，缓存为空且不在初始化中时会先加载本地数据
     */
    private static Map<EmojiGroup, Emoji[][]> getGroupMap() {
        // While init runs, the map is returned as it is, even when empty, so a read during init
        // starts no second local load.
        if (!instance().initializing && instance().groupPages.size() == 0) {
            synchronized (EmojiRepository.class) {
                initLocalGroups();
            }
        }
        return instance().groupPages;
    }

    /**
     * 返回表情包的分页数据，没有该表情包时返回 null
     */
    public static Emoji[][] getPages(EmojiGroup group) {
        return getGroupMap().get(group);
    }

    /**
     * LinkedHashMap keeps groups in insertion order, which is the order getAllPages and getGroups
     * iterate.
     */
    private final Map<EmojiGroup, Emoji[][]> groupPages = new LinkedHashMap<>();
    /**
     * A HashSet has no order; buildRecentPages restores one by sorting on last-use time.
     */
    private final Set<Emoji> recentEmojis = new HashSet<>();
    private final List<EmojiRepoListener> listeners = new ArrayList<>();
    /**
     * True only inside init. buildPages receives it through initLocalGroups, so thumbnail
     * preloading happens only during init.
     */
    private boolean initializing;

    /**
     * 将表情包中的表情拆分成页，表情为空时返回 null
     */
    private static Emoji[][] buildPages(Context ctx, EmojiGroup group, boolean isStaticInit) {
        List<Emoji> emojis = AccountHolder.getInstance().getEmojis(ctx, group);
        if (emojis == null || emojis.size() == 0) {
            MXLog.log("emoji", "[EmojiRepo] [getPageData] emojiList is empty and group:{}", group);
            return null;
        }
        Emoji[][] tmp;

        // 有最近使用的表情时放在第0页，其余每页20个表情加一个删除键
        int total;
        // The default group is paged 20 emojis at a time, each page followed by a delete key, with
        // a recent page in front when one exists. For example, 45 emojis give pages of 21, 21 and
        // 6 entries, and four arrays in all when recents exist.
        if (AccountHolder.isDefaultGroup(group)) {
            total = (int) Math.ceil(emojis.size() / 20.0F);
            List<Emoji> recentUsed = AccountHolder.getInstance().getRecentEmojis(ctx);

            if (recentUsed != null && recentUsed.size() != 0) {
                tmp = new Emoji[total + 1][];
                tmp[0] = new Emoji[recentUsed.size()];
                for (int i = 0; i < recentUsed.size(); i++) {
                    Emoji e = recentUsed.get(i);
                    e.setResId(AccountHolder.getResId(ctx, e.getKey()));
                    tmp[0][i] = e;
                }
            } else {
                tmp = new Emoji[total][];
            }
            // startPage is 1 when slot 0 holds the recent page; i - 1 then maps page i back to the
            // right slice of emojis.
            int startPage = tmp.length == total ? 0 : 1;
            for (int i = startPage; i < tmp.length; i++) {         // index of page
                int startIdx = (startPage == 1 ? i - 1 : i) * 20;
                int endIdx = startIdx + 20;
                if (endIdx > emojis.size())
                    endIdx = emojis.size();
                int deleteIdx = endIdx - startIdx; // 有效表情数量，增加一个delete
                tmp[i] = new Emoji[deleteIdx + 1]; // padding 1 ,prepare to add DELETE
                for (int j = startIdx, j2 = 0; j < endIdx; j++, j2++) {  // index of emoji
                    Emoji e = emojis.get(j);
                    e.setResId(AccountHolder.getResId(ctx, e.getKey()));
                    tmp[i][j2] = e;
                    // When the last real emoji of the slice is written, the delete key goes into
                    // the extra slot after it, so every default page ends with delete.
                    if (j2 == deleteIdx - 1) {
                        tmp[i][j2 + 1] = AccountHolder.createDeleteEmoji(ctx);
                    }
                }
            }
        } else {
            // Other groups get 8 emojis per page with no delete key: 17 emojis give pages of 8, 8
            // and 1.
            total = (int) Math.ceil(emojis.size() / 8.0F);
            tmp = new Emoji[total][];

            for (int i = 0; i < total; i++) {         // index of page
                int startIdx = i * 8;
                int endIdx = startIdx + 8;
                if (endIdx > emojis.size())
                    endIdx = emojis.size();
                tmp[i] = new Emoji[endIdx - startIdx];
                for (int j = startIdx, j2 = 0; j < endIdx; j++, j2++) {  // index of emoji
                    Emoji e = emojis.get(j);
                    if (isStaticInit)
                        ImageLoader.getInstance().preloadImage(ctx, PathUtils.resolvePath((e.getThumbnail())));

                    tmp[i][j2] = e;
                }
            }
        }
        return tmp;
    }

    /**
     * 从本地重新加载所有表情包的分页数据
     */
    private static void initLocalGroups() {
        MXLog.log("emoji", "[initLocalGroup]");
        Application app = MXKit.getApp();
        List<EmojiGroup> groups = AccountHolder.getInstance().getLocalGroups(app);
        if (groups != null && groups.size() != 0) {
            MXLog.log("emoji", "[initLocalGroup] groupList.size:{}", groups.size());
            // The cache is cleared only when the local group list is non-empty, so an empty or
            // null list leaves the old pages in place. Groups with no emojis are left out.
            if (instance().groupPages != null) {
                instance().groupPages.clear();
            }
            for (EmojiGroup group : groups) {
                Emoji[][] data = buildPages(app, group, instance().initializing);
                if (data == null)
                    continue;
                instance().groupPages.put(group, data);
            }
            MXLog.log("emoji", "[initLocalGroup]{}", instance().groupPages);
        }
    }

    public static void refresh(final EmojiGroup group, boolean update) {
        final List<EmojiRepoListener> listeners = instance().listeners;

        // A null group, or one AccountHolder says needs a full refresh, makes each listener's
        // onUpdated run at once on the caller's thread.
        if (group == null || AccountHolder.needsFullRefresh(group)) {
            if (listeners.size() == 0)
                return;

            for (EmojiRepoListener l : listeners)
                l.onUpdated();
        } else {
            // A single group is reloaded on a worker thread; listeners are then told on the main
            // thread.
            ThreadHelper.runOnWorker(() -> {
                loadGroup(group, true);
                if (listeners.size() == 0)
                    return;

                ThreadHelper.runOnMain(() -> {
                    for (EmojiRepoListener l : listeners)
                        l.onGroupUpdated(group, update);
                });
            });
        }
    }

    @VisibleForTesting
    private static void syncEmojis(Context ctx) {
        // Only the main process installs and syncs.
        if (!PushUtil.isMainProcess(MXKit.getApp()))
            return;
        Application app = MXKit.getApp();
        // Local emojis are reinstalled when the current version is not installed or AccountHolder
        // asks for a reinstall.
        if (!AccountHolder.isInstalled(app, AccountHolder.getCurrentVersion())
                || AccountHolder.getInstance().needsReinstall(app))
            AccountHolder.getInstance().installLocalEmojis(app);

        // Pages are built before the remote sync, so local emojis are cached even when stickers
        // are off.
        initLocalGroups();

        // sticker 功能未开启时不再同步
        FeatureChecker fc = FeatureChecker.getInstance(ctx);
        if (!fc.isFeatureEnabled("sticker"))
            return;

        // The cache is rebuilt and the broadcast sent only when the remote sync returns true.
        if (AccountHolder.getInstance().syncRemoteEmojis(app)) {
            initLocalGroups();
            // 发送同步完成广播
            Intent syncIntent = new Intent("com.welbefen.action.emoji.sync");
            MXKit.getApp().sendBroadcast(syncIntent);
        }
    }

    public static void markRecent(final Emoji e) {
        // HashSet.add keeps an existing equal element, so removing first makes the set hold this
        // instance and its current fields.
        getRecentSet().remove(e);
        getRecentSet().add(e);
    }

    private static Set<Emoji> getRecentSet() {
        return instance().recentEmojis;
    }

    /**
     * 添加监听以更新，释放时{@link #removeListener(EmojiRepoListener)}
     */
    public static void addListener(EmojiRepoListener l) {
        // A listener equal to one already registered is ignored.
        if (!instance().listeners.contains(l))
            instance().listeners.add(l);
    }

    public static void removeListener(final EmojiRepoListener l) {
        instance().listeners.remove(l);
    }

    /**
     * 加载表情包的分页数据并放入缓存，成功时返回true
     */
    public static boolean loadGroup(EmojiGroup group, boolean withIcons) {
        if (group == null) {
            throw new IllegalArgumentException("EmojiGroup is null.");
        }

        final Application app = MXKit.getApp();
        // Pages go through getGroupMap, so on an empty cache outside init the local groups are
        // loaded before this one is stored. A group with no emojis leaves the cache unchanged and
        // returns false.
        final Emoji[][] pages = buildPages(app, group, withIcons);
        if (pages != null) {
            getGroupMap().put(group, pages);
            return true;
        }

        return false;
    }

    public static void updateGroups(List<EmojiGroup> groups) {
        // The last-group flag and last child index are copied onto every cached group equal to a
        // given group. They are then saved for the current user on a worker thread, unless the
        // user id is negative.
        for (EmojiGroup destGroup : getGroupMap().keySet()) {
            for (EmojiGroup srcGroup : groups) {
                if (Objects.equals(destGroup, srcGroup)) {
                    destGroup.setLastGroup(srcGroup.isLastGroup());
                    destGroup.setLastChildIndex(srcGroup.getLastChildIndex());
                }
            }
        }

        final int userId = AccountHolder.getCurrentUserId();
        if (userId < 0)
            return;

        ThreadHelper.runOnWorker(() -> ChatDatabase.getInstance(MXKit.getApp()).updateLastUsedEmojiGroups(groups, userId));
    }

    private static void sortByLastUse(final List<Emoji> emojis) {
        // Newest first; a null on either side compares as equal.
        Collections.sort(emojis, (lhs, rhs) -> {
            if (lhs == null || rhs == null)
                return 0;

            return Long.compare(rhs.getLastUseTime(), lhs.getLastUseTime());
        });
    }

    public static Emoji[][] buildRecentPages() {
        final List<Emoji> recentEmojis = new ArrayList<>(getRecentSet());
        if (recentEmojis.isEmpty())
            return null;

        for (EmojiGroup group : getGroupMap().keySet()) {
            if (AccountHolder.isDefaultGroup(group)) {
                // The group is removed and put back, so in the LinkedHashMap it moves to the end
                // of iteration order. Returning right after the put ends the loop before the
                // changed key set is iterated further.
                final Emoji[][] pages = getGroupMap().remove(group);

                final Emoji[][] newPages;
                // A first page of 1 to 9 entries is taken as the existing recent page. It is
                // replaced, and its emojis are appended after the new ones before sorting.
                // Otherwise a new page 0 is inserted in front of all pages.
                if (pages[0].length <= 9 && pages[0].length > 0) {
                    // 第0页已是最近使用页：替换它并合并其中的表情
                    newPages = new Emoji[pages.length][];
                    System.arraycopy(pages, 1, newPages, 1, pages.length - 1);
                    addAllUnique(recentEmojis, pages[0]);
                } else {
                    newPages = new Emoji[pages.length + 1][];
                    System.arraycopy(pages, 0, newPages, 1, pages.length);
                }

                sortByLastUse(recentEmojis);

                // At most 9 recents are kept: for 12 emojis only the 9 newest form page 0.
                final int max = recentEmojis.size() < 9 ? recentEmojis.size() : 9;
                newPages[0] = new Emoji[max];
                for (int i = 0; i < max; i++)
                    newPages[0][i] = recentEmojis.get(i);

                getGroupMap().put(group, newPages);
                // The recent set is emptied once merged. The saved list is the first max entries
                // of the sorted list, written on a worker thread.
                getRecentSet().clear();
                ThreadHelper.runOnWorker(() -> AccountHolder.saveRecentEmojis(recentEmojis.subList(0, max)));

                return newPages;
            }
        }

        return null;
    }

    public static void init(Context context) {
        final long nanos = HttpLogHelper.nowNanos();
        // Setting initializing first stops getGroupMap from loading on its own during the sync,
        // and makes buildPages preload thumbnails.
        instance().initializing = true;
        instance().groupPages.clear();

        // In a process other than the main one syncEmojis returns at once, leaving the cache empty
        // until a later read.
        syncEmojis(context);
        instance().initializing = false;
        MXLog.log("emoji", "static init: {}ms, mem data: {}", HttpLogHelper.elapsedMillisSince(nanos), new ArrayList<>(instance().groupPages.keySet()));
    }

    private EmojiRepository() {
    }

    /**
     * 用于通知表情数据和表情包数据发生了更新。
     */
    public interface EmojiRepoListener {
        /**
         * 当表情包数据更新时调用。
         */
        void onUpdated();

        /**
         * 当某个表情包数据更新时调用
         */
        void onGroupUpdated(EmojiGroup group, boolean withIcons);
    }
}
