/*
 * Holds one read-only SQLite handle for the whole process, kept for a single identity id at a
 * time. Asking for a different id, or asking after the handle closed, closes the old handle and
 * reopens from the file. Every method is synchronized on the single instance, so another thread
 * never sees the swap half done.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.MXKit;

import java.io.File;

/**
 * The downloaded offline directory database (LOCALCONTACT_&lt;id&gt;.db in the app's ROM cache),
 * opened read-only on demand. clear() lets go of it so a newer download can take its place.
 */
public class ContactDataStore {
    private static ContactDataStore instance;
    private SQLiteDatabase database;
    private int databaseId;

    private ContactDataStore() {
    }

    /**
     * The context is not used; the file path comes from the kit configuration.
     */
    public static synchronized ContactDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDataStore();
        }
        return instance;
    }

    /** The offline directory of the given identity, or null when none was downloaded. */
    public synchronized SQLiteDatabase getDatabase(int id) {
        // The cached handle is reused only while it is open and was opened for this same id.
        if (database != null && database.isOpen() && databaseId == id) {
            return database;
        }
        // The old handle is dropped before looking for the new file. A missing file therefore
        // leaves nothing open, and the next call tries again.
        clear();
        File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases", "LOCALCONTACT_" + id + ".db");
        if (!file.exists()) {
            return null;
        }
        database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        databaseId = id;
        return database;
    }

    /** Closes the offline directory database if it is open. */
    public synchronized void clear() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        // The field is nulled even when the handle was already closed, so the next getDatabase
        // always reopens.
        database = null;
    }
}
