/*
 * One shared instance formats sort ids and runs a one-off migration on a new thread. The migration
 * reads every message_id whose local_sort_id equals the id of message 0, rewrites each such row,
 * and reports after every update.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.callback.MXEventExecuteListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The local sort ids that order a chat's messages (message_list.local_sort_id): the server's
 * message id, zero-padded to 16 digits, followed by a three-digit counter that messages sent from
 * here count up (ChatMessageHelper.nextSortId). All ids have the same length, so they sort as
 * text. Messages stored before the column existed carry the id of message 0; start gives them
 * their own.
 */
public class LocalSortIdGenerator {

    private static final LocalSortIdGenerator instance = new LocalSortIdGenerator();

    public static LocalSortIdGenerator getInstance() {
        return instance;
    }

    public String createSortId(int messageId) {
        // Example: message id 4521 gives "0000000000004521000". %016d pads the id to 16 digits and
        // the literal "000" is the counter.
        return String.format("%016d000", messageId);
    }

    public String generate(int messageId) {
        return createSortId(messageId);
    }

    public String generateSortId(int messageId) {
        return createSortId(messageId);
    }

    /**
     * Gives every message that still has the placeholder sort id one from its message id, on a
     * worker thread, reporting how many are done.
     */
    public void start(final Context context, final MXEventExecuteListener listener) {
        new Thread(() -> {
            try {
                SQLiteDatabase db = new ConversationDbAccess(context).getDatabase(context);
                List<Integer> ids = new ArrayList<>();
                // All ids are collected and the cursor is closed before any UPDATE, so no row is
                // rewritten while it is still being read through an open cursor.
                Cursor cursor = db.rawQuery("SELECT message_id FROM message_list WHERE local_sort_id = ?", new String[]{generate(0)});
                try {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                } finally {
                    cursor.close();
                }
                for (int i = 0; i < ids.size(); i++) {
                    db.execSQL("UPDATE message_list SET local_sort_id = ? WHERE message_id = ?", new Object[]{createSortId(ids.get(i)), ids.get(i)});
                    // Progress is 1-based: with 3 ids the listener hears (1,3), (2,3), (3,3) and
                    // then onComplete; with none it hears only onComplete.
                    listener.onProgress(i + 1, ids.size());
                }
                listener.onComplete();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                listener.onFailure();
            }
        }).start();
    }
}
