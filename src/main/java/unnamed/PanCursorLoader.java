/*
 * Loads a PanFileEntry, built from a cursor plus folder details or from a computed path, through
 * the ContentResolver on the AsyncTaskLoader background thread. loadInBackground picks its queries
 * by query.getStatus(): 20002, 20003, 20004 and 20001 each build their own selection from the
 * PanTask, and a null query or any other status runs the plain query set through the constructor
 * or setters. Returned cursors are filled and watched by forceLoadObserver, so content changes
 * cause a reload. deliverResult, onCanceled and onReset close cursors that are replaced, cancelled
 * or dropped. cancellationSignal is shared with cancelLoadInBackground under the object's lock.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.internal.pan.object.PanFileEntry;
import com.welbefen.kit.internal.pan.object.PanTask;

public class PanCursorLoader extends AsyncTaskLoader<PanFileEntry> {


    // Used to find out when the data  has become stale
    final Loader<PanFileEntry>.ForceLoadContentObserver forceLoadObserver =
            new Loader.ForceLoadContentObserver();
    /**
     * Every query, in each status branch and in the final plain query, runs against this uri.
     */
    Uri uri;
    /**
     * These four feed only the final plain query; the status branches build their own selection
     * and pass null projection and sort order.
     */
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;

    /**
     * Selects the loadInBackground branch by getStatus(); in each branch getProgress() fills the
     * current_user_id argument.
     */
    PanTask query;

    /**
     * Last delivered entry; its cursor is closed when the entry is replaced or the loader is
     * reset.
     */
    PanFileEntry result;

    /**
     * Non-null only while loadInBackground runs; it is read and written under this object's lock.
     */
    CancellationSignal cancellationSignal;

    public PanCursorLoader(Context context) {
        super(context);


    }

    @Override
    public void deliverResult(PanFileEntry entry) {
        if (isReset()) {
            // The loader has been reset; release the delivered cursor
            if (entry != null) {
                entry.getCursor().close();
            }
            return;
        }
        PanFileEntry oldResult = result;
        result = entry;

        // Stored even while stopped, so onStartLoading can hand it over later without reloading.
        if (isStarted()) {
            super.deliverResult(entry);
        }

        // Close the old cursor
        if (oldResult != null && oldResult != entry && oldResult.getCursor() != null && !oldResult.getCursor().isClosed()) {
            // Closed after delivery, so the receiver has the new entry first; delivering the same
            // entry twice leaves its cursor open.
            oldResult.getCursor().close();
        }

    }

    public String[] getProjection() {
        return projection;
    }

    public PanTask getQuery() {
        return query;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // The lock pairs with loadInBackground, which creates and clears the signal under it; a
        // cancel arriving between loads finds null and does nothing.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public Uri getUri() {
        return uri;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public PanFileEntry loadInBackground() {
        synchronized (this) {
            // Checked under the lock before the signal exists, so an earlier cancel aborts with
            // OperationCanceledException instead of starting a query.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            // Children of a folder, filtered by group type
            if (query != null && query.getStatus() == 20002) {
                // Lists rows whose parent is getSize(). With getSize() 7 and isCompleted() true,
                // only "group" rows with parent 7 and exist_status Y are returned; with false,
                // every other type is returned.
                String selectString = query.isCompleted() ? "current_user_id = ? and parent = ? and exist_status = ? and type = ? "
                        : "current_user_id = ? and parent = ? and exist_status = ? and type != ? ";
                Cursor cursor = getContext().getContentResolver()
                        .query(uri, null, selectString,
                                new String[]{String.valueOf(query.getProgress()), String.valueOf(query.getSize()), "Y", "group"},
                                null, cancellationSignal);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled
                        cursor.getCount();
                        // The observer lets a later change to the queried data mark the loader's
                        // content as changed, so it reloads.
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                PanFileEntry entry = new PanFileEntry(cursor, query.getFilePath(), query.getSize(), query.isCompleted());
                return entry;
            }
            // Search by name
            if (query != null && query.getStatus() == 20003) {
                // The file name is wrapped in % for a LIKE match, so "rep" also finds "report",
                // and any % or _ inside the name acts as a wildcard. This query is passed no
                // cancellation signal.
                Cursor cursor = getContext().getContentResolver()
                        .query(uri, null, "current_user_id = ? and name like ? and exist_status = ? ",
                                new String[]{String.valueOf(query.getProgress()), "%" + query.getFileName() + "%", "Y"},
                                null);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                PanFileEntry entry = new PanFileEntry(cursor, null, query.getSize(), false, true, query.getFileName());
                return entry;
            }
            // Build the folder path by walking up the parents
            if (query != null && query.getStatus() == 20004) {
                // Starts at the row of getSize() and prepends each name before moving to its
                // parent, so the outermost name comes first: file "c" in "b" in "a" gives
                // "/a/b/c". The walk ends only at fid 0, a null cursor or a missing row, keeping
                // the partial path.
                String filePath = "";
                long fid = query.getSize();
                while (fid != 0) {
                    Cursor parentCursor = getContext().getContentResolver()
                            .query(uri, null, "current_user_id = ? and fid = ? and exist_status = ?",
                                    new String[]{String.valueOf(query.getProgress()), String.valueOf(fid), "Y"},
                                    null);
                    if (parentCursor == null) {
                        break;
                    }
                    boolean hasNext = parentCursor.moveToFirst();
                    if (hasNext) {
                        filePath = "/" + parentCursor.getString(parentCursor.getColumnIndex("name")) + filePath;
                        fid = parentCursor.getLong(parentCursor.getColumnIndex("parent"));
                    }
                    parentCursor.close();
                    if (!hasNext) {
                        // A missing ancestor ends the walk
                        break;
                    }
                }
                // Built from the path alone; for fid 0 at the start the path stays empty.
                PanFileEntry entry = new PanFileEntry(filePath);
                return entry;
            }
            // Siblings of the given file
            if (query != null && query.getStatus() == 20001) {
                // When getSize() is 0, no row is looked up. With isCompleted() the non-group rows
                // whose parent is 0 are returned; otherwise the load yields null.
                if (query.getSize() == 0) {
                    if (query.isCompleted()) {
                        Cursor cursor = getContext().getContentResolver()
                                .query(uri, null, "current_user_id = ? and parent = ? and type != ? and exist_status = ?",
                                        new String[]{String.valueOf(query.getProgress()), String.valueOf(query.getSize()), "group", "Y"},
                                        null, cancellationSignal);
                        if (cursor != null) {
                            try {
                                // Ensure the cursor window is filled
                                cursor.getCount();
                                cursor.registerContentObserver(forceLoadObserver);
                            } catch (RuntimeException ex) {
                                cursor.close();
                                throw ex;
                            }
                        }
                        PanFileEntry entry = new PanFileEntry(cursor, null, 0, false);
                        return entry;
                    }
                    // deliverResult stores a null result, so each later onStartLoading starts a
                    // new load.
                    return null;
                }
                // Fetches the row whose fid is getSize() for its parent and type; if there is no
                // such row the load returns null.
                Cursor currentCursor = getContext().getContentResolver()
                        .query(uri, null, "current_user_id = ? and fid = ? and exist_status = ? ",
                                new String[]{String.valueOf(query.getProgress()), String.valueOf(query.getSize()), "Y"},
                                null, cancellationSignal);
                String folderName = null;
                long parent = 0;
                String type = null;
                if (currentCursor != null && currentCursor.moveToFirst()) {
                    parent = currentCursor.getLong(currentCursor.getColumnIndex("parent"));
                    type = currentCursor.getString(currentCursor.getColumnIndex("type"));
                    currentCursor.close();
                } else {
                    return null;
                }
                // A parent of 0 is not looked up, so folderName stays null.
                if (parent != 0) {
                    Cursor parentCursor = getContext().getContentResolver()
                            .query(uri, null, "current_user_id = ? and fid = ? and exist_status = ? ",
                                    new String[]{String.valueOf(query.getProgress()), String.valueOf(parent), "Y"},
                                    null, cancellationSignal);
                    if (parentCursor != null && parentCursor.moveToFirst()) {
                        folderName = parentCursor.getString(parentCursor.getColumnIndex("name"));
                    }
                    parentCursor.close();
                }
                // Siblings are limited to the current row's kind: a "group" row lists only group
                // rows under the same parent, and any other type lists only non-group rows. For
                // example, a "file" row with parent 7, whose parent row is named "Docs", yields
                // the non-group rows of parent 7 with folder name "Docs".
                String selectString = TextUtils.equals(type, "group") ? "current_user_id = ? and parent = ? and exist_status = ? and type = ?"
                        : "current_user_id = ? and parent = ? and exist_status = ? and type != ?";
                Cursor cursor = getContext().getContentResolver()
                        .query(uri, null, selectString,
                                new String[]{String.valueOf(query.getProgress()), String.valueOf(parent), "Y", "group"},
                                null, cancellationSignal);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                PanFileEntry entry = new PanFileEntry(cursor, folderName, parent, TextUtils.equals(type, "group"));
                return entry;
            }
            // Runs for a null query or any other status, using the fields set through the
            // constructor or setters.
            final Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled
                    cursor.getCount();
                    cursor.registerContentObserver(forceLoadObserver);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }
            PanFileEntry entry = new PanFileEntry(cursor, null, 0, false);
            return entry;

        } finally {
            // Cleared in finally, on success, failure or cancellation alike, so a later cancel
            // never reaches a finished load's signal.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    /**
     * Called when an asynchronous query is canceled. Closes the
     * cursor.
     *
     * @param entry the result whose cursor is closed
     */
    @Override
    public void onCanceled(PanFileEntry entry) {
        if (entry != null && entry.getCursor() != null && !entry.getCursor().isClosed()) {
            entry.getCursor().close();
        }
    }

    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    public void setQuery(PanTask query) {
        this.query = query;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // Stops first so a running load is cancelled, then releases the cached cursor; the next
        // start finds no result and reloads.
        if (result != null && result.getCursor() != null && !result.getCursor().isClosed()) {
            result.getCursor().close();
        }
        result = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered at once; a new load starts only if the observer flagged a
        // change or nothing is cached.
        if (result != null) {
            deliverResult(result);
        }

        // If the data has changed since the last time it was loaded
        // or is not currently available, start a load.
        if (takeContentChanged() || result == null) {

            forceLoad();

        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Only this constructor sets the plain-query fields; the Context-only constructor leaves them
     * null for the setters.
     */
    public PanCursorLoader(Context context, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

}
