/*
 * Runs one query on a background thread and reports only in the log. doInBackground turns the tree
 * URI into its children URI and counts the rows, and onPostExecute logs that count on the main
 * thread. fromUri and create build the same task; as an AsyncTask it runs once execute is called.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Checks, off the main thread, that the folder tree the user just granted for sharing
 * (Android/data) can be read: it lists the tree's top level and logs what it found.
 */
public class ShareUriTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final Uri treeUri;

    private ShareUriTask(Context context, Uri treeUri) {
        // Only the application context is kept, so the running task holds no reference to the
        // calling screen.
        this.context = context.getApplicationContext();
        this.treeUri = treeUri;
    }

    public static ShareUriTask fromUri(Context context, Uri treeUri) {
        return new ShareUriTask(context, treeUri);
    }

    public static ShareUriTask create(Context context, Uri treeUri) {
        return new ShareUriTask(context, treeUri);
    }

    /**
     * The number of entries at the top of the tree, or -1 when it cannot be read.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // This builds the URI of the root document's children. Only the document id column is
            // requested, since the code uses just the row count.
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            try (Cursor cursor = context.getContentResolver().query(children, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                // The try-with-resources block closes the cursor. A null cursor yields -1, as does
                // any exception caught below.
                return cursor == null ? -1 : cursor.getCount();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        MXLog.log("mxdebug", "[ShareUriTask] granted tree {} has {} entries", treeUri, count);
    }
}
