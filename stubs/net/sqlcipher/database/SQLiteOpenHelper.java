// Stand-in for SQLCipher's SQLiteOpenHelper (its native library does not load on the JVM): a platform SQLiteOpenHelper underneath; passwords are accepted and ignored, so the database is NOT encrypted.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper platform;
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory is not passed on; onCreate and onUpgrade reach the subclass through wrap, so
        // they get the same wrapper the getters then return.
        platform = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The password is ignored. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(platform.getWritableDatabase());
    }

    /** The password is ignored. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return wrap(platform.getReadableDatabase());
    }

    public synchronized void close() {
        platform.close();
        wrapped = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.platform() != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }
}
