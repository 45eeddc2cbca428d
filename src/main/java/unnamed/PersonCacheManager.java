/*
 * Caches CachePerson objects by id in a concurrent map, plus avatar bitmaps in a 100-entry LRU.
 * Every lookup variant ends in getPerson(Context, int): memory first, then
 * CacheEngine.getPersonById, keeping any row found. refreshPerson and the delete methods drop
 * people together with their avatar bitmaps, so the next lookup reads the table again. getBitmap
 * never blocks: it answers from the LRU or starts a Glide load and returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory person cache in front of CacheEngine's person table. A lookup by id answers from
 * memory, else reads the table and keeps the row; it never asks the server (callers do that on a
 * miss). The many lookup names are one lookup. Avatars drawn inside text are kept as bitmaps.
 */
public class PersonCacheManager {

    private static final PersonCacheManager INSTANCE = new PersonCacheManager();

    private final Map<Integer, CachePerson> persons = new ConcurrentHashMap<>();

    /**
     * sizeOf is not overridden, so each entry counts as one: at most 100 bitmaps are kept, and the
     * least recently used goes first.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(100);

    /**
     * URLs with a Glide load in flight, so repeated draws do not start a second load of the same
     * avatar.
     */
    private final Map<String, Boolean> loadingBitmaps = new ConcurrentHashMap<>();

    /**
     * Set only by notifyDataChanged and never cleared here; getPersonByLoginName reloads the table
     * while it is false.
     */
    private volatile boolean loaded;

    private PersonCacheManager() {
    }

    public static PersonCacheManager getInstance() {
        return INSTANCE;
    }

    /** Puts or replaces a person in memory (CacheEngine calls this after writing the row). */
    public void put(CachePerson person) {
        if (person != null) {
            persons.put(person.getPersonID(), person);
        }
    }

    /** Marks that the memory cache now reflects the person table. */
    public void notifyDataChanged() {
        loaded = true;
    }

    /** Reloads every person of the table into memory. */
    public void reload() {
        Context context = MXKit.getAppContext();
        if (context != null) {
            CacheEngine.getInstance(context).reloadPersonCache();
        }
    }

    public CachePerson getPerson(Context context, int personId) {
        CachePerson person = persons.get(personId);
        // A miss with a null context returns null without reading the table. If the table also
        // gives null, put ignores it, so a missing person is read from the table again on every
        // lookup.
        if (person == null && context != null) {
            person = CacheEngine.getInstance(context).getPersonById(personId);
            put(person);
        }
        return person;
    }

    public CachePerson getPerson(Context context, String personId) {
        if (TextUtils.isEmpty(personId)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed; e.g. " 42 " looks up 42, while "abc" or a number
            // beyond int range gives null.
            return getPerson(context, Integer.parseInt(personId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public CachePerson getPerson(Context context, Integer personId) {
        return personId == null ? null : getPerson(context, personId.intValue());
    }

    public CachePerson getCachePerson(Context context, int personId) {
        return getPerson(context, personId);
    }

    public CachePerson getCachePerson(Context context, String personId) {
        return getPerson(context, personId);
    }

    public CachePerson getCachedPerson(Context context, String personId) {
        return getPerson(context, personId);
    }

    public CachePerson getPersonById(Context context, int personId) {
        return getPerson(context, personId);
    }

    public CachePerson getPersonById(Context context, Integer personId) {
        return getPerson(context, personId);
    }

    public CachePerson getPersonByIdString(Context context, String personId) {
        return getPerson(context, personId);
    }

    public CachePerson getPersonByIdentity(Context context, int personId) {
        return getPerson(context, personId);
    }

    public CachePerson getPersonByKey(Context context, String personId) {
        return getPerson(context, personId);
    }

    public CachePerson findPerson(Context context, int personId) {
        return getPerson(context, personId);
    }

    public CachePerson findPersonById(Context context, String personId) {
        return getPerson(context, personId);
    }

    /** Looks a person up by login name among all cached people (loading the table first). */
    public CachePerson getPersonByLoginName(Context context, String loginName) {
        if (TextUtils.isEmpty(loginName)) {
            return null;
        }
        // The match ignores case and the first hit wins, so with several people of one login name
        // the map's iteration order decides which is returned.
        if (!loaded && context != null) {
            CacheEngine.getInstance(context).reloadPersonCache();
        }
        for (CachePerson person : persons.values()) {
            if (loginName.equalsIgnoreCase(person.getLogin_name())) {
                return person;
            }
        }
        return null;
    }

    /** Drops the person from memory so that the next lookup reads the table again. */
    public void refreshPerson(String personId) {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a null id is ignored
            // as well. No trimming happens here; deletePersons trims before calling.
            CachePerson old = persons.remove(Integer.parseInt(personId));
            if (old != null && old.getAvatar_url() != null) {
                bitmaps.remove(old.getAvatar_url());
            }
        } catch (NumberFormatException e) {
            // not a person id
        }
    }

    /** Drops the people (comma-separated ids) from memory. */
    public void deletePersons(Context context, String personIds) {
        if (personIds == null) {
            return;
        }
        // E.g. "3, 5" drops 3 and 5.
        for (String id : personIds.split(",")) {
            refreshPerson(id.trim());
        }
    }

    /** Drops the people from memory; each entry is an id or comma-separated ids. */
    public void removeCachedPersons(Context context, Object[] personIds) {
        if (personIds == null) {
            return;
        }
        for (Object ids : personIds) {
            // A null entry becomes "null", which parses as no id and is skipped.
            deletePersons(context, String.valueOf(ids));
        }
    }

    /**
     * The avatar bitmap of the URL if it is loaded; otherwise starts loading it and returns null
     * (the next draw finds it).
     */
    public Bitmap getBitmap(final String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(avatarUrl);
        // While a load is running this returns null at once rather than starting another.
        if (bitmap != null || loadingBitmaps.containsKey(avatarUrl)) {
            return bitmap;
        }
        Context context = MXKit.getAppContext();
        if (context == null) {
            return null;
        }
        // The mark is set before the load starts, so a second call made during it sees the mark.
        loadingBitmaps.put(avatarUrl, Boolean.TRUE);
        Glide.with(context).asBitmap().load(ImageLoader.checkModel(avatarUrl)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Only success fills the LRU; failure and clearing just lift the loading mark, so
                // a later call tries again.
                bitmaps.put(avatarUrl, resource);
                loadingBitmaps.remove(avatarUrl);
            }

            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                loadingBitmaps.remove(avatarUrl);
            }

            @Override
            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                loadingBitmaps.remove(avatarUrl);
            }
        });
        return null;
    }
}
