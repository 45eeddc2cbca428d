// Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library does not load on the JVM): a cursor of the platform SQLite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
